/*
 * Bridges a web page's JavaScript to the app: each method marked @JavascriptInterface can be
 * called from script once an instance is registered with a WebView. Getters and setters read or
 * write the stored token, id, version and login details, getSign builds a request signature, and
 * the notify methods forward page events to the JsNotify set through setNotify.
 */
package com.velrenix.app.jsb;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.velrenix.app.encrypt.EncryptHelper;
import com.velrenix.app.utils.JsonHelper;
import com.velrenix.app.utils.SharedPreferencesUtil;
import com.velrenix.app.utils.SignHelper;
import com.velrenix.app.utils.SortHelper;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class JsbHelper {
    public static final String TAG = "__js__";

    /**
     * Callbacks the hosting screen implements to act on page events; bridge calls reach them on
     * the WebView's background thread, not the main thread.
     */
    public interface JsNotify {
        public void Notify_logout();

        public void Notify_login();

        public void Notify_call(String para);

        public void Notify_gotoclassdtails(String webcastId);

        public void Notify_uploadFile(String para);

        public void Notify_gotoApp();

        public void Open_wechat_app();
    }

    public void setNotify(JsNotify notify) {
        mNotify = notify;
    }

    /**
     * Each notify method checks this, so events arriving before setNotify are dropped.
     */
    private JsNotify mNotify;

    @JavascriptInterface
    public String getToken() {
        return SharedPreferencesUtil.getToken();
    }


    @JavascriptInterface
    public String getVersion() {
        return SharedPreferencesUtil.getVersion();
    }

    @JavascriptInterface
    public String getID() {
        return SharedPreferencesUtil.getID();
    }


    @JavascriptInterface
    public void setToken(String token) {
        // Only the call is logged, never the token value.
        if (SharedPreferencesUtil.isDevelopOrCheck()) {
            Log.d(TAG, "setToken");
        }

        SharedPreferencesUtil.setToken(token);
    }

    @JavascriptInterface
    public void output(String msg) {
        if (SharedPreferencesUtil.isDevelopOrCheck()) {
            Log.d("__JS__", "output: " + msg);
        }
    }

    @JavascriptInterface
    public void notify_logout() {
        Log.d(TAG, "logout: 退出登陆");
        if (this.mNotify != null) {
            this.mNotify.Notify_logout();
        }
    }

    @JavascriptInterface
    public void notify_login(String token, String username, String id, String type) {
        // All four values are stored before Notify_login runs, so the listener can read the new
        // login state from preferences.
        SharedPreferencesUtil.setToken(token);
        SharedPreferencesUtil.setUserNickName(username);
        SharedPreferencesUtil.setUserID(id);
        SharedPreferencesUtil.setUserType(type);
        if (SharedPreferencesUtil.isDevelopOrCheck()) {
            Log.d(TAG, "notify_login: 登陆成功" + String.format("nickname %s, uid %s, type %s", username, id, type));
        }
        if (this.mNotify != null) {
            this.mNotify.Notify_login();
        }
    }


    @JavascriptInterface
    public void notify_call(String data) {
        if (this.mNotify != null) {
            this.mNotify.Notify_call(data);
        }
    }

    @JavascriptInterface
    public String getSign(String paras) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        if (SharedPreferencesUtil.isDevelopOrCheck()) {
            Log.d(TAG, "getSign: " + paras);
        }

        // Parses the JSON object into a map, sorts it by key, joins it through SignHelper and
        // returns the SHA-256 of that string; input that does not parse yields an empty string.
        Map map = JsonHelper.JsonStringToMap(paras);
        if (map == null) {
            Log.e(TAG, "signError: " + paras, null);
            return "";
        }
        return EncryptHelper.getSHA256(SignHelper.HttpSign(SortHelper.sortMapByKey(map)));

    }

    //打开微信
    @JavascriptInterface
    public void notify_webchat() {
        Log.d(TAG, "notify_webchat: ");
        if (this.mNotify != null) {
            this.mNotify.Open_wechat_app();
        }
    }

    //打开课程详情
    @JavascriptInterface
    public void gotoClassdetails(String webcastId) {
        Log.d(TAG, "gotoClassdetails: ");

        if (this.mNotify != null) {
            this.mNotify.Notify_gotoclassdtails(webcastId);
        }
    }

    //通知app启动
    @JavascriptInterface
    public void notify_gostart() {
        Log.d(TAG, "notify_gostart: ");

        if (this.mNotify != null) {
            this.mNotify.Notify_gotoApp();
        }
    }

    @JavascriptInterface
    public void notify_uploadfile(String data) {
        Log.d(TAG, "notify_uploadfile: 上传文件通知 " + data);

        if (this.mNotify != null) {
            this.mNotify.Notify_uploadFile(data);
        }
    }
}
