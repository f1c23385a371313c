/*
 * Walks the app's entry path with Robolectric: the guide screen with its video, speaker and
 * hotline, the web login and its JavaScript bridge, the identity chooser, and HomeActivity's tabs,
 * center button and back handling. Static helpers wrap shadow lookups such as looper idling,
 * drawable resource ids, the latest toast and popup, and started intents. enter and home chain a
 * fresh guide screen into whichever screen it routes to, so later tests start from the real
 * routing. Preferences set before each launch (token, first-run bits, user type) choose that
 * route, and expectExit turns System.exit into an exception so the exit code can be checked.
 */
package com.velrenix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.velrenix.app.activity.BrowserActivity;
import com.velrenix.app.activity.ChoosePublishClassActivity;
import com.velrenix.app.activity.LoginLiveActivity;
import com.velrenix.app.data.EventBusUploadImage;
import com.velrenix.app.fragment.FaXianFragment;
import com.velrenix.app.fragment.SchoolListFragment;
import com.velrenix.app.fragment.WoDeFragment;
import com.velrenix.app.jsb.JsbHelper;
import com.velrenix.app.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dortera.DorteraIdentityChooseActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class EntryFlowTest extends AppTestCase {
    /**
     * The expected getSign result for the fixed JSON query used in bridgeNotificationsAndBack; it
     * is compared exactly as written.
     */
    static final String SIGN = "a013bfef647a93c68d2a00826f1a44075c369270fa70d4b70670ee699f9edc6c";
    /**
     * May be filled from whichever thread posts the upload event while the test thread polls it,
     * so a copy-on-write list keeps reads and adds from clashing.
     */
    private final List<EventBusUploadImage> uploads = new CopyOnWriteArrayList<>();

    /**
     * Receives events only after bridgeNotificationsAndBack registers this test instance with the
     * default EventBus.
     */
    @Subscribe
    public void onUpload(EventBusUploadImage e) {
        uploads.add(e);
    }

    /**
     * Reads the system property on every call, so a test that points the property elsewhere
     * changes both this URL and the address the app's requests go to.
     */
    static String base() {
        return System.getProperty("velrenix.server");
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Advances the main looper clock by 600 ms, running every task posted with a delay up to that
     * point, so delayed work of the guide screen is done before the next tap.
     */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Drains the started-activity queue until it finds an ACTION_DIAL intent. Every intent before
     * that one is consumed, and null means no dial intent was queued.
     */
    static Intent dial(Activity a) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null)
            if (Intent.ACTION_DIAL.equals(i.getAction())) return i;
        return null;
    }

    static void opens(Class<?> type, Intent i) {
        assertEquals(type.getName(), i.getComponent().getClassName());
    }

    static String url(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    /** The page follows a link inside the WebView: the engine's history gains an entry. */
    static void follow(WebView w, String to) {
        // Pushes the current URL and then the target, so the history holds two entries and a back
        // press has an earlier page to return to.
        shadowOf(w).pushEntryToHistory(url(w));
        shadowOf(w).pushEntryToHistory(to);
    }

    /**
     * Idles the main looper first, so pending fragment transactions are committed before the
     * container is queried.
     */
    static Fragment tab(HomeActivity h) {
        shadowOf(Looper.getMainLooper()).idle();
        return h.getSupportFragmentManager().findFragmentById(R.id.home_linear);
    }

    static WebView myWeb(HomeActivity h) {
        return tab(h).getView().findViewById(R.id.mStartWebView);
    }

    /** Enter on a fresh guide screen; the intent of the screen it routes to. */
    static Intent enter() {
        GuideActivity g = launch(GuideActivity.class, null);
        // Lets the guide's delayed work run before the enter tap, so the tap is handled rather
        // than arriving too early.
        later();
        tap(g, R.id.ac_guide_enter_btn);
        return nextStarted(g);
    }

    /**
     * First-run state 1 has bit 0 set, so the guide routes straight to HomeActivity.
     * guideRoutesByFirstRunBitZeroOnly shows that state 3 also opens home while state 2 opens the
     * identity chooser.
     */
    static HomeActivity home(String token) {
        SharedPreferencesUtil.setToken(token);
        SharedPreferencesUtil.setFirstRunState(1);
        return launch(HomeActivity.class, enter());
    }

    /**
     * The installed manager's checkExit throws a SecurityException carrying the status, so a
     * System.exit inside the runnable ends up in the catch block instead of stopping the JVM.
     * checkPermission is left empty so that restoring the old manager is allowed, and the finally
     * block restores it even when an assertion fails.
     */
    static void expectExit(Runnable r) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            r.run();
            // Reached only if the runnable returned without calling exit.
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }

    @Test
    public void guideSpeakerHotlineAndEnter() throws Exception {
        GuideActivity g = launch(GuideActivity.class, null);
        ImageView speaker = g.findViewById(R.id.ac_guide_laba);
        // The icon before the video is prepared. The first tap comes before any player exists and
        // must leave the icon unchanged.
        int icon = res(speaker.getDrawable());
        tap(g, R.id.ac_guide_laba_rl);
        assertEquals(icon, res(speaker.getDrawable()));
        // Registers a 15 s media info for data source "v" so the shadow player can prepare. That
        // player is then handed to the VideoView's prepared listener, so the screen holds a player
        // whose volume can be read back.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("v"), new ShadowMediaPlayer.MediaInfo(15000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("v");
        player.prepare();
        shadowOf((VideoView) g.findViewById(R.id.ac_guide_videoview)).getOnPreparedListener().onPrepared(player);
        later();
        tap(g, R.id.ac_guide_laba_rl);
        // The first tap after preparing shows the close icon and sets the left volume to 0; the
        // next tap shows the open icon and restores the volume to 1.
        assertEquals(R.mipmap.ac_guide_close, res(speaker.getDrawable()));
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        later();
        tap(g, R.id.ac_guide_laba_rl);
        assertEquals(R.mipmap.ac_guide_opne, res(speaker.getDrawable()));
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);
        tap(g, R.id.ac_guide_consumer_hotline_rl);
        assertEquals("tel:5550100000", dial(g).getDataString());
        tap(g, R.id.ac_guide_enter_btn);
        // With no token stored, the enter tap opens StartLogin and finishes the guide.
        opens(StartLogin.class, nextStarted(g));
        assertTrue(g.isFinishing());
    }

    @Test
    public void guideRefreshesOnceAndRetriesAfterNetworkError() throws Exception {
        SharedPreferencesUtil.setToken("host-token-7");
        String base = base();
        // Points the backend at port 1 on loopback, where connecting fails. The enter tap
        // therefore ends in the network error toast and the guide stays open; the property is
        // restored before the retry.
        System.setProperty("velrenix.server", "http://127.0.0.1:1");
        GuideActivity g = launch(GuideActivity.class, null);
        tap(g, R.id.ac_guide_enter_btn);
        await("the network error toast", () -> g.getString(R.string.net_error).equals(toast()));
        assertFalse(g.isFinishing());
        System.setProperty("velrenix.server", base);
        later();
        tap(g, R.id.ac_guide_enter_btn);
        // Completing the video starts the same route as the tap. The sleep and idle that follow
        // give any duplicate start time to appear, and assertNull checks that only one screen was
        // opened.
        shadowOf((VideoView) g.findViewById(R.id.ac_guide_videoview)).getOnCompletionListener().onCompletion(null);
        opens(DorteraIdentityChooseActivity.class, nextStarted(g));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(g).getNextStartedActivity());
    }

    @Test
    public void guideRoutesByFirstRunBitZeroOnly() {
        SharedPreferencesUtil.setToken("user-token-12");
        SharedPreferencesUtil.setFirstRunState(2);
        opens(DorteraIdentityChooseActivity.class, enter());
        SharedPreferencesUtil.setFirstRunState(3);
        opens(HomeActivity.class, enter());
        // Routing leaves the stored token as it was and records user type 1 for this token.
        assertEquals("user-token-12", SharedPreferencesUtil.getToken());
        assertEquals("1", SharedPreferencesUtil.getUserType());
    }

    @Test
    public void webLoginFromStart() throws Exception {
        StartLogin login = launch(StartLogin.class, enter());
        WebView web = login.findViewById(R.id.mStartWebView);
        // The login page loads from the backend with JavaScript enabled, and the client lets
        // navigation to another backend page proceed instead of overriding it.
        assertEquals(base() + "/app/login", url(web));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base() + "/app/myinfo"));
        JsbHelper jsb = (JsbHelper) shadowOf(web).getJavascriptInterface("jsb");
        RequestBody form = new FormBody.Builder().add("phone", "13800000009").add("password", "123456").build();
        // Posts the login form straight to the backend and uses a non-greedy regex to pull the
        // four quoted arguments of the jsb.notify_login call out of the returned page. It then
        // calls the bridge with them, as the page's script would.
        String page = new OkHttpClient().newCall(new Request.Builder().url(base() + "/app/login").post(form).build())
                .execute().body().string();
        Matcher m = Pattern.compile("jsb\\.notify_login\\(\"(.*?)\",\"(.*?)\",\"(.*?)\",\"(.*?)\"\\)").matcher(page);
        assertTrue(page, m.find());
        jsb.notify_login(m.group(1), m.group(2), m.group(3), m.group(4));
        assertEquals("user-token-9", jsb.getToken());
        assertEquals("小明", SharedPreferencesUtil.getUserNickName());
        assertEquals("9", SharedPreferencesUtil.getUserID());
        assertEquals("1", SharedPreferencesUtil.getUserType());
        opens(DorteraIdentityChooseActivity.class, nextStarted(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void bridgeNotificationsAndBack() throws Exception {
        SharedPreferencesUtil.setToken("user-token-9");
        StartLogin login = launch(StartLogin.class, null);
        WebView web = login.findViewById(R.id.mStartWebView);
        JsbHelper jsb = (JsbHelper) shadowOf(web).getJavascriptInterface("jsb");
        // getSign of the fixed query must equal SIGN, while input that is not JSON gives an empty
        // string.
        assertEquals(SIGN, jsb.getSign("{\"type\":\"1\",\"classify\":\"0\",\"page\":\"1\",\"keyword\":\"\",\"pagesize\":\"20\"}"));
        assertEquals("", jsb.getSign("not json"));
        jsb.notify_call("5550100001");
        assertEquals("tel:5550100001", dial(login).getDataString());
        jsb.gotoClassdetails("4");
        Intent details = nextStarted(login);
        opens(ClassDetailsActivity.class, details);
        assertEquals("4", details.getStringExtra(ClassDetailsActivity.KEY_WEBCAST_ID));
        // notify_gostart opens HomeActivity from the login screen.
        jsb.notify_gostart();
        opens(HomeActivity.class, nextStarted(login));
        jsb.notify_webchat();
        assertEquals("未安装微信", toast());
        // Uploads a four-byte temp file through the bridge. The EventBus result must have what
        // equal to 0 and a net_url from which the same four bytes download back.
        File photo = File.createTempFile("avatar", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        EventBus.getDefault().register(this);
        jsb.notify_uploadfile(photo.getPath());
        await("the upload result", () -> !uploads.isEmpty());
        assertEquals(0, uploads.get(0).what);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, new OkHttpClient().newCall(new Request.Builder()
                .url(uploads.get(0).net_url).build()).execute().body().bytes());
        // With one page pushed onto the history, the first back press goes back inside the WebView
        // and keeps the activity open. The second, with no history left, exits with status 0 and
        // finishes the activity.
        follow(web, base() + "/app/bindingphone");
        back(login);
        assertEquals(base() + "/app/login", web.getUrl());
        assertFalse(login.isFinishing());
        expectExit(() -> back(login));
        assertTrue(login.isFinishing());
        // Logout stores an empty token and starts StartLogin again.
        jsb.notify_logout();
        assertEquals("", SharedPreferencesUtil.getToken());
        opens(StartLogin.class, nextStarted(login));
    }

    @Test
    public void identityChooserOpensHomeWithTheChoice() {
        SharedPreferencesUtil.setToken("host-token-7");
        DorteraIdentityChooseActivity c = launch(DorteraIdentityChooseActivity.class, enter());
        View confirm = c.findViewById(R.id.dortera_button_item);
        ImageView teacher = c.findViewById(R.id.dortera_teacher_icon), student = c.findViewById(R.id.dortera_student_icon);
        // The confirm button stays hidden until a role is chosen. Each choice swaps the chosen and
        // unchosen drawables and the text colour, and confirming after the student item passes
        // user_type 2 to HomeActivity and finishes the chooser.
        assertEquals(View.GONE, confirm.getVisibility());
        tap(c, R.id.dortera_teacher_item);
        assertEquals(R.drawable.choose_dortera, res(teacher.getDrawable()));
        assertEquals(Color.WHITE, ((TextView) c.findViewById(R.id.dortera_teacher_text)).getCurrentTextColor());
        assertEquals(View.VISIBLE, confirm.getVisibility());
        tap(c, R.id.dortera_student_item);
        assertEquals(R.drawable.no_choose_dortera, res(teacher.getDrawable()));
        assertEquals(Color.BLACK, ((TextView) c.findViewById(R.id.dortera_teacher_text)).getCurrentTextColor());
        assertEquals(R.drawable.choose_dortera, res(student.getDrawable()));
        confirm.performClick();
        Intent home = nextStarted(c);
        opens(HomeActivity.class, home);
        assertEquals(2, home.getIntExtra("user_type", 0));
        assertTrue(c.isFinishing());
        // Launching home with that intent shows the discover tab and leaves first-run state 1.
        HomeActivity h = launch(HomeActivity.class, home);
        assertTrue(tab(h) instanceof FaXianFragment);
        assertEquals(1, SharedPreferencesUtil.getFirstRunState());
    }

    @Test
    public void homeTabsAndHostCenterButton() {
        HomeActivity h = home("host-token-7");
        View label = h.findViewById(R.id.menu_home_center_control_item_textview);
        // The host's center label only becomes visible once the server's answer arrives, so the
        // icon check waits for it.
        await("the host's center button", () -> label.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.home_zhibo, res(h.findViewById(R.id.btCenterControlImg).getBackground()));
        tap(h, R.id.menu_home_school_item);
        assertTrue(tab(h) instanceof SchoolListFragment);
        tap(h, R.id.menu_home_my_item);
        assertTrue(tab(h) instanceof WoDeFragment);
        // The message tab only shows a toast; the fragment shown before it stays in place.
        tap(h, R.id.menu_home_message_item);
        assertEquals("暂未开通此功能", toast());
        assertTrue(tab(h) instanceof WoDeFragment);
        tap(h, R.id.menu_home_page_item);
        assertTrue(tab(h) instanceof FaXianFragment);
        // Buttons and targets line up by index. The third button, cancel, only dismisses the
        // popup, so no started intent is checked for it.
        int[] buttons = {R.id.zhubo_direct, R.id.zhubo_choose, R.id.zhubo_cancel};
        Class<?>[] to = {LoginLiveActivity.class, ChoosePublishClassActivity.class};
        for (int i = 0; i < 3; i++) {
            tap(h, R.id.menu_home_center_control_item);
            PopupWindow popup = popup();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(buttons[i]).performClick();
            assertFalse(popup.isShowing());
            if (i < 2) opens(to[i], nextStarted(h));
        }
    }

    @Test
    public void homeSetsTypeByAttestationAndRoutesByStatus() {
        SharedPreferencesUtil.setToken("user-token-12");
        HomeActivity h = launch(HomeActivity.class, null);
        // The student's type comes from the server, so the test waits for preference value 1
        // before checking the dimmed center icon and the hidden label.
        await("the student's type", () -> "1".equals(SharedPreferencesUtil.getUserType()));
        assertEquals(R.drawable.home_zhibo1, res(h.findViewById(R.id.btCenterControlImg).getBackground()));
        assertEquals(View.INVISIBLE, h.findViewById(R.id.menu_home_center_control_item_textview).getVisibility());
        // For a student, the center button opens the my tab with target=2 instead of showing a
        // popup.
        tap(h, R.id.menu_home_center_control_item);
        await("the my page", () -> tab(h) instanceof WoDeFragment);
        assertEquals(base() + "/app/myinfo?target=2", url(myWeb(h)));
        tap(h, R.id.menu_home_page_item);
        assertTrue(tab(h) instanceof FaXianFragment);

        // Sets status 1 on the third seeded user. The next tap creates no popup but re-reads the
        // type, which turns to 2 and restores the host icon and label; only the tap after that
        // shows the popup.
        server.api.seed.getAsJsonArray("users").get(2).getAsJsonObject().addProperty("status", 1);
        // The latest popup before the tap; assertSame then proves that the tap created no new one.
        PopupWindow none = popup();
        tap(h, R.id.menu_home_center_control_item);
        assertSame(none, popup());
        await("the new host's type", () -> "2".equals(SharedPreferencesUtil.getUserType()));
        assertEquals(R.drawable.home_zhibo, res(h.findViewById(R.id.btCenterControlImg).getBackground()));
        assertEquals(View.VISIBLE, h.findViewById(R.id.menu_home_center_control_item_textview).getVisibility());
        tap(h, R.id.menu_home_center_control_item);
        assertTrue(popup().isShowing());
    }

    @Test
    public void tabReselectKeepsTheFragmentAndBackWalksMyPageThenLeaves() {
        SharedPreferencesUtil.setToken("user-token-9");
        SharedPreferencesUtil.setUserType("1");
        // user_type 1 in the intent opens the my tab first, and reselecting that tab keeps the
        // same fragment instance.
        HomeActivity h = launch(HomeActivity.class, new Intent().putExtra("user_type", 1));
        Fragment my = tab(h);
        assertTrue(my instanceof WoDeFragment);
        tap(h, R.id.menu_home_my_item);
        assertSame(my, tab(h));
        WebView web = myWeb(h);
        String page = url(web);
        follow(web, base() + "/app/bindingphone");
        // The first back press walks the web history and shows no toast, the second shows the exit
        // warning and keeps the activity, and the third exits with status 0.
        back(h);
        assertEquals(page, web.getUrl());
        assertNull(toast());
        back(h);
        assertEquals(h.getString(R.string.exitwarron), toast());
        assertFalse(h.isFinishing());
        expectExit(() -> back(h));
        assertTrue(h.isFinishing());
    }

    @Test
    public void myPageTargetAndBrowser() {
        HomeActivity h = home("user-token-9");
        tap(h, R.id.menu_home_my_item);
        // The my tab first loads myinfo without a target. The center tap then reloads it with
        // target=1 for this user.
        assertEquals(base() + "/app/myinfo", url(myWeb(h)));
        tap(h, R.id.menu_home_center_control_item);
        await("the my page with its target", () -> url(myWeb(h)).endsWith("?target=1"));
        BrowserActivity b = launch(BrowserActivity.class,
                new Intent(h, BrowserActivity.class).putExtra("PAGE_URL", base() + "/app/myinfo"));
        WebView web = b.findViewById(R.id.browserWebview);
        assertEquals(base() + "/app/myinfo", url(web));
        assertTrue(shadowOf(web).getJavascriptInterface("jsb") instanceof JsbHelper);
        // The browser's back button finishes the activity.
        tap(b, R.id.browserBack);
        assertTrue(b.isFinishing());
    }
}
