/*
 * Drives ClassDetailsActivity against the test server. Each test stores a token, opens the details
 * for a webcast id and waits for the title to load. It then taps the enter button or the share
 * entry, and checks the activity started, the dialog, toast or popup shown, or the link copied.
 * Some tests change the server's seeded webcasts or orders and open the class again, so one test
 * sees the same class before and after that change.
 */
package com.velrenix.app;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.velrenix.app.utils.SharedPreferencesUtil;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassDetailsFlowTest extends AppTestCase {
    private ActivityController<ClassDetailsActivity> controller;
    private ClassDetailsActivity details;

    /**
     * The token is stored before the activity is built because setup already sends the details
     * request. A null title skips the wait, for cases where loading should fail or redirect. Each
     * call builds a new activity and replaces controller and details.
     */
    private void open(String token, String id, String title) {
        SharedPreferencesUtil.setToken(token);
        controller = Robolectric.buildActivity(ClassDetailsActivity.class, new Intent().putExtra("webcast_id", id)).setup();
        details = controller.get();
        if (title != null) await("details of " + id, () -> title.equals(text(R.id.class_details_title)));
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /**
     * Uri.encode also escapes ":", so "%3A" is turned back; "19:00" becomes "19%3A00" and then
     * "19:00" again, while a space still becomes "%20".
     */
    private static String query(String value) {
        return Uri.encode(value).replace("%3A", ":");
    }

    private void tapEnter() {
        // Moves the main looper's clock forward one second and runs everything that falls due
        // before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        details.findViewById(R.id.class_detail_btn).performClick();
    }

    private void assertEntersRoom(String id, String title) {
        Intent room = nextStarted(details);
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(id, room.getStringExtra("web_cast_id"));
        assertEquals(title, room.getStringExtra("zhibo_title"));
        // The extra defaults to false, so a room intent without user_identity fails this check.
        assertTrue(room.getBooleanExtra("user_identity", false));
    }

    /**
     * The dialog must differ from previous and be showing; passing null accepts the first one. The
     * identity check is what makes a retry wait for a new dialog and not the old one.
     */
    private Dialog awaitDialog(Dialog previous) {
        await("a dialog", () -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailsShowTheClassAndAFreeClassEntersTheRoomAsViewer() {
        open("user-token-9", "4", "周末免费练声直播");
        assertEquals("30人报名 | 直播时间: 2024-05-01 19:00", text(R.id.class_details_time));
        assertEquals("直播中", text(R.id.class_details_live_text_id));
        assertEquals("免费", text(R.id.class_detail_type_text));
        assertEquals("立即观看", text(R.id.class_detail_btn));
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.mImageWrap)).getChildCount());
        ImageView cover = details.findViewById(R.id.class_details_bk);
        // The cover loads asynchronously, so the test waits for a drawable instead of checking
        // right after the title appears.
        await("the cover", () -> cover.getDrawable() != null);
        tapEnter();
        assertEntersRoom("4", "周末免费练声直播");
    }

    @Test
    public void shareOpensThePopupWithTheClassLink() {
        open("user-token-9", "1", "声乐入门公开课");
        details.findViewById(R.id.zhibo_fenxiang_img_lin).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // While the share popup is open, the window is dimmed to alpha 0.5. Dismissing the popup
        // from a share button restores it to 1.
        assertEquals(0.5f, details.getWindow().getAttributes().alpha, 0f);
        popup.getContentView().findViewById(R.id.wx_share_duihua_bnt).performClick();
        // With no WeChat app in the test environment, the chat-share button can only show this
        // toast, and it still closes the popup.
        awaitToast("未安装微信");
        assertFalse(popup.isShowing());
        assertEquals(1f, details.getWindow().getAttributes().alpha, 0f);

        details.findViewById(R.id.zhibo_fenxiang_img_lin).performClick();
        popup.getContentView().findViewById(R.id.wx_share_lianjie_bnt).performClick();
        String base = "http://127.0.0.1:" + server.getPort();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        // The expected link uses the server base, the encoded status, cover, title and time of
        // class 1, and the fixed roomid and from values.
        assertEquals(base + "/app/shareapp?status=" + query("预告") + "&cover=" + query(base + "/static/img/cover1.png")
                        + "&title=" + query("声乐入门公开课") + "&time=" + query("直播时间 直播时间: 2030-06-01 19:00")
                        + "&roomid=1&from=singlemessage",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        awaitToast("已经复制到粘贴板");
        assertFalse(popup.isShowing());
    }

    @Test
    public void shareWaitsForTheDetailsAndNullCoverOrImageSlotsAreSkipped() {
        String base = System.getProperty("velrenix.server");
        // Points the app at an address where the details request is expected to fail, so tapping
        // share leaves the window undimmed and opens no popup.
        System.setProperty("velrenix.server", "http://127.0.0.1:1");
        open("user-token-9", "4", null);
        details.findViewById(R.id.zhibo_fenxiang_img_lin).performClick();
        assertEquals(1f, details.getWindow().getAttributes().alpha, 0f);
        System.setProperty("velrenix.server", base);
        // Index 3 is the fourth seeded webcast, which this test relies on being id 4. Nulling its
        // first content image and its cover drops the image wrap from two children to one, and
        // share must still open.
        JsonObject webcast = server.api.seed.getAsJsonArray("webcasts").get(3).getAsJsonObject();
        webcast.add("content_img1_url", JsonNull.INSTANCE);
        webcast.add("cover_img_url", JsonNull.INSTANCE);
        open("user-token-9", "4", "周末免费练声直播");
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.mImageWrap)).getChildCount());
        details.findViewById(R.id.zhibo_fenxiang_img_lin).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void paidClassGoesToWeChatPayUntilBoughtThenEntersLikeAFreeOne() {
        open("user-token-9", "2", "钢琴基础第一课");
        assertEquals("9.90", text(R.id.class_detail_type_text));
        assertEquals("立即购买", text(R.id.class_detail_btn));
        // For an unbought paid class the price and "buy" button show, and the tap goes to WeChat
        // pay, which ends in the not-installed toast here.
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_place_holder).getVisibility());
        tapEnter();
        awaitToast("微信未安装");

        // A status-1 order for user 9 and webcast 2 makes the server count the class as bought.
        // After reopening, it shows the booked label and the watch button, and enters the room
        // like a free class.
        JsonObject order = new JsonObject();
        order.addProperty("kind", "class");
        order.addProperty("user_id", 9);
        order.addProperty("webcast_id", 2);
        order.addProperty("status", 1);
        server.api.orders.put("SI-test", order);
        open("user-token-9", "2", "钢琴基础第一课");
        assertEquals("预约", text(R.id.class_detail_type_text));
        assertEquals("立即观看", text(R.id.class_detail_btn));
        tapEnter();
        assertEntersRoom("2", "钢琴基础第一课");
    }

    @Test
    public void passwordClassAsksForThePasswordAndAWrongOneOffersRetry() {
        open("user-token-9", "3", "私教小班：气息训练");
        assertEquals("输入密码", text(R.id.class_detail_btn));
        tapEnter();
        Dialog ask = awaitDialog(null);
        Button submit = ask.findViewById(R.id.dialog_but);
        EditText password = ask.findViewById(R.id.dialog_edit);
        // Submit stays disabled while the field is empty, and follows each change of text both
        // ways.
        assertFalse(submit.isEnabled());
        password.setText("1");
        assertTrue(submit.isEnabled());
        password.setText("");
        assertFalse(submit.isEnabled());
        password.setText("1");
        submit.performClick();
        assertFalse(ask.isShowing());
        // The wrong password "1" closes the ask dialog and opens a failure dialog. Its button must
        // open a fresh ask dialog, not the one already dismissed, and the seeded password "8888"
        // then enters the room.
        Dialog fail = awaitDialog(ask);
        assertEquals("验证失败，请输入正确密码", ((TextView) fail.findViewById(R.id.dialog_fail_text)).getText().toString());
        fail.findViewById(R.id.dialog_fail_but).performClick();
        Dialog again = awaitDialog(fail);
        assertNotSame(ask, again);
        ((EditText) again.findViewById(R.id.dialog_edit)).setText("8888");
        again.findViewById(R.id.dialog_but).performClick();
        assertEntersRoom("3", "私教小班：气息训练");
    }

    @Test
    public void refusedEntryShowsTheServersMessageAndAnExpiredLoginOpensLogin() {
        open("user-token-9", "1", "声乐入门公开课");
        // The token changes only after the details have loaded, so the enter request alone carries
        // the expired token and the server's refusal text shows in the dialog.
        SharedPreferencesUtil.setToken("expired-token");
        tapEnter();
        Dialog forbid = awaitDialog(null);
        assertEquals("登录已过期，请重新登录", ((TextView) forbid.findViewById(R.id.dialog_fail_text)).getText().toString());
        assertEquals("确认", ((TextView) forbid.findViewById(R.id.dialog_fail_but)).getText().toString());

        // Opening with the expired token from the start makes the details load send the user to
        // StartLogin and finish this activity.
        open("expired-token", "1", null);
        Intent login = nextStarted(details);
        assertEquals(StartLogin.class.getName(), login.getComponent().getClassName());
        assertTrue(details.isFinishing());
    }

    @Test
    public void weChatJumpReloadsAnotherClass() {
        open("user-token-9", "1", "声乐入门公开课");
        // newIntent reaches the existing activity, and is_wechat_jump makes it reload with id 7.
        // That ended class has no content images and still enters the room.
        controller.newIntent(new Intent().putExtra("webcast_id", "7").putExtra("is_wechat_jump", true));
        await("class 7", () -> "已结束：流行唱法讲座".equals(text(R.id.class_details_title)));
        assertEquals("已结束", text(R.id.class_details_live_text_id));
        assertEquals(0, ((ViewGroup) details.findViewById(R.id.mImageWrap)).getChildCount());
        tapEnter();
        assertEntersRoom("7", "已结束：流行唱法讲座");
    }
}
