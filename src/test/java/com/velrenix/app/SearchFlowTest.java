/*
 * Drives the search screen through its own views. A query is typed into the SearchView's inner
 * text box and submitted as the keyboard's search action. The tests then read which sections are
 * visible, the result list and the row of history tags. Each open() launches a fresh activity, so
 * reopening after a submit shows what the history store kept. signIn stores a token before every
 * test.
 */
package com.velrenix.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrenix.app.activity.SerchActivity;
import com.velrenix.app.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchFlowTest extends AppTestCase {
    private SerchActivity search;
    private TextView box;

    @Before
    public void signIn() {
        SharedPreferencesUtil.setToken("user-token-9");
    }

    private void open() {
        search = launch(SerchActivity.class, new Intent());
        SearchView view = search.findViewById(R.id.search_edit);
        // The text box inside a SearchView has no app id, so it is looked up by its framework
        // resource name.
        box = view.findViewById(view.getResources().getIdentifier("android:id/search_src_text", null, null));
    }

    private void type(String query) {
        box.setText(query);
    }

    private void submit(String query) {
        type(query);
        // Fires the same editor action as the keyboard's search key, so the SearchView handles it
        // as a submit rather than as a text change.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private View view(int id) {
        return search.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private ViewGroup historyTags() {
        return view(R.id.history_layout).findViewById(R.id.tag_flow_layout);
    }

    private List<String> history() {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < historyTags().getChildCount(); i++)
            tags.add(((TextView) historyTags().getChildAt(i)).getText().toString());
        return tags;
    }

    /**
     * Checks the title as well as the visible section, because results of an earlier query can
     * still be on screen; "钢琴(3)" is the query followed by its result count.
     */
    private void awaitResults(String title) {
        await("results " + title, () -> shown(R.id.search_result)
                && title.equals(((TextView) view(R.id.result_title_view)).getText().toString()));
    }

    @Test
    public void queryIsStoredAndShowsResultsThatOpenTheirClass() {
        open();
        assertEquals(Arrays.asList(), history());
        submit("钢琴");
        awaitResults("钢琴(3)");
        assertTrue(!shown(R.id.search_record) && !shown(R.id.search_default));
        RecyclerView results = (RecyclerView) view(R.id.result_list);
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals("钢琴进阶直播课", ((TextView) results.getChildAt(0).findViewById(R.id.search_live_title)).getText());
        // A row click starts class details with that row's webcast id, which is read back from the
        // recorded start.
        results.getChildAt(0).performClick();
        Intent details = nextStarted(search);
        assertEquals(ClassDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("5", details.getStringExtra("webcast_id"));

        view(R.id.serch_cancel).performClick();
        assertTrue(search.isFinishing());
        open();
        assertTrue(shown(R.id.search_record));
        assertEquals(Arrays.asList("钢琴"), history());
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void pagingGoesOutInAsciiDigitsWhateverTheLanguage() {
        // Confirms that this locale makes default formatting give Arabic-Indic digits, so the
        // search below runs under that formatting.
        assertEquals("١", String.format("%d", 1));
        open();
        submit("钢琴");
        awaitResults("钢琴(3)");
    }

    @Test
    public void historyKeepsEachQueryOnceTagsSearchAndDeleteClearsTheStore() {
        open();
        submit("钢琴");
        submit("声乐");
        // Repeating a query adds no second tag and does not move the first one, so the order stays
        // that of first use.
        submit("钢琴");
        await("two tags", () -> history().equals(Arrays.asList("钢琴", "声乐")));
        open();
        assertEquals(Arrays.asList("钢琴", "声乐"), history());

        historyTags().getChildAt(1).performClick();
        awaitResults("声乐(1)");
        // Clearing the box hides the results and brings back the history section.
        type("");
        assertTrue(shown(R.id.search_record) && !shown(R.id.search_result));

        view(R.id.history_layout).findViewById(R.id.tag_del_icon).performClick();
        await("the cleared history", () -> history().isEmpty());
        // With no tags the whole history section is hidden; reopening then shows that the store
        // itself is empty.
        assertTrue(!shown(R.id.search_record));
        open();
        assertEquals(Arrays.asList(), history());
    }

    @Test
    public void emptyQueryIsIgnoredAndAQueryWithoutResultsShowsTheEmptyState() {
        open();
        submit("");
        // A blank query and an all-spaces query both store nothing and search nothing.
        submit("  ");
        assertTrue(history().isEmpty() && shown(R.id.search_record) && !shown(R.id.search_result));

        submit("钢琴");
        awaitResults("钢琴(3)");
        submit("钢琴小提琴");
        // A query with no matches shows the empty state in place of the result list.
        await("the empty state", () -> shown(R.id.search_default));
        assertTrue(!shown(R.id.search_result));
        type("");
        assertTrue(shown(R.id.search_record) && !shown(R.id.search_default));
    }
}
