/*
 * Shows the user's info page from HttpConst.getMyinfo in a WebView, with the JUMP_ADDR argument
 * choosing which target query is appended. The back key steps back through the WebView history
 * before the fragment lets it go elsewhere.
 */
package com.velrenix.app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velrenix.app.R;
import com.velrenix.app.http.HttpConst;
import com.velrenix.app.utils.WebViewInit;

public class WoDeFragment extends KeyControlFragment {
    private static final String TAG = "__WoDeFragment__";
    /**
     * Argument key whose int value picks the target page.
     */
    public static String JUMP_ADDR = "jump_addr_type";

    private WebViewInit mWebViewInit ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onDestroy: __fregment create");

        View view = inflater.inflate(R.layout.fragment_wode, container, false);
        WebView webView=view.findViewById(R.id.mStartWebView);
        mWebViewInit = new WebViewInit(getActivity(),webView);
        mWebViewInit.Init();

        // With no arguments the plain page loads. With the key, 0 adds target=1, 2 adds target=2,
        // and any other value loads the plain page. Arguments without the key load nothing.
        Bundle bnd = getArguments();
        if (bnd == null) {
            mWebViewInit.getWebView().loadUrl(HttpConst.getMyinfo());
        } else if (bnd.containsKey(JUMP_ADDR)) {
            int type = bnd.getInt(JUMP_ADDR);
            String url = HttpConst.getMyinfo();
            if (type == 0) {
                url = HttpConst.getMyinfo() + "?target=1";
            } else if (type == 2) {
                url = HttpConst.getMyinfo() + "?target=2";
            }
            mWebViewInit.getWebView().loadUrl(url);

        }
        return view;
    }

    /**
     * Returns false after stepping back in the WebView history, and true when there is no earlier
     * page.
     */
    @Override
    public boolean onKeyBack() {

        Log.d(TAG, "onKeyBack: run onkey back");
        if (mWebViewInit != null) {
            if (mWebViewInit.getWebView() != null) {
                if (mWebViewInit.getWebView().canGoBack()) {
                    mWebViewInit.getWebView().goBack();
                    Log.d(TAG, "webview onKeyBack: ");
                    return false;
                }
            }

        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView helper created in onCreateView.
        mWebViewInit.Destroy();
    }

}
