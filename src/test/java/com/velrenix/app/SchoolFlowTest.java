/*
 * Robolectric tests for the school flow: the school tab of HomeActivity, the city picker, school
 * details with its share popup, and the map page that hands a route to an installed map app. Each
 * test signs in with a token and places the device's GPS fix in Beijing, then drives the views
 * through the helpers below. The helpers build on AppTestCase's launch, await and nextStarted, and
 * on its test server, whose seed JSON some tests edit to change later replies. Helpers like settle
 * wait a fixed time so a test can assert that something did not happen.
 */
package com.velrenix.app;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.velrenix.app.activity.CityListActivity;
import com.velrenix.app.activity.TencentMapActivity;
import com.velrenix.app.utils.LocationUtils;
import com.velrenix.app.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SchoolFlowTest extends AppTestCase {
    /**
     * The expected school names for the Beijing list, in order and joined by commas, as rows()
     * produces them.
     */
    private static final String BEIJING = "北京朝阳音乐学校,北京海淀钢琴学校";
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    /**
     * Runs before each test so each starts signed in and with a known GPS fix.
     */
    @Before
    public void signedIn() throws Exception {
        SharedPreferencesUtil.setToken("user-token-9");
        // LocationUtils keeps a static sInstance; clearing it through reflection makes the next
        // use build a fresh instance that reads this test's location manager, not one left over
        // from an earlier test.
        Field f = LocationUtils.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        // Enables the GPS provider and gives it a last-known fix at 39.9042, 116.4074, the
        // fromcoord the Tencent route link later carries.
        LocationManager lm = app.getSystemService(LocationManager.class);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.9042);
        l.setLongitude(116.4074);
        // Stamps the fix with the current time rather than leaving it unset.
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /**
     * Opens HomeActivity and switches to the school tab; granted=false leaves location ungranted
     * so a test can check the permission request.
     */
    private RecyclerView schoolTab(boolean granted) {
        if (granted) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        home = launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        home.findViewById(R.id.menu_home_school_item).performClick();
        // The tab's list is looked up only after it exists, since the tab's views appear after the
        // click and not at once.
        await("school tab", () -> home.findViewById(R.id.school_search_recyclerView) != null);
        return home.findViewById(R.id.school_search_recyclerView);
    }

    /**
     * Joins one text per visible row with commas; textId 0 means the row itself is the TextView,
     * as in the city list. Two rows "A" and "B" give "A,B", and an empty list gives "".
     */
    private static String rows(RecyclerView list, int textId) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            sb.append(i > 0 ? "," : "").append(((TextView) (textId == 0 ? row : row.findViewById(textId))).getText());
        }
        return sb.toString();
    }

    /**
     * Polls until the joined rows match exactly, so partial or reordered lists keep waiting.
     */
    private static void awaitRows(RecyclerView list, int textId, String expected) {
        await("rows " + expected, () -> rows(list, textId).equals(expected));
    }

    private static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits about 500 ms of wall time, used before asserting that nothing changed.
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 500;
        await("a while", () -> System.currentTimeMillis() > end);
    }

    /**
     * Sends down, a move at the midpoint and up over 100 ms at x=10. touch(v, 300, 100) drags
     * upward through y=200; equal y0 and y1 give a tap in place.
     */
    private static void touch(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y1, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns only once the school name has text, which shows the details reply has been bound.
     */
    private SchoolDetailsActivity details(Intent intent) {
        SchoolDetailsActivity d = launch(SchoolDetailsActivity.class, intent);
        await("details", () -> text(d, R.id.tv_school_name).length() > 0);
        return d;
    }

    private SchoolDetailsActivity details(String id) {
        return details(new Intent(app, SchoolDetailsActivity.class).putExtra("school_id", id));
    }

    /**
     * Registers each given package as installed before the click, so the map page sees them when
     * it builds its app choices. Installs stay in place for later calls in the same test.
     */
    private TencentMapActivity map(SchoolDetailsActivity d, String... installed) {
        for (String p : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        d.findViewById(R.id.rl_school_address).performClick();
        // Clicking the address only starts an intent, so the map activity is launched from it
        // here.
        return launch(TencentMapActivity.class, nextStarted(d));
    }

    private static void routeLink(Activity map) {
        WebView web = map.findViewById(R.id.mapview);
        // Hands the WebView client a qqmap route URL as if the page had navigated to it, which
        // triggers the app-choice popup or the no-app toast.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qqmap://map/routeplan?type=drive&tocoord=39.9087,116.4605");
    }

    /**
     * Asserts the latest popup is showing, so even a call that ignores the result checks that the
     * popup opened.
     */
    private View popup() {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    /**
     * Package and data of the next started intent, separated by a space, so one string states both
     * the target app and the route.
     */
    private static String navigation(Activity map) {
        Intent nav = shadowOf(map).getNextStartedActivity();
        return nav.getPackage() + " " + nav.getDataString();
    }

    @Test
    public void schoolListShowsTheIpCityAndOpensASchool() {
        RecyclerView list = schoolTab(true);
        awaitRows(list, R.id.school_name, BEIJING);
        // The city label shows the name derived from the location, with no city picked.
        assertEquals("北京市", text(home, R.id.school_city));
        assertEquals("4.6km,11.8km", rows(list, R.id.school_distance));
        assertEquals("010-80000001,010-80000002", rows(list, R.id.school_phone));
        // Row index 1 is the second school, so the details intent carries school_id "2".
        list.getChildAt(1).performClick();
        Intent next = nextStarted(home);
        assertEquals(SchoolDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("school_id"));
    }

    @Test
    public void locationIsAskedForFirstAndTheListLoadsOnceGranted() {
        RecyclerView list = schoolTab(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Both fine and coarse location are requested together.
        assertEquals(2, asked.requestedPermissions.length);
        // Without a grant nothing should load, checked after a wait.
        settle();
        assertEquals(0, list.getChildCount());
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The grant is fed to the activity directly, because the shadow does not deliver a
        // permission result by itself.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        awaitRows(list, R.id.school_name, BEIJING);
        assertEquals("4.6km,11.8km", rows(list, R.id.school_distance));
    }

    @Test
    public void loadMoreFetchesUntilAnEmptyPageThenStops() {
        RecyclerView list = schoolTab(true);
        awaitRows(list, R.id.school_name, BEIJING);
        View refresh = home.findViewById(R.id.school_search_refreshlayout);
        // An upward drag on the refresh layout asks for the next page; the end-of-data toast shows
        // that it came back empty.
        touch(refresh, 300, 100);
        awaitToast("已经加载全部!");
        // The toast count is taken so the second drag can be shown to fetch nothing and show no
        // toast.
        int toasts = ShadowToast.shownToastCount();
        touch(refresh, 300, 100);
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(BEIJING, rows(list, R.id.school_name));
        ((SearchView) home.findViewById(R.id.school_search_edit)).setQuery("海淀", true);
        awaitRows(list, R.id.school_name, "北京海淀钢琴学校");
        touch(refresh, 300, 100);
        // A new search resets the end-of-data state, so loading more works again and ends in the
        // same toast.
        await("load-more after a new search", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("已经加载全部!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keywordSearchRestartsAtPageOneAndClearingReloads() {
        RecyclerView list = schoolTab(true);
        awaitRows(list, R.id.school_name, BEIJING);
        SearchView search = home.findViewById(R.id.school_search_edit);
        search.setQuery("海淀", true);
        awaitRows(list, R.id.school_name, "北京海淀钢琴学校");
        // While this test holds the monitor of server.api, the list must first clear to no rows.
        // The 朝阳 row is awaited only after the block releases it.
        synchronized (server.api) {
            search.setQuery("朝阳", true);
            awaitRows(list, R.id.school_name, "");
        }
        awaitRows(list, R.id.school_name, "北京朝阳音乐学校");
        // An empty query with submit=false still reloads the full Beijing list.
        search.setQuery("", false);
        awaitRows(list, R.id.school_name, BEIJING);
        // A keyword with no match gives the no-content toast and an empty list, not the previous
        // rows.
        search.setQuery("小提琴", true);
        awaitToast("没有搜索内容!");
        awaitRows(list, R.id.school_name, "");
    }

    @Test
    public void pickedCityReloadsTheListAndTheCurrentCityAgainDoesNot() {
        RecyclerView list = schoolTab(true);
        awaitRows(list, R.id.school_name, BEIJING);
        home.findViewById(R.id.ll_school_city).performClick();
        Intent open = nextStarted(home);
        assertEquals(CityListActivity.class.getName(), open.getComponent().getClassName());
        CityListActivity cities = launch(CityListActivity.class, open);
        RecyclerView cityList = cities.findViewById(R.id.city_search_recyclerView);
        await("cities", () -> cityList.getChildCount() > 0);
        ((SearchView) cities.findViewById(R.id.city_search_edit)).setQuery("上", true);
        // The filtered city list has a letter header row then the city, so index 1 is 上海市.
        awaitRows(cityList, 0, "S,上海市");
        cityList.getChildAt(1).performClick();
        assertTrue(cities.isFinishing());
        // The picker's result is delivered back to HomeActivity by hand, as an activity result
        // from the finished picker.
        shadowOf(home).receiveResult(open, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        awaitRows(list, R.id.school_name, "上海徐汇声乐学校,上海浦东合唱学校");
        assertEquals("上海市", text(home, R.id.school_city));
        // Removing a seed school means a fresh fetch could reply differently, so the unchanged
        // rows after delivering the same city again show that it did not reload.
        server.api.seed.getAsJsonArray("schools").remove(3);
        shadowOf(home).receiveResult(open, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        settle();
        assertEquals("上海徐汇声乐学校,上海浦东合唱学校", rows(list, R.id.school_name));
    }

    @Test
    public void schoolListShowsTheServersMessageOnAnError() {
        // The "expired" token makes the school request fail, and the tab shows the message from
        // the reply.
        SharedPreferencesUtil.setToken("expired");
        schoolTab(true);
        awaitToast("登录已过期，请重新登录");
    }

    @Test
    public void cityListGroupsByLetterScrollsToTheTouchedLetterAndSearches() {
        CityListActivity cities = launch(CityListActivity.class, new Intent(app, CityListActivity.class));
        RecyclerView list = cities.findViewById(R.id.city_search_recyclerView);
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        await("cities", () -> list.getChildCount() > 0);
        // The first visible rows mix letter headers and cities. G sits at position 5, after B,
        // 北京市, C, 成都市 and 重庆市.
        assertEquals("B,北京市,C,成都市,重庆市,G,广州市,H", rows(list, 0));
        assertEquals(20, list.getAdapter().getItemCount());
        View bar = cities.findViewById(R.id.letter_side_bar);
        TextView mask = cities.findViewById(R.id.tv_letter_mask);
        // The side bar is split into 26 equal letter slots; 6.5 slots is the middle of the
        // seventh, G.
        float letter = bar.getHeight() / 26f;
        touch(bar, letter * 6.5f, letter * 6.5f);
        await("G on top", () -> lm.findFirstVisibleItemPosition() == 5);
        assertEquals("G", mask.getText().toString());
        // Slot 0.5 is A, which has no group here, so the list keeps G at position 5.
        touch(bar, letter * 0.5f, letter * 0.5f);
        settle();
        assertEquals(5, lm.findFirstVisibleItemPosition());
        // Slot 23.5 is X. With 20 items the list can only scroll until position 19 is the last one
        // visible.
        touch(bar, letter * 23.5f, letter * 23.5f);
        await("X on top, as far as the list's end allows", () -> lm.findLastVisibleItemPosition() == 19);
        touch(bar, letter * 1.5f, letter * 1.5f);
        await("B on top", () -> lm.findFirstVisibleItemPosition() == 0);
        // The letter mask hides again once the touch ends.
        assertEquals(View.GONE, mask.getVisibility());
        SearchView search = cities.findViewById(R.id.city_search_edit);
        search.setQuery("上", true);
        awaitRows(list, 0, "S,上海市");
        search.setQuery("拉萨", true);
        awaitToast("没有搜索内容!");
    }

    @Test
    public void cityListShowsTheNetworkErrorOnAnUnreadableReply() throws Exception {
        MockWebServer mock = new MockWebServer();
        mock.enqueue(new MockResponse().setBody("<html>busy</html>"));
        mock.start();
        // Points the velrenix.server property at the mock, whose only queued reply is HTML instead
        // of JSON, so the city request fails to parse.
        System.setProperty("velrenix.server", "http://127.0.0.1:" + mock.getPort());
        launch(CityListActivity.class, new Intent(app, CityListActivity.class));
        awaitToast(app.getString(R.string.net_error));
        mock.shutdown();
    }

    @Test
    public void schoolDetailsShowTheSchoolOpenTheShareAndTheMap() {
        SchoolDetailsActivity d = details("1");
        assertEquals("北京朝阳音乐学校", text(d, R.id.tv_school_name));
        assertEquals("北京市朝阳区建国路1号", text(d, R.id.tv_school_address));
        assertEquals("010-80000001", text(d, R.id.tv_school_phone));
        // The hours text keeps the four spaces between the morning and afternoon ranges.
        assertEquals("上午09:00-12:00    下午14:00-18:00", text(d, R.id.tv_school_clock));
        // mImageWrap holds one child per school image, two for school 1.
        assertEquals(2, ((LinearLayout) d.findViewById(R.id.mImageWrap)).getChildCount());
        d.findViewById(R.id.zhibo_fenxiang_img_lin).performClick();
        popup().findViewById(R.id.wx_share_duihua_bnt);
        // The window is dimmed to alpha 0.5 while the share popup shows.
        assertEquals(0.5f, d.getWindow().getAttributes().alpha, 0);
        d.findViewById(R.id.rl_school_address).performClick();
        Intent next = nextStarted(d);
        assertEquals(TencentMapActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void shareButtonsAndAnExpiredLogin() {
        SchoolDetailsActivity d = details("2");
        d.findViewById(R.id.zhibo_fenxiang_img_lin).performClick();
        popup().findViewById(R.id.wx_share_duihua_bnt).performClick();
        awaitToast("未安装微信");
        // Tapping the WeChat button without WeChat installed shows a toast and dismisses the
        // popup, restoring alpha 1.
        assertEquals(1f, d.getWindow().getAttributes().alpha, 0);
        d.findViewById(R.id.zhibo_fenxiang_img_lin).performClick();
        popup().findViewById(R.id.wx_share_lianjie_bnt).performClick();
        awaitToast("已经复制到粘贴板");
        String copied = app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        // indexOf(':', 5) skips the colon of "http:" at index 4 and finds the one before the port,
        // so the check starts right after it: port, path, then the encoded school name.
        assertTrue(copied, copied.startsWith(server.getPort() + "/app/schoolshare?schoolname=%E5%8C%97", copied.indexOf(':', 5) + 1));
        assertTrue(copied, copied.endsWith("&schoolid=2&from=singlemessage"));
        SharedPreferencesUtil.setToken("expired");
        // With an expired token, details start StartLogin and finish instead of showing a school.
        SchoolDetailsActivity expired = launch(SchoolDetailsActivity.class, new Intent(app, SchoolDetailsActivity.class).putExtra("school_id", "1"));
        assertEquals(StartLogin.class.getName(), nextStarted(expired).getComponent().getClassName());
        assertTrue(expired.isFinishing());
    }

    @Test
    public void aSchoolWithoutCoverOrAddressCanBeShared() {
        // Index 2 of the seed schools is school "3"; its cover and address become JSON null.
        JsonObject school = server.api.seed.getAsJsonArray("schools").get(2).getAsJsonObject();
        school.add("cover_img_url", JsonNull.INSTANCE);
        school.add("address", JsonNull.INSTANCE);
        SchoolDetailsActivity d = details("3");
        d.findViewById(R.id.zhibo_fenxiang_img_lin).performClick();
        popup().findViewById(R.id.wx_share_duihua_bnt);
        assertEquals(0.5f, d.getWindow().getAttributes().alpha, 0);
    }

    @Test
    public void mapPageShowsTheSchoolAndARouteLinkOpensTheChosenMapApp() {
        RecyclerView list = schoolTab(true);
        awaitRows(list, R.id.school_name, BEIJING);
        list.getChildAt(0).performClick();
        // Clicks the first school, opens its details from that intent, then the map page with only
        // Tencent Maps installed.
        TencentMapActivity map = map(details(nextStarted(home)), "com.tencent.map");
        WebView web = map.findViewById(R.id.mapview);
        assertEquals("https://3gimg.qq.com/lightmap/v1/marker/?marker=coord:39.9087,116.4605;title:北京朝阳音乐学校;"
                + "addr:北京市朝阳区建国路1号&key=YOUR_TENCENT_MAP_KEY&referer=myapp", shadowOf(web).getLastLoadedUrl());
        routeLink(map);
        View pop = popup();
        // Only installed apps appear in the popup, so the Baidu and Amap entries are hidden.
        assertEquals(View.GONE, pop.findViewById(R.id.ll_baidu_map).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.ll_gaode_map).getVisibility());
        pop.findViewById(R.id.ll_tencent_map).performClick();
        // The route starts from the device fix and ends at the school's coordinates, with the
        // app's package as referer.
        assertEquals("com.tencent.map qqmap://map/routeplan?type=drive&from=&fromcoord=39.9042,116.4074&to="
                + "%E5%8C%97%E4%BA%AC%E6%9C%9D%E9%98%B3%E9%9F%B3%E4%B9%90%E5%AD%A6%E6%A0%A1&tocoord=39.9087,116.4605"
                + "&referer=com.velrenix.app", navigation(map));
        // Choosing an app dismisses the popup and restores alpha 1.
        assertEquals(1f, map.getWindow().getAttributes().alpha, 0);
    }

    @Test
    public void installedMapMaskChoosesTheEntriesAndNoMapAppGivesAToast() {
        SchoolDetailsActivity d = details("1");
        // With no map apps installed, the route link gives a toast instead of a popup.
        routeLink(map(d));
        awaitToast("您尚未安装地图应用");
        TencentMapActivity map = map(d, "com.baidu.BaiduMap", "com.autonavi.minimap");
        routeLink(map);
        assertEquals(View.GONE, popup().findViewById(R.id.ll_tencent_map).getVisibility());
        popup().findViewById(R.id.ll_baidu_map).performClick();
        // Baidu and Amap links carry 0.0,0.0 as the origin here, unlike the Tencent link, which
        // carries the device fix.
        assertTrue(navigation(map).startsWith("com.baidu.BaiduMap baidumap://map/direction?origin=name:|latlng:0.0,0.0"
                + "&destination=name:%E5%8C%97"));
        routeLink(map);
        popup().findViewById(R.id.ll_gaode_map).performClick();
        assertTrue(navigation(map).startsWith("com.autonavi.minimap amapuri://route/plan/?sourceApplication=com.velrenix.app"
                + "&slat=0.0&slon=0.0&sname=&dlat=39.9087&dlon=116.4605"));
    }
}
