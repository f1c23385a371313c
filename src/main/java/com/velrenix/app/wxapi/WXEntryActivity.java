/*
 * Receives the callbacks that the WeChat OpenSDK routes into the app: messages opened from WeChat,
 * and the results of login or share requests. onCreate gives the shared WXLoginUtil singleton this
 * activity as its context, prepares a WebView, and then hands the launching intent to the SDK,
 * which calls onReq or onResp on this object. onReq refreshes the session token and then opens a
 * school or class page, chosen by the message's extension field. onResp sends a login auth code to
 * the server and then routes to the home, identity-choice or phone-binding page. Tokens and user
 * type returned by these HTTP callbacks are saved through SharedPreferencesUtil before the next
 * screen starts.
 */
package com.velrenix.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velrenix.app.ClassDetailsActivity;
import com.velrenix.app.GuideActivity;
import com.velrenix.app.HomeActivity;
import com.velrenix.app.R;
import com.velrenix.app.SchoolDetailsActivity;
import com.velrenix.app.StartLogin;
import com.velrenix.app.bean.HttpResultBean;
import com.velrenix.app.bean.HttpResultCommBean;
import com.velrenix.app.http.HttpConst;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.utils.JsonHelper;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.SharedPreferencesUtil;
import com.velrenix.app.utils.ToastHelper;
import com.velrenix.app.utils.WebViewInit;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import dortera.DorteraIdentityChooseActivity;

