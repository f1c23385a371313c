/*
 * Drives the discover feed of HomeActivity against the backend. Each test stores a token, launches
 * the activity and reads the feed RecyclerView, then checks the banner, the search row and the
 * nested hot grids, along with the screens their taps start and the extras those intents carry.
 * openDiscover must run first because it fills the home and feed fields that the helpers and
 * assertions read. A seeded module list checks the grids while rows are recycled during scrolling,
 * and an expired token checks that the feed never gets an adapter.
 */
package com.velrenix.app;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.velrenix.app.activity.BrowserActivity;
import com.velrenix.app.activity.SerchActivity;
import com.velrenix.app.utils.SharedPreferencesUtil;
import com.youth.banner.Banner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DiscoverFeedTest extends AppTestCase {
    private HomeActivity home;
    private RecyclerView feed;

    /**
     * The token goes into preferences before launch, so the index request made while the activity
     * starts already carries it. The last test shows that an expired token leaves the feed without
     * an adapter.
     */
    private void openDiscover(String token) {
        SharedPreferencesUtil.setToken(token);
        home = launch(HomeActivity.class, new Intent());
        feed = home.findViewById(R.id.faxian_recview);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Compares class names rather than Class objects, because the intent only names its component.
     * A null value checks that the extra is absent, since getStringExtra returns null for a
     * missing key.
     */
    private void assertOpens(Class<?> screen, String extra, String value) {
        Intent next = nextStarted(home);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(extra));
    }

    @Test
    public void indexFillsBannerSearchAndHotGridWhoseTapsOpenTheirScreens() {
        openDiscover("user-token-9");
        // Waits until the feed has laid out its three rows before any view lookup; findViewById on
        // an empty feed would return null and the casts below would fail.
        await("the index", () -> feed.getChildCount() == 3);
        Banner banner = feed.findViewById(R.id.faxian_banner);
        assertEquals(4, banner.getRealCount());
        assertEquals("热门直播", text(feed, R.id.faxian_recview_title0));
        assertEquals("正在直播和即将开始的课程", text(feed, R.id.faxian_recview_title1));
        RecyclerView grid = feed.findViewById(R.id.faxian_recview_rec);
        assertEquals(9, grid.getAdapter().getItemCount());
        View second = grid.getChildAt(1);
        assertEquals("钢琴进阶直播课", text(second, R.id.faxian_recview_item_title));
        assertEquals("19.90", text(second, R.id.faxian_recview_item_title4));
        assertEquals("加密", text(grid.getChildAt(0), R.id.faxian_recview_item_title4));

        second.performClick();
        assertOpens(ClassDetailsActivity.class, "webcast_id", "5");
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0. The holders at the
        // current item and the one after it are the two banner pages that are tapped.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        int current = banner.getViewPager2().getCurrentItem();
        pages.findViewHolderForAdapterPosition(current).itemView.performClick();
        // The expected URL is built from the local server's port, so it matches whichever port the
        // backend was given for this run.
        assertOpens(BrowserActivity.class, "PAGE_URL", "http://127.0.0.1:" + server.getPort() + "/app/appguide");
        pages.findViewHolderForAdapterPosition(current + 1).itemView.performClick();
        assertOpens(ClassDetailsActivity.class, "webcast_id", "6");
        feed.findViewById(R.id.faxian_serch_linear).performClick();
        assertOpens(SerchActivity.class, "webcast_id", null);
    }

    @Test
    public void eachHotModuleShowsItsOwnItemsWithOneSpacingWhileScrolledWhateverModulesFollow() {
        // Seeds a module list of six entries, so the feed has enough rows to recycle while it
        // scrolls.
        server.api.seed.add("index_modules", JsonParser.parseString("[2, 2, 4, 2, 2, 3]"));
        openDiscover("user-token-9");
        await("the index", () -> feed.getChildCount() > 0);
        // Scrolls twenty steps of 300 px down, then twenty back up. After each step, every bound
        // grid must still have nine items and exactly one item decoration, so a recycled row that
        // kept another module's items or gained a second decoration fails here.
        for (int dy : new int[]{300, -300}) {
            for (int step = 0; step < 20; step++) {
                feed.scrollBy(0, dy);
                await("the main looper", () -> true);
                for (int i = 0; i < feed.getChildCount(); i++) {
                    RecyclerView grid = feed.getChildAt(i).findViewById(R.id.faxian_recview_rec);
                    if (grid == null) continue;
                    assertEquals(9, grid.getAdapter().getItemCount());
                    assertEquals(1, grid.getItemDecorationCount());
                }
            }
            // After scrolling down, the search row is no longer among the feed's children and the
            // lookup returns null. After scrolling back up it is attached again.
            assertEquals(dy > 0, feed.findViewById(R.id.faxian_serch_linear) != null);
        }
        ((RecyclerView) feed.findViewById(R.id.faxian_recview_rec)).getChildAt(1).performClick();
        assertOpens(ClassDetailsActivity.class, "webcast_id", "5");
    }

    @Test
    public void indexWithNonZeroCodeLeavesTheFeedEmpty() throws InterruptedException {
        openDiscover("expired-token");
        // Polls for 1.5 s instead of waiting on a condition, because the expected outcome is that
        // nothing happens: the adapter must stay null after every pass of the main looper.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            await("the main looper", () -> true);
            assertNull(feed.getAdapter());
            Thread.sleep(20);
        }
    }
}
