/*
 * Wraps the WeChat OpenSDK API object in a process-wide singleton that is used for login, payment
 * and share requests. initUtil must be called with a context first: it reads the app id from
 * manifest meta-data through getWxAppID, then creates and registers the API object that the send
 * methods and handleIntent use. The app id is cached in mAppID after the first successful lookup,
 * and destoryApi unregisters the app again. bmpToByteArray shrinks share thumbnails to fit a byte
 * budget.
 */
package com.velrenix.app.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.velrenix.app.utils.ToastHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WXLoginUtil implements IWXAPIEventHandler {
    private final String TAG = "WXLoginUtil";
    public static final int WX_LOGIN = 1;

    /**
     * Null until initUtil runs; each send method goes through it.
     */
    private IWXAPI wxApi;
    /**
     * The context from the latest initUtil call, used by getWxAppID for the package lookup.
     */
    private Context mContext;
    private static WXLoginUtil wxLoginUtil;

    /**
     * Creates the instance on the first call; later calls return the same object, so its fields
     * carry over between activities.
     */
    public static WXLoginUtil getInstance() {
        if (wxLoginUtil == null) {
            wxLoginUtil = new WXLoginUtil();
        }
        return wxLoginUtil;
    }

    /**
     * Starts empty and is filled by getWxAppID; once it is non-empty, it is returned without
     * another lookup.
     */
    public String mAppID = "";

    /**
     * Each call replaces both the context and the API object, so the most recent caller's context
     * is the one kept.
     */
    public void initUtil(Context context) {
        this.mContext = context;
        wxApi = WXAPIFactory.createWXAPI(context, getWxAppID(), true);
        wxApi.registerApp(getWxAppID());
    }

    public boolean haveWx() {
        return wxApi.isWXAppInstalled();
    }

    /**
     * 获取wxAppID
     */
    public String getWxAppID() {
        if (!mAppID.equals("")) {
            Log.i(TAG, "getWxAppID: " + mAppID);
            return mAppID;
        }

        ApplicationInfo appInfo = null;
        try {
            appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A failed package lookup returns an empty id and leaves the cache empty, so the next call
        // tries again.
        if (appInfo == null)
            return "";
        // Read from the application's manifest meta-data under the key WX_APP_ID.
        mAppID = appInfo.metaData.getString("WX_APP_ID");
        Log.i(TAG, "getWxAppID: ====" + mAppID);
        return mAppID;
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler iwxapiEventHandler) {
        Log.e("kestrel", "wxApi:" + wxApi + ",intent:" + intent + ",iwxapiEventHandler:" + iwxapiEventHandler);

        // Rebuilds the API object from the stored context when it is missing.
        if (wxApi == null) {
            initUtil(mContext);
        }
        wxApi.handleIntent(intent, iwxapiEventHandler);
    }

    /**
     * 向微信申请授权请求
     */
    public void sendWechatLoginRequest() {
        if (wxApi != null) {
            // 发送请求
            final SendAuth.Req req = new SendAuth.Req();
            // Asks for the user-info scope; state is set to the current time in milliseconds.
            req.scope = "snsapi_userinfo";
            req.state = String.valueOf(System.currentTimeMillis());
            wxApi.sendReq(req);
            Log.d(TAG, "发送了请求");
        } else {
            Log.d(TAG, "请先调用initUtil()方法初始化API实例");
        }
    }


    /**
     * 调起微信支付的方法
     *
     * @param resultBean
     */
    public void sendWechatPayRequest(WXPayResult.ResultBean resultBean, String extData) {
        // Copies the server's prepay fields into the SDK request; the numeric timestamp becomes a
        // string.
        PayReq req = new PayReq();
        req.appId = resultBean.getAppid();
        req.partnerId = resultBean.getPartnerid();
        req.prepayId = resultBean.getPrepayid();
        req.nonceStr = resultBean.getNoncestr();
        req.timeStamp = String.valueOf(resultBean.getTimestamp());
        req.packageValue = resultBean.getPackageX();
        req.sign = resultBean.getSign();
        // Packs payType;orderNo, which WXPayEntryActivity splits on ';' to choose its follow-up
        // and to query the order. Example: classDetailPay;T100.
        req.extData = extData + ";" + resultBean.getOut_trade_no();
        wxApi.sendReq(req);
    }

    public void sendWechatShare(Context context, String title, String desc, String url, Bitmap thumb, String transaction, int flag) {

        // Without WeChat installed, a toast is shown and no request is sent.
        if (haveWx()) {
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
            msg.title = title;
            msg.description = desc;
            if (thumb != null) {
                // WeChat takes a thumbnail of up to 32 KB; a larger PNG goes through the JPEG loop
                // below.
                msg.thumbData = bmpToByteArray(thumb, 32 * 1024);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transaction;
            req.message = msg;
            // The caller's flag is passed through unchanged as the SDK share scene.
            req.scene = flag;
            wxApi.sendReq(req);

        } else {
            ToastHelper.showToast(context, "未安装微信", Toast.LENGTH_SHORT);
        }

    }


    /**
     * 压缩图片
     *
     * @param bmp     图片的Bitmap
     * @param maxSize 最大压缩字节大小
     * @return 压缩后的字节数组
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final int maxSize) {

        // Example: a 50 KB PNG with a 32 KB limit is recompressed as JPEG at quality 100, 90 and
        // so on, stopping as soon as a result fits. Quality 20 is the last one tried, so the bytes
        // returned can still be larger than maxSize.
        int options = 100;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The first attempt is PNG, which is lossless, so the quality value has no effect on it.
        bmp.compress(Bitmap.CompressFormat.PNG, options, output);

        while (output.toByteArray().length > maxSize) {
            if (options == 10) {
                break;
            }
            // Reset so each attempt replaces the bytes of the one before, rather than adding to
            // them.
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, options, output);
            options -= 10;
        }
        return output.toByteArray();
    }

    /**
     * Only unregisters; wxApi keeps its reference afterwards.
     */
    public void destoryApi() {
        if (wxApi != null) {
            wxApi.unregisterApp();
        }
    }


    /**
     * This class's own handler methods only log; the activities pass themselves to handleIntent to
     * receive results.
     */
    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq:" + baseReq);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp:" + resp.errStr + "," + resp.errStr);
    }
}