/**
 * Serves as both the screen and the IWXAPIEventHandler passed to WXLoginUtil.handleIntent, so the
 * SDK callbacks arrive on this instance.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private final static String TAG = "WXEntryActivity";
    /**
     * Kept so onDestroy can release the WebView and so the login flow can load the phone-binding
     * page into it.
     */
    private WebViewInit mWebViewInit;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before handleIntent below, because initUtil creates and registers the SDK API
        // object that handleIntent dispatches through.
        WXLoginUtil.getInstance().initUtil(this);

        setContentView(R.layout.wx_entry_activety);
        // The WebView is set up before the intent is handled, because onResp may load the binding
        // page into it in response.
        webView = findViewById(R.id.wxWebView);
        mWebViewInit = new WebViewInit(this, webView);
        mWebViewInit.Init();
        // The SDK reads the intent and calls back onReq or onResp on this activity.
        WXLoginUtil.getInstance().handleIntent(getIntent(), this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        super.onDestroy();
        if (mWebViewInit != null) {
            mWebViewInit.Destroy();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq--->type:" + baseReq.getType());

        // Only messages opened from inside WeChat are acted on; other request types are just
        // logged.
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            WXMediaMessage wxMediaMessage = ((ShowMessageFromWX.Req) baseReq).message;
            // messageExt carries the routing payload: an empty one opens the guide, valid JSON
            // opens a school page, and anything else is treated as a webcast id.
            final String content = wxMediaMessage.messageExt;
            Log.d(TAG, "onReq: msg ->" + content);
            // With no payload the guide screen opens without any call to the server.
            if (content == null || content.isEmpty() || "".equals(content)) {
                startActivity(new Intent(this, GuideActivity.class));
            } else {

                // The token is refreshed first, so the destination screen starts with a fresh
                // access token; an error or a non-zero code sends the user to login instead.
                JYMHttpService.refresh_token(new OkHttpUtils.HttpCallBack() {
                    @Override
                    public void onSuccess(Request request, String response) {
                        HttpResultCommBean httpResultCommBean = HttpResultCommBean.objectFromData(response);
                        if (httpResultCommBean != null) {
                            if (httpResultCommBean.getCode() == 0) {
                                Log.d(TAG, "onReq" + httpResultCommBean.getCode());

                                // The result arrives as a generic object, so it is turned back
                                // into JSON and parsed into HttpResultBean to read its typed
                                // fields.
                                Gson gson = new Gson();
                                String strJson = gson.toJson(httpResultCommBean.getResult());
                                HttpResultBean httpResultBean = gson.fromJson(strJson, HttpResultBean.class);
                                SharedPreferencesUtil.setUserType(Integer.toString(httpResultBean.getUserType()));
                                SharedPreferencesUtil.setToken(httpResultBean.getAccessToken());

                                // Example: content {"schoolid":"12"} opens SchoolDetailsActivity
                                // with school_id 12, while content abc123 opens
                                // ClassDetailsActivity with webcast_id abc123 and is_wechat_jump
                                // true.
                                if (JsonHelper.isJSONValid(content)) {
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(content);
                                        String schoolid = jsonObject.getString("schoolid");
                                        if (schoolid != null) {
                                            Log.e(TAG, "onSuccess:  schoolid = " + schoolid);

                                            Intent intent = new Intent(WXEntryActivity.this, SchoolDetailsActivity.class);
                                            intent.putExtra("school_id", schoolid);
                                            WXEntryActivity.this.startActivity(intent);
                                        } else {
                                            Log.e(TAG, "onSuccess:  schoolid is null");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Intent intent = new Intent(WXEntryActivity.this, ClassDetailsActivity.class);
                                    intent.putExtra("is_wechat_jump", true);
                                    intent.putExtra("webcast_id", content);
                                    WXEntryActivity.this.startActivity(intent);
                                }

                            } else {
                                WXEntryActivity.this.startActivity(new Intent(WXEntryActivity.this, StartLogin.class));
                            }
                        } else {
                            WXEntryActivity.this.startActivity(new Intent(WXEntryActivity.this, StartLogin.class));
                        }
                    }

                    @Override
                    public void onError(Request request, IOException e) {
                        WXEntryActivity.this.startActivity(new Intent(WXEntryActivity.this, StartLogin.class));
                    }
                });
            }
            // Finishes right after starting the refresh, before its callback runs; the callback
            // still starts the next screen with this activity as the context.
            this.finish();
        }
    }


    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: " + resp.getType());

        // Login results lead to the server exchange below; share results only close this screen.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH://登录
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        // The cast holds because the outer switch matched COMMAND_SENDAUTH.
                        SendAuth.Resp r = (SendAuth.Resp) resp;
                        if (r.errCode == BaseResp.ErrCode.ERR_OK) {
                            // The auth code returned by WeChat is sent to the server, whose reply
                            // carries the app's access token.
                            String auth_code = r.code;
                            Log.d(TAG, "auth_code->" + auth_code);
                            try {
                                JYMHttpService.wechat_login(auth_code, new OkHttpUtils.HttpCallBack() {
                                    @Override
                                    public void onSuccess(Request request, String response) {
                                        Log.d(TAG, "登陆结果为:" + response);
                                        WxLoginResult wxLoginResult = new Gson().fromJson(response,
                                                WxLoginResult.class);
                                        if (wxLoginResult.getCode() == 0) {
                                            WxLoginResult.ResultBean resultBean = wxLoginResult.getResult();
                                            if (resultBean != null) {
                                                // The token is stored for both result types,
                                                // including the phone-binding case.
                                                SharedPreferencesUtil.setToken(resultBean.getAccess_token());
                                                //type为1时表示登陆成功，为2时需要进入绑定手机页面
                                                if (resultBean.getType() == 1) {
                                                    // Closes the login screen through the static
                                                    // instance StartLogin keeps, then starts the next
                                                    // page.
                                                    SharedPreferencesUtil
                                                            .setUserType(Integer
                                                                    .toString(resultBean.getUser_type()));
                                                    StartLogin.startLoginInstance.finish();
                                                    // Bit 0 of the first-run flags picks the target. For
                                                    // example, flags 2 (bit 0 clear) open the identity
                                                    // chooser, and flags 3 open HomeActivity.
                                                    Intent intent =
                                                            (SharedPreferencesUtil
                                                                    .getFirstRunState() & 1) == 0 ?
                                                                    new Intent(WXEntryActivity.this,
                                                                            DorteraIdentityChooseActivity.class) :
                                                                    new Intent(WXEntryActivity.this,
                                                                            HomeActivity.class);
                                                    startActivity(intent);
                                                    WXEntryActivity.this.finish();
                                                } else if (resultBean.getType() == 2) {
                                                    // The activity stays open and shows the server's
                                                    // binding page in its own WebView, with the oauth
                                                    // value from the reply in the query string.
                                                    mWebViewInit.getWebView()
                                                            .loadUrl(HttpConst.getBaseUrl()
                                                                    + "/app/bindingphone?wechat=1&oauth=" + resultBean.getOauth());
                                                }
                                            }
                                        } else {
                                            // A non-zero code shows a failure toast and closes the
                                            // screen.
                                            ToastHelper.showToast(WXEntryActivity.this, "微信登录失败", Toast.LENGTH_SHORT);
                                            WXEntryActivity.this.finish();
                                        }
                                    }

                                    @Override
                                    public void onError(Request request, IOException e) {
                                        ToastHelper.showToast(WXEntryActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT);
                                        WXEntryActivity.this.finish();
                                    }
                                });
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(this, "获取登陆授权失败", Toast.LENGTH_SHORT).show();
                            this.finish();
                        }
                        break;
                    // Denied or cancelled logins just close the screen; other error codes leave it
                    // open.
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        this.finish();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        this.finish();
                        break;
                    default:
                        break;
                }
                // Runs after every login response, whatever its error code, and unregisters the
                // app from the SDK.
                WXLoginUtil.getInstance().destoryApi();
                break;
            // A share result of any kind just closes the screen.
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX://分享
                finish();
                break;
            default:
                break;
        }
    }
}
