/*
 * Tests the WeChat login, share and payment entry points under Robolectric. fromWeChat has the
 * WeChat SDK's own channel send a response bundle as if it came from the WeChat app, then launches
 * the entry activity that was started. Login begins with the login page's bridge call, and shares
 * carry their data in messageExt. Payments first create a real order through the app's HTTP
 * service, so the backend's order record can be changed before the pay answer arrives. Results are
 * read from preferences, started intents, toasts and on-screen texts.
 */
package com.velrenix.app;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velrenix.app.jsb.JsbHelper;
import com.velrenix.app.services.JYMHttpService;
import com.velrenix.app.utils.OkHttpUtils;
import com.velrenix.app.utils.SharedPreferencesUtil;
import com.velrenix.app.wxapi.WXEntryActivity;
import com.velrenix.app.wxapi.WXPayEntryActivity;
import com.velrenix.app.wxapi.WXPayResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import dortera.DorteraIdentityChooseActivity;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeChatFlowTest extends AppTestCase {

    /** What the WeChat app does: the SDK's own channel sends the bundle, with its checksum, to the app's entry activity. */
    private static <T extends Activity> T fromWeChat(Class<T> type, Bundle extras) {
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.velrenix.app";
        args.targetClassName = type.getName();
        args.content = "weixin://sendresp?appid=wx0000000000000000";
        args.bundle = extras;
        Application app = RuntimeEnvironment.getApplication();
        // The wrapper reports WeChat's package name, so the SDK builds the intent as WeChat would;
        // send returns false if it could not start it.
        assertTrue(MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args));
        Intent intent;
        // Other activities may have been recorded first, so they are skipped until the one for the
        // target class, which send must have started.
        do intent = shadowOf(app).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(type.getName()));
        // Robolectric only records the start, so the activity is created here from that intent.
        return launch(type, intent);
    }

    private static Bundle bundle(BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        return b;
    }

    /** The login page's WeChat button (as the page calls it through the bridge), then WeChat's answer. */
    private WXEntryActivity login(String code) {
        StartLogin page = launch(StartLogin.class, new Intent());
        ((JsbHelper) shadowOf((WebView) page.findViewById(R.id.mStartWebView)).getJavascriptInterface("jsb")).notify_webchat();
        shadowOf(Looper.getMainLooper()).idle();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "1";
        return fromWeChat(WXEntryActivity.class, bundle(resp));
    }

    private WXEntryActivity shared(String ext) {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        req.message.messageExt = ext;
        Bundle b = new Bundle();
        req.toBundle(b);
        return fromWeChat(WXEntryActivity.class, b);
    }

    @Test
    public void weChatLoginStoresTheTokenAndMovesOnByTheFirstRunBit() {
        // With this code the login succeeds: the token and user type are stored, the entry and the
        // login page both finish, and with the first-run bit unset the user goes on to identity
        // choice.
        WXEntryActivity entry = login("wx-code-bound");
        assertEquals(DorteraIdentityChooseActivity.class.getName(), nextStarted(entry).getComponent().getClassName());
        assertEquals("user-token-9", SharedPreferencesUtil.getToken());
        assertEquals("1", SharedPreferencesUtil.getUserType());
        assertTrue(entry.isFinishing());
        assertTrue(StartLogin.startLoginInstance.isFinishing());

        // Once the bit is 1, the same login goes to home instead.
        SharedPreferencesUtil.setFirstRunState(1);
        entry = login("wx-code-bound");
        assertEquals(HomeActivity.class.getName(), nextStarted(entry).getComponent().getClassName());
    }

    @Test
    public void unboundWeChatLoginLoadsThePhoneBindingPage() {
        WXEntryActivity entry = login("wx-code-unbound");
        WebView web = entry.findViewById(R.id.wxWebView);
        await("the binding page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The URL is built from the backend address and the open id that the unbound login
        // returns.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/app/bindingphone?wechat=1&oauth=wx-open-new",
                shadowOf(web).getLastLoadedUrl());
        // The entry stays open to host the binding page, and no user type is stored.
        assertFalse(entry.isFinishing());
        assertEquals("", SharedPreferencesUtil.getUserType());
    }

    @Test
    public void refusedCancelledEmptyCodeOrOfflineLoginCloses() {
        // Denied and cancelled answers finish the entry at once.
        for (int err : new int[]{BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL}) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = err;
            assertTrue(fromWeChat(WXEntryActivity.class, bundle(resp)).isFinishing());
        }
        // An empty code shows the failure toast and stores no token.
        WXEntryActivity entry = login("");
        await("the failure toast", () -> "微信登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(entry.isFinishing());
        assertEquals("", SharedPreferencesUtil.getToken());
        // Nothing listens on port 1 of the loopback address, so the next login request fails to
        // connect and shows the network error toast.
        System.setProperty("velrenix.server", "http://127.0.0.1:1");
        WXEntryActivity offline = login("wx-code-bound");
        await("the network error toast", () -> offline.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(offline.isFinishing());
    }

    @Test
    public void sharedClassLinkRefreshesTheTokenAndOpensTheClass() {
        SharedPreferencesUtil.setToken("user-token-9");
        // A plain class id sent with a token refreshes the token (the user type becomes "1") and
        // opens that class, marked as reached from WeChat.
        Intent next = nextStarted(shared("5"));
        assertEquals("1", SharedPreferencesUtil.getUserType());
        assertEquals(ClassDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_wechat_jump", false));
        ClassDetailsActivity details = launch(ClassDetailsActivity.class, next);
        TextView title = details.findViewById(R.id.class_details_title);
        await("the class title", () -> "钢琴进阶直播课".equals(title.getText().toString()));
    }

    @Test
    public void sharedJsonIsASchoolLinkOnlyWithASchoolId() {
        SharedPreferencesUtil.setToken("user-token-9");
        Intent next = nextStarted(shared("{\"schoolid\":\"2\"}"));
        assertEquals(SchoolDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("school_id"));

        // Clearing the user type gives a signal that the refresh has finished; the looper is then
        // idled so that anything the refresh posts has run before the check that no activity
        // started.
        SharedPreferencesUtil.setUserType("");
        WXEntryActivity entry = shared("{\"roomid\":\"5\"}");
        await("the token refresh", () -> "1".equals(SharedPreferencesUtil.getUserType()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void sharedMessageWithoutDataOrLoginOpensGuideOrLogin() {
        // With no token, an empty message opens the guide and a class id opens the login page.
        assertEquals(GuideActivity.class.getName(), nextStarted(shared("")).getComponent().getClassName());
        assertEquals(StartLogin.class.getName(), nextStarted(shared("5")).getComponent().getClassName());
    }

    /**
     * Kept from buy() so a test can watch the class page's button after the payment result.
     */
    private TextView buyButton;

    /** A student taps buy on paid class 2 (no WeChat here: the app says so); the order is made as the app makes it. */
    private String buy() {
        SharedPreferencesUtil.setToken("user-token-9");
        Intent intent = new Intent().putExtra(ClassDetailsActivity.KEY_WEBCAST_ID, "2");
        buyButton = launch(ClassDetailsActivity.class, intent).findViewById(R.id.class_detail_btn);
        await("the buy button", () -> "立即购买".equals(buyButton.getText().toString()));
        buyButton.performClick();
        await("the no-WeChat toast", () -> "微信未安装".equals(ShadowToast.getTextOfLatestToast()));
        // A one-slot array lets the callback hand back the trade number; onError leaves it null,
        // so the await does not succeed.
        String[] no = new String[1];
        JYMHttpService.payapi_payment("1", "2", "1", "9.90", new OkHttpUtils.HttpCallBack() {
            @Override
            public void onSuccess(Request request, String result) {
                no[0] = new Gson().fromJson(result, WXPayResult.class).getResult().getOut_trade_no();
            }

            @Override
            public void onError(Request request, IOException e) {
            }
        });
        await("the order", () -> no[0] != null);
        return no[0];
    }

    private static WXPayEntryActivity paid(int errCode, String extData) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = extData;
        resp.prepayId = "wx1";
        return fromWeChat(WXPayEntryActivity.class, bundle(resp));
    }

    private static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.result_text)).getText().toString();
    }

    @Test
    public void paidClassOrderShowsSuccessAndItsButtonReloadsTheClass() {
        String no = buy();
        // Marks the order paid in the backend before WeChat's answer arrives; extData carries the
        // flow name, then the trade number after the semicolon.
        server.api.orders.get(no).addProperty("status", 1);
        WXPayEntryActivity pay = paid(0, "classDetailPay;" + no);
        await("success", () -> text(pay).equals("支付成功，欢迎进入直播间！"));
        // The result button finishes the screen, and the class page reloads and now offers to
        // watch.
        pay.findViewById(R.id.result_success_bnt).performClick();
        assertTrue(pay.isFinishing());
        await("the class open to watch", () -> "立即观看".equals(buyButton.getText().toString()));
    }

    @Test
    public void unpaidOrderIsShownFailedAfterPollingAndARefundedOneSaysSo() {
        String no = buy();
        WXPayEntryActivity pay = paid(0, "classDetailPay;" + no);
        await("the failure", () -> {
            // The order stays unpaid, so the screen keeps checking; each pass moves the main
            // looper 500 ms ahead so that delayed checks run until the failure is shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return text(pay).equals("支付失败");
        });
        pay.findViewById(R.id.result_success_bnt).performClick();
        assertTrue(pay.isFinishing());

        // A status of 88 makes the same flow show the refund text.
        server.api.orders.get(no).addProperty("status", 88);
        WXPayEntryActivity full = paid(0, "classDetailPay;" + no);
        await("the refund text", () -> text(full).equals("直播间已满，支付的费用将原路退还！"));
    }

    @Test
    public void cancelledFailedOrGiftPaymentsOnlyClose() {
        String no = buy();
        // A cancelled payment, a failed payment and a successful one whose extData names the gift
        // flow each finish the screen without showing a result.
        assertTrue(paid(BaseResp.ErrCode.ERR_USER_CANCEL, "classDetailPay;" + no).isFinishing());
        assertTrue(paid(BaseResp.ErrCode.ERR_COMM, "classDetailPay;" + no).isFinishing());
        assertTrue(paid(0, "liveRoomGiftPay;" + no).isFinishing());
    }
}
