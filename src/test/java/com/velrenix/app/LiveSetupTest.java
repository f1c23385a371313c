/*
 * Robolectric tests that drive the live-class setup screen, the track picker it opens and the
 * waiting-class chooser against the local test server from AppTestCase. The helpers click views,
 * wait for popups and list rows, and read toasts; the tests then check the intents that were
 * started and the records the server holds in server.api.seed. Shared state runs across calls: the
 * static picked path feeds the Media provider, the ZegoService singleton owns the engine, and the
 * velrenix.server system property is pointed at port 1 to make requests fail and then restored so
 * later requests reach the server again.
 */
package com.velrenix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrenix.app.activity.ChoosePublishClassActivity;
import com.velrenix.app.activity.LoginLiveActivity;
import com.velrenix.app.services.ZegoService;
import com.velrenix.app.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveSetupTest extends AppTestCase {
    /**
     * The value the start button's text color must equal once every requirement for starting is
     * met; the tests compare against it only with equals and not-equals.
     */
    static final int ON = 0xFFF0F2FA;
    /**
     * Written by ownPhotoIsUploadedAsTheCover before each pickPhoto call and read back by
     * Media.query, so it must be set before the picker result is delivered.
     */
    static String picked;

    /** The device's media store for the picker's answer: the picked image's file path. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection and sort and returns one row holding picked, whatever is
         * asked. The row has a single value, so the caller's projection must name exactly one
         * column, or MatrixCursor.addRow rejects the row.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{picked});
            return c;
        }
        public String getType(Uri u) { return "image/png"; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The token is stored before the launch so that the screen, when it is created, finds this
     * signed-in host; the launch passes no intent.
     */
    LoginLiveActivity setup(String token) {
        SharedPreferencesUtil.setToken(token);
        return launch(LoginLiveActivity.class, null);
    }

    /**
     * Returns the content of the most recently shown popup window in the application; pickCover
     * compares views by identity to notice when a newer popup has replaced the first one.
     */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Each click is followed by an await whose condition is already true, so whatever await does
     * before it checks runs after every click.
     */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        await("click", () -> true);
    }

    static void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for positions that are
     * not laid out, then waits until the holder exists before it returns the row's view.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        await("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The confirm button is clicked through its root view, because click looks the id up from the
     * view it is given.
     */
    static void confirm(Dialog d, String entry) {
        ((EditText) d.findViewById(R.id.title_edit)).setText(entry);
        click(d.findViewById(R.id.title_bt).getRootView(), R.id.title_bt);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Walks the cover flow: tap the cover image, choose the recommended option in the sheet, wait
     * until a newer popup replaces the sheet, then select a row. Position 0 is already selected
     * when the popup opens, so it is not clicked, and in every case the row's selection marker
     * must be visible. The last step confirms and waits until the setup screen shows the cover
     * drawable.
     */
    void pickCover(LoginLiveActivity setup, int position) {
        click(setup, R.id.clive_touxiang_ima1);
        View sheet = popup();
        click(sheet, R.id.sc_bt);
        await("recommended covers", () -> popup() != sheet);
        View covers = popup();
        RecyclerView list = covers.findViewById(R.id.clive_fm_rec);
        assertEquals(3, list.getAdapter().getItemCount());
        if (position > 0) row(list, position).performClick();
        assertEquals(View.VISIBLE, row(list, position).findViewById(R.id.clive_fm_rec_xzimg).getVisibility());
        click(covers, R.id.clive_fm_bt);
        ImageView shown = setup.findViewById(R.id.clive_touxiang_ima2);
        await("the cover shown", () -> shown.getDrawable() != null);
    }

    /**
     * The server appends each new webcast to the seed array, so the last entry is the one the
     * latest start created.
     */
    JsonObject created() {
        JsonArray all = server.api.seed.getAsJsonArray("webcasts");
        return all.get(all.size() - 1).getAsJsonObject();
    }

    /**
     * Returns the intent the start button launched; callers assert on its component and extras.
     */
    Intent start(LoginLiveActivity setup) {
        click(setup, R.id.clive_start_botton);
        return nextStarted(setup);
    }

    @Test
    public void hostOpensALiveClass() {
        SharedPreferencesUtil.setToken("host-token-7");
        ActivityController<LoginLiveActivity> screen = Robolectric.buildActivity(LoginLiveActivity.class).setup();
        LoginLiveActivity setup = screen.get();
        // The engine exists after setup, is released on pause and is created again on resume; the
        // three checks follow that order.
        assertNotNull(ZegoService.getInstance().getEngine());
        screen.pause();
        assertNull(ZegoService.getInstance().getEngine());
        screen.resume();
        assertNotNull(ZegoService.getInstance().getEngine());

        pickCover(setup, 1);
        // Cover position 1 maps to material2.png; position 0 maps to material1.png, as the last
        // assertion of startWithoutTheProfileAsksForATitleAndAReopenedCoverPopupStartsAtTheFirst
        // shows.
        String cover = "http://127.0.0.1:" + server.getPort() + "/static/img/material2.png";

        click(setup, R.id.clive_linear_add);
        Intent toTracks = nextStarted(setup);
        // With nothing chosen yet, the picker receives an empty selectData string rather than a
        // missing one.
        assertEquals("", toTracks.getStringExtra("selectData"));
        // One row is picked in tab 1 and one in tab 0; the created webcast below lists the two ids
        // as [2,5].
        SelectTrackListActivity tracks = launch(SelectTrackListActivity.class, toTracks);
        ((TabLayout) tracks.findViewById(R.id.tab_layout_msg)).getTabAt(1).select();
        row(list(tracks), 1).performClick();
        ((TabLayout) tracks.findViewById(R.id.tab_layout_msg)).getTabAt(0).select();
        row(list(tracks), 1).performClick();
        click(tracks, R.id.ac_select_track_list_return_rl);
        // The return button ends the picker and hands the selection back, and the setup screen's
        // label then reports the count of 2.
        assertTrue(tracks.isFinishing());
        assertEquals("已选择2首曲目", ((TextView) setup.findViewById(R.id.clive_xztext)).getText().toString());

        Intent room = start(setup);
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        // With no price and no password set, the webcast is created with id 10, the title
        // preloaded for this host and charge_type 1; user_identity false marks the host side.
        assertEquals("10", room.getStringExtra("web_cast_id"));
        assertEquals("李老师正在直播", room.getStringExtra("zhibo_title"));
        assertFalse(room.getBooleanExtra("user_identity", true));
        assertTrue(setup.isFinishing());
        JsonObject w = created();
        assertEquals(cover, w.get("cover_img_url").getAsString());
        assertEquals("[2,5]", w.get("courseware_ids").toString());
        assertEquals(1, w.get("charge_type").getAsInt());
    }

    /**
     * Adds 20 tracks with classify 0 and ids 100 to 119, so the first tab then has 23 rows: a
     * first page of 20 and a second page of 3.
     */
    void addScales() {
        JsonArray all = server.api.seed.getAsJsonArray("coursewares");
        for (int i = 100; i < 120; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", i);
            c.addProperty("classify", 0);
            c.addProperty("name", "音阶" + i);
            c.addProperty("url", "/static/audio/track1.wav");
            all.add(c);
        }
    }

    @Test
    public void tracksAreChosenInThreeTabs() {
        addScales();
        LoginLiveActivity setup = setup("host-token-7");
        click(setup, R.id.clive_linear_add);
        SelectTrackListActivity tracks = launch(SelectTrackListActivity.class, nextStarted(setup));
        TabLayout tabs = tracks.findViewById(R.id.tab_layout_msg);
        assertEquals(3, tabs.getTabCount());
        assertEquals("歌曲伴奏", tabs.getTabAt(1).getText().toString());
        // The count badge is the second child of the parent that holds the badge target in tab 2's
        // custom view.
        TextView badge = (TextView) ((ViewGroup) tabs.getTabAt(2).getCustomView().findViewById(R.id.badgeview_target).getParent()).getChildAt(1);
        assertEquals("0", badge.getText().toString());
        RecyclerView songs = list(tracks);
        assertEquals(20, songs.getAdapter().getItemCount());
        // Scrolling to the bottom loads page 2 (20 to 23 rows); a further scroll has nothing left
        // to load and shows the all-loaded toast.
        songs.scrollBy(0, 100000);
        await("page 2", () -> songs.getAdapter().getItemCount() == 23);
        songs.scrollBy(0, 100000);
        await("the end", () -> "已经加载全部!".equals(toast()));
        // Rows 22, 0 and 1 are chosen (badge 3), then row 1 is tapped again and removed (badge 2),
        // which the row icons confirm.
        row(songs, 22).performClick();
        row(songs, 0).performClick();
        row(songs, 1).performClick();
        assertEquals("3", badge.getText().toString());
        row(songs, 1).performClick();
        assertEquals("2", badge.getText().toString());
        assertEquals(R.mipmap.item_farg_sound_select, icon(row(songs, 0)));
        assertEquals(R.mipmap.item_frag_sound_select_normal, icon(row(songs, 1)));
        tabs.getTabAt(2).select();
        RecyclerView chosen = list(tracks);
        assertEquals(2, chosen.getAdapter().getItemCount());
        // In the chosen tab an entry is removed by a raw touch down and up on its layout rather
        // than by performClick, and the badge and the list both drop to 1.
        View remove = row(chosen, 1).findViewById(R.id.item_frag_sound_train_ll);
        remove.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        remove.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("1", badge.getText().toString());
        assertEquals(1, chosen.getAdapter().getItemCount());
        assertEquals("发声练习一", ((TextView) row(chosen, 0).findViewById(R.id.item_frag_sound_train_tv)).getText().toString());
        click(tracks, R.id.ac_select_track_list_return_rl);
        assertTrue(tracks.isFinishing());
        assertEquals("已选择1首曲目", ((TextView) setup.findViewById(R.id.clive_xztext)).getText().toString());

        // Reopening passes the earlier choice back in, so the badge starts at 1 and row 0 shows as
        // chosen. Tapping it clears the choice, and 20 new picks fill the limit.
        click(setup, R.id.clive_linear_add);
        tracks = launch(SelectTrackListActivity.class, nextStarted(setup));
        tabs = tracks.findViewById(R.id.tab_layout_msg);
        badge = (TextView) ((ViewGroup) tabs.getTabAt(2).getCustomView().findViewById(R.id.badgeview_target).getParent()).getChildAt(1);
        assertEquals("1", badge.getText().toString());
        RecyclerView again = list(tracks);
        assertEquals(R.mipmap.item_farg_sound_select, icon(row(again, 0)));
        row(again, 0).performClick();
        assertEquals("0", badge.getText().toString());
        for (int i = 0; i < 20; i++) row(again, i).performClick();
        tabs.getTabAt(1).select();
        // A 21st pick from another tab is refused with the limit toast and the badge stays at 20.
        row(list(tracks), 0).performClick();
        assertEquals("选择歌曲不能超过20首!", toast());
        assertEquals("20", badge.getText().toString());
        // The back press also returns the selection, just as the return button does.
        tracks.onBackPressed();
        assertTrue(tracks.isFinishing());
        assertEquals("已选择20首曲目", ((TextView) setup.findViewById(R.id.clive_xztext)).getText().toString());
    }

    @Test
    public void aRecreatedTrackScreenKeepsTheSelectionAndRefreshesItsTabs() {
        LoginLiveActivity setup = setup("host-token-7");
        click(setup, R.id.clive_linear_add);
        ActivityController<SelectTrackListActivity> screen = Robolectric.buildActivity(SelectTrackListActivity.class, nextStarted(setup)).setup();
        row(list(screen.get()), 0).performClick();
        ((TabLayout) screen.get().findViewById(R.id.tab_layout_msg)).getTabAt(2).select();
        assertEquals(1, list(screen.get()).getAdapter().getItemCount());
        ((TabLayout) screen.get().findViewById(R.id.tab_layout_msg)).getTabAt(0).select();
        // After recreate the chosen row 0 keeps its chosen icon, and a new pick brings the chosen
        // tab to 2 entries.
        screen.recreate();
        SelectTrackListActivity tracks = screen.get();
        TabLayout tabs = tracks.findViewById(R.id.tab_layout_msg);
        assertEquals(R.mipmap.item_farg_sound_select, icon(row(list(tracks), 0)));
        row(list(tracks), 1).performClick();
        tabs.getTabAt(2).select();
        assertEquals(2, list(tracks).getAdapter().getItemCount());
        click(tracks, R.id.ac_select_track_list_return_rl);
        assertEquals("已选择2首曲目", ((TextView) setup.findViewById(R.id.clive_xztext)).getText().toString());
    }

    @Test
    public void aFailedPageOfTracksIsAskedForAgain() {
        addScales();
        LoginLiveActivity setup = setup("host-token-7");
        click(setup, R.id.clive_linear_add);
        SelectTrackListActivity tracks = launch(SelectTrackListActivity.class, nextStarted(setup));
        RecyclerView songs = list(tracks);
        assertEquals(20, songs.getAdapter().getItemCount());
        // The current server address is saved so it can be restored after it is pointed at port 1,
        // where the next page request fails with the network-error toast.
        String backend = System.getProperty("velrenix.server");
        System.setProperty("velrenix.server", "http://127.0.0.1:1");
        songs.scrollBy(0, 100000);
        await("the failure", () -> tracks.getString(R.string.net_error).equals(toast()));
        System.setProperty("velrenix.server", backend);
        // Scrolling up a little and back down asks for the failed page again, which now succeeds
        // and gives 23 rows.
        songs.scrollBy(0, -100);
        songs.scrollBy(0, 100000);
        await("a reply", () -> songs.getAdapter().getItemCount() > 20 || "已经加载全部!".equals(toast()));
        assertEquals(23, songs.getAdapter().getItemCount());
    }

    @Test
    public void aSearchWithoutMatchesEmptiesTheTrackListAndAReplyAfterLeavingIsDropped() {
        LoginLiveActivity setup = setup("host-token-7");
        click(setup, R.id.clive_linear_add);
        ActivityController<SelectTrackListActivity> screen =
                Robolectric.buildActivity(SelectTrackListActivity.class, nextStarted(setup)).setup();
        SelectTrackListActivity tracks = screen.get();
        for (int tab = 0; tab < 2; tab++) {
            ((TabLayout) tracks.findViewById(R.id.tab_layout_msg)).getTabAt(tab).select();
            RecyclerView songs = list(tracks);
            // The row is fetched only so that the list is filled before the search replaces its
            // content.
            row(songs, 1);
            // The toast count is recorded so the wait ends on a new toast even if its text matches
            // an earlier one.
            int toasts = ShadowToast.shownToastCount();
            search(tracks, tab).setQuery("无此曲", true);
            await("no match", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("没有搜索内容!", toast());
            assertEquals(0, songs.getChildCount());
        }
        // The search is sent and the screen is destroyed while this thread holds server.api's
        // monitor. If the server takes the same monitor to answer, its reply can only arrive after
        // destroy.
        synchronized (server.api) {
            search(tracks, 0).setQuery("无此曲目", true);
            screen.pause().stop().destroy();
        }
        // Waits half a second so that any late reply is delivered while the test is still running.
        long end = System.currentTimeMillis() + 500;
        await("the late reply", () -> System.currentTimeMillis() > end);
    }

    static SearchView search(SelectTrackListActivity tracks, int tab) {
        // FragmentStateAdapter tags each page's fragment "f" plus its item id, which here matches
        // the tab position.
        return tracks.getSupportFragmentManager().findFragmentByTag("f" + tab).getView().findViewById(R.id.frag_sound_train_search_edit);
    }

    @Test
    public void hostChoosesAWaitingClass() {
        SharedPreferencesUtil.setToken("host-token-7");
        ChoosePublishClassActivity choose = launch(ChoosePublishClassActivity.class, null);
        RecyclerView classes = choose.findViewById(R.id.mRecyclerView);
        // Host-token-7 has 3 waiting classes. The first is the small-group class, and row 1 shows
        // the paid icon.
        await("waiting classes", () -> classes.getAdapter().getItemCount() == 3);
        View first = row(classes, 0);
        assertEquals("私教小班：气息训练", ((TextView) first.findViewById(R.id.search_live_title)).getText().toString());
        assertEquals(View.VISIBLE, row(classes, 1).findViewById(R.id.money_icon).getVisibility());
        first.performClick();
        // Tapping a class opens its room with id 3 on the host side and finishes the chooser.
        Intent room = nextStarted(choose);
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("私教小班：气息训练", room.getStringExtra("zhibo_title"));
        assertEquals("3", room.getStringExtra("web_cast_id"));
        assertFalse(room.getBooleanExtra("user_identity", true));
        assertTrue(choose.isFinishing());
        // The chooser is already finishing, so a second tap starts nothing.
        row(classes, 1).performClick();
        await("a second tap", () -> true);
        assertNull(shadowOf(choose).getNextStartedActivity());
    }

    @Test
    public void waitingClassesEmptyOrSignedOut() {
        // This user has no waiting classes, so the placeholder is shown and the list is hidden.
        SharedPreferencesUtil.setToken("user-token-9");
        ChoosePublishClassActivity none = launch(ChoosePublishClassActivity.class, null);
        await("the placeholder", () -> none.findViewById(R.id.choose_publish_bg).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.mRecyclerView).getVisibility());
        // With an empty token the chooser sends the user to StartLogin and finishes.
        SharedPreferencesUtil.setToken("");
        ChoosePublishClassActivity out = launch(ChoosePublishClassActivity.class, null);
        assertEquals(StartLogin.class.getName(), nextStarted(out).getComponent().getClassName());
        assertTrue(out.isFinishing());
    }

    @Test
    public void priceRules() {
        LoginLiveActivity setup = setup("host-token-7");
        click(setup, R.id.clive_fufei_bottom);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText price = d.findViewById(R.id.title_edit);
        // An empty price is refused with its own toast; "." and "0" are refused with the generic
        // toast and the field is cleared.
        confirm(d, "");
        assertEquals("请输入价格", toast());
        confirm(d, ".");
        assertEquals("输入未满足要求,请重新输入", toast());
        confirm(d, "0");
        assertEquals("输入未满足要求,请重新输入", toast());
        assertEquals("", price.getText().toString());
        // The field changes what is typed: 123456 becomes 99999.99 and 0.001 becomes 0.01, while
        // "0.0" is kept as typed.
        price.setText("123456");
        assertEquals("99999.99", price.getText().toString());
        price.setText("0.001");
        assertEquals("0.01", price.getText().toString());
        price.setText("0.0");
        assertEquals("0.0", price.getText().toString());
        // 100000 is over the limit: confirming clears the field and keeps the dialog open, while
        // 0.01 is accepted and closes it.
        confirm(d, "100000");
        assertEquals("", price.getText().toString());
        assertTrue(d.isShowing());
        confirm(d, "0.01");
        assertFalse(d.isShowing());
        // Reopening the price dialog shows the saved 0.01.
        click(setup, R.id.clive_fufei_bottom);
        assertEquals("0.01", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.title_edit)).getText().toString());
    }

    @Test
    public void startButtonFollowsTheChargeType() {
        LoginLiveActivity setup = setup("host-token-7");
        Button start = setup.findViewById(R.id.clive_start_botton);
        // Without a cover, start is refused with the cover toast and the text color stays off
        // until a cover is picked.
        click(setup, R.id.clive_start_botton);
        assertEquals("请上传封面图", toast());
        assertNotEquals(ON, start.getCurrentTextColor());
        pickCover(setup, 0);
        assertEquals(ON, start.getCurrentTextColor());
        click(setup, R.id.clive_fufei_bottom);
        assertNotEquals(ON, start.getCurrentTextColor());
        // Closing the price dialog through its title image leaves the paid type chosen but without
        // an amount, so start is refused with the no-amount toast.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.title_img).getRootView(), R.id.title_img);
        assertNotEquals(ON, start.getCurrentTextColor());
        click(setup, R.id.clive_start_botton);
        assertEquals("暂未设置金额", toast());
        // Choosing the password type needs a non-empty password: confirming "" is refused, and so
        // is starting before one is saved.
        click(setup, R.id.clive_jiami_bottom);
        Dialog d = ShadowDialog.getLatestDialog();
        confirm(d, "");
        assertEquals("请输入密码", toast());
        click(setup, R.id.clive_start_botton);
        assertEquals("暂未设置密码", toast());
        confirm(d, "8888");
        assertEquals(ON, start.getCurrentTextColor());
        // Opening the title dialog turns the button off until a title is confirmed; an empty title
        // is refused with the title toast.
        click(setup, R.id.clive_titile_edit);
        assertNotEquals(ON, start.getCurrentTextColor());
        d = ShadowDialog.getLatestDialog();
        confirm(d, "");
        assertEquals("请输入标题", toast());
        confirm(d, "晚间练声");
        assertEquals("晚间练声", ((TextView) setup.findViewById(R.id.clive_titile_edit1)).getText().toString());
        assertEquals(ON, start.getCurrentTextColor());
        Intent room = start(setup);
        assertEquals("晚间练声", room.getStringExtra("zhibo_title"));
        // With a password the webcast is created with charge_type 3 and that password.
        assertEquals("8888", created().get("charge_password").getAsString());
        assertEquals(3, created().get("charge_type").getAsInt());
    }

    @Test
    public void startRefusedByTheServerCanBeRetried() {
        LoginLiveActivity setup = setup("host-token-7");
        pickCover(setup, 2);
        click(setup, R.id.clive_fufei_bottom);
        // A price of 0.015 is confirmed and start is pressed; after a new price of 9.9 the start
        // succeeds. The new webcast gets id 10 and the array holds 10 entries, so the first
        // attempt left no extra webcast behind.
        confirm(ShadowDialog.getLatestDialog(), "0.015");
        click(setup, R.id.clive_start_botton);
        click(setup, R.id.clive_fufei_bottom);
        confirm(ShadowDialog.getLatestDialog(), "9.9");
        Intent room = start(setup);
        assertEquals("10", room.getStringExtra("web_cast_id"));
        assertEquals("9.9", created().get("charge_price").getAsString());
        assertEquals(10, server.api.seed.getAsJsonArray("webcasts").size());
    }

    @Test
    public void startWithoutTheProfileAsksForATitleAndAReopenedCoverPopupStartsAtTheFirst() {
        // The setup screen loads while the server address is unreachable, so no title is
        // preloaded; the address is restored before any later request.
        System.setProperty("velrenix.server", "http://127.0.0.1:1");
        LoginLiveActivity setup = setup("host-token-7");
        System.setProperty("velrenix.server", "http://127.0.0.1:" + server.getPort());
        pickCover(setup, 2);
        // Reopening the cover popup selects row 0 again, not the earlier row 2, so the cover saved
        // is material1.png.
        pickCover(setup, 0);
        // With no preloaded title, start asks for a title first.
        click(setup, R.id.clive_start_botton);
        assertEquals("请输入标题", toast());
        click(setup, R.id.clive_titile_edit);
        confirm(ShadowDialog.getLatestDialog(), "晚间练声");
        assertEquals("晚间练声", start(setup).getStringExtra("zhibo_title"));
        assertEquals("http://127.0.0.1:" + server.getPort() + "/static/img/material1.png", created().get("cover_img_url").getAsString());
    }

    @Test
    public void ownPhotoIsUploadedAsTheCover() throws Exception {
        LoginLiveActivity setup = setup("host-token-7");
        // Registers Media under the authority "media", so the content URI that pickPhoto returns
        // resolves to picked.
        Robolectric.setupContentProvider(Media.class, "media");
        File photo = File.createTempFile("cover", ".png");
        photo.deleteOnExit();
        picked = photo.getPath();
        // The temp file is still empty, so the pick ends in the failure toast and nothing is
        // uploaded.
        pickPhoto(setup);
        await("the failure toast", () -> "网络错误，请重新选择素材".equals(toast()));
        assertTrue(server.objects.isEmpty());
        // After an 8x8 PNG is written to the file, the next pick uploads it under a cover key
        // ending in .png, turns the start button on and is used as the webcast's cover URL.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        pickPhoto(setup);
        ImageView shown = setup.findViewById(R.id.clive_touxiang_ima2);
        await("the uploaded cover", () -> shown.getDrawable() != null);
        String key = server.objects.keySet().iterator().next();
        assertTrue(key.matches("/velrenix-covers/cover/\\w+\\.png"));
        assertEquals(ON, ((Button) setup.findViewById(R.id.clive_start_botton)).getCurrentTextColor());
        start(setup);
        assertEquals("http://127.0.0.1:" + server.getPort() + key, created().get("cover_img_url").getAsString());
    }

    void pickPhoto(LoginLiveActivity setup) {
        click(setup, R.id.clive_touxiang_ima1);
        click(popup(), R.id.sc_bt1);
        // Tapping the own-photo option opens an ACTION_PICK activity with request code 1. Its
        // result is delivered with a content URI under the media authority, so the screen reads
        // the path from Media.
        ShadowActivity.IntentForResult pick = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(setup).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    static int icon(View row) {
        // Compares rows by the resource id their icon drawable was created from, which
        // distinguishes the selected and the normal icon.
        return shadowOf(((ImageView) row.findViewById(R.id.item_frag_sound_train_img)).getDrawable()).getCreatedFromResId();
    }

    RecyclerView list(SelectTrackListActivity tracks) {
        ViewPager2 pager = tracks.findViewById(R.id.view_pager_msg);
        // The ViewPager2's first child is its inner RecyclerView. The wait lasts until the current
        // page is bound and its track list has an adapter, and only then is the list returned.
        await("page " + pager.getCurrentItem(), () -> {
            RecyclerView pages = (RecyclerView) pager.getChildAt(0);
            RecyclerView.ViewHolder page = pages.findViewHolderForAdapterPosition(pager.getCurrentItem());
            return page != null && page.itemView.findViewById(R.id.frag_sound_train_search_recyclerView) != null
                    && ((RecyclerView) page.itemView.findViewById(R.id.frag_sound_train_search_recyclerView)).getAdapter() != null;
        });
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        return pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView.findViewById(R.id.frag_sound_train_search_recyclerView);
    }
}
