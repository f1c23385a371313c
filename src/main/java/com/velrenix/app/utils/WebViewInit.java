package com.velrenix.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velrenix.app.ClassDetailsActivity;
import com.velrenix.app.HomeActivity;
import com.velrenix.app.StartLogin;
import com.velrenix.app.data.EventBusUploadImage;
import com.velrenix.app.jsb.JsbHelper;
import com.velrenix.app.wxapi.WXLoginUtil;

import org.greenrobot.eventbus.EventBus;

import dortera.DorteraIdentityChooseActivity;

/**
 * Sets up a WebView for the app's H5 pages: JavaScript and DOM storage on, links load inside the
 * WebView, and a JsbHelper is exposed to the page as window.jsb. The bridge's notifications are
 * handled here, on the UI thread of the hosting activity.
 */
public class WebViewInit implements JsbHelper.JsNotify {
    private static final String JS_NAME = "jsb";

    private final Activity mActivity;
    private final WebView mWebView;
    private JsbHelper mJsbHelper;

    public WebViewInit(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void Init() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mJsbHelper = new JsbHelper();
        mJsbHelper.setNotify(this);
        mWebView.addJavascriptInterface(mJsbHelper, JS_NAME);
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void Destroy() {
        mJsbHelper.setNotify(null);
        mWebView.removeJavascriptInterface(JS_NAME);
        mWebView.destroy();
    }

    /**
     * Bridge calls arrive on the WebView's JavaBridge thread.
     */
    private void onUi(Runnable r) {
        mActivity.runOnUiThread(r);
    }

    /**
     * Token and user data are already stored. Moves on as the guide screen does (identity chooser
     * while bit 0 of the first-run state is clear, else home) and closes the login screens.
     */
    @Override
    public void Notify_login() {
        onUi(new Runnable() {
            @Override
            public void run() {
                mActivity.startActivity(new Intent(mActivity, (SharedPreferencesUtil.getFirstRunState() & 1) == 0
                        ? DorteraIdentityChooseActivity.class : HomeActivity.class));
                if (StartLogin.startLoginInstance != null) {
                    StartLogin.startLoginInstance.finish();
                }
                mActivity.finish();
            }
        });
    }

    @Override
    public void Notify_logout() {
        SharedPreferencesUtil.setToken("");
        onUi(new Runnable() {
            @Override
            public void run() {
                mActivity.startActivity(new Intent(mActivity, StartLogin.class));
                mActivity.finish();
            }
        });
    }

    @Override
    public void Notify_call(final String para) {
        onUi(new Runnable() {
            @Override
            public void run() {
                mActivity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + para)));
            }
        });
    }

    /**
     * Opens the class details of the webcast with this id.
     */
    @Override
    public void Notify_gotoclassdtails(final String webcastId) {
        onUi(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, ClassDetailsActivity.class);
                intent.putExtra(ClassDetailsActivity.KEY_WEBCAST_ID, webcastId);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * para is the local path of the file. The result is posted as an EventBusUploadImage: what is
     * the upload code (0 success), net_url the stored file's URL.
     */
    @Override
    public void Notify_uploadFile(final String para) {
        onUi(new Runnable() {
            @Override
            public void run() {
                new AliUploader(mActivity).upload("1", para, new AliUploader.onUploaderInterface() {
                    @Override
                    public void onProgress(double progress) {
                    }

                    @Override
                    public void onComplete(int code, String message, String bucket, String objectKey, String net_dir) {
                        EventBusUploadImage event = new EventBusUploadImage();
                        event.what = code;
                        event.net_url = net_dir;
                        EventBus.getDefault().post(event);
                    }
                });
            }
        });
    }

    @Override
    public void Notify_gotoApp() {
        onUi(new Runnable() {
            @Override
            public void run() {
                mActivity.startActivity(new Intent(mActivity, HomeActivity.class));
            }
        });
    }

    @Override
    public void Open_wechat_app() {
        onUi(new Runnable() {
            @Override
            public void run() {
                WXLoginUtil.getInstance().initUtil(mActivity);
                if (WXLoginUtil.getInstance().haveWx()) {
                    WXLoginUtil.getInstance().sendWechatLoginRequest();
                } else {
                    ToastHelper.showToast(mActivity, "未安装微信", Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
