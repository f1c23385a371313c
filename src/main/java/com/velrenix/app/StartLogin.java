/*
 * Hosts the login web page in a WebView set up through WebViewInit. onCreate builds the wrapper,
 * stores this activity in a static field and loads the login path under the base URL. The back key
 * walks the page history first; when no history is left, it closes the activity and ends the
 * process. onDestroy releases the wrapper.
 */
package com.velrenix.app;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.velrenix.app.http.HttpConst;
import com.velrenix.app.utils.SharedPreferencesUtil;
import com.velrenix.app.utils.WebViewInit;

public class StartLogin extends AutoSizeAppCompatActivity {
    static final String TAG = "__my__";

    /**
     * Set in onCreate and not cleared in onDestroy, so other code can reach the running login
     * screen through it.
     */
    public static  StartLogin startLoginInstance;
    WebViewInit mWebViewInit;

    /**
     *  WebView 返回事件
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            if (mWebViewInit != null) {
                if (mWebViewInit.getWebView().canGoBack() == true) {

                    /**
                     * 网页返回操作，返回上一页
                     * */

                    mWebViewInit.getWebView().goBack();


                    return true;
                } else {
                    // With no page history left, back ends the whole process instead of returning
                    // to an earlier screen.
                    finish();
                    System.exit(0);
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_login);

        final WebView webview = findViewById(R.id.mStartWebView);

        mWebViewInit = new WebViewInit(this, webview);
        mWebViewInit.Init();


        startLoginInstance = this;

        initView();
    }

    private void initView() {
        String strUrl = HttpConst.getBaseUrl() + "/app/login";
        // The token only chooses which message is logged; both branches load the same login URL.
        if (SharedPreferencesUtil.getToken().isEmpty()) {
            Log.d(TAG, "initView: 走注册流程");
        } else {
            Log.d(TAG, "initView: 走登陆流程");
        }

        mWebViewInit.getWebView().loadUrl(strUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebViewInit!=null) {
            mWebViewInit.Destroy();
        }
    }
}
