/*
 * Exercises the search screen: a query submitted through the SearchView, a result list that mixes
 * news, columns and videos, and the search history. The history is kept as the "historySet" string
 * set in the "settings" shared preferences, which the tests seed and read back directly. Rows are
 * found by position or by title after laying each RecyclerView out tall enough to bind all of
 * them.
 */
package com.teltero.mcshippingnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.teltero.mcshippingnews.model.AuthorColumn;
import com.teltero.mcshippingnews.model.News;
import com.teltero.mcshippingnews.model.VideoInfo;
import com.teltero.mcshippingnews.video.PlayerActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

    @Test
    public void resultsOpenTheirDetailOrThePlayer() {
        SearchActivity a = start(SearchActivity.class, null);
        RecyclerView his = (RecyclerView) a.findViewById(R.id.his_list);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.list);
        // With no stored history, the history list shows one placeholder row.
        assertEquals("暂无搜索历史记录", text(row(his, 0), R.id.title));
        SearchView searchView = (SearchView) a.findViewById(R.id.searchView);
        // Submitting hides the history and shows the result list in its place.
        searchView.setQuery("港口", true);
        settle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, his.getVisibility());
        // Each row shows a title, a type label and the date without its time.
        assertEquals(5, list.getAdapter().getItemCount());
        assertRow(row(list, 0), "厦门港推进绿色港口建设", "新闻", "2017-03-21");
        assertRow(row(list, 1), "港口经理谈效率", "视频", "2017-03-13");
        assertRow(row(list, 3), "港口城市故事", "专栏", "2017-02-18");
        // The submitted query is saved to the stored history.
        assertEquals(new HashSet<>(Arrays.asList("港口")), history());

        // News and column rows open the detail at once, with their model serialized in the intent.
        row(list, 0).performClick();
        Intent detail = nextStarted(a, ModelDetailActivity.class);
        assertEquals(1, detail.getIntExtra("modelType", 0));
        assertEquals(7770, ((News) detail.getSerializableExtra("news")).id);
        row(list, 3).performClick();
        detail = nextStarted(a, ModelDetailActivity.class);
        assertEquals(2, detail.getIntExtra("modelType", 0));
        assertEquals(109, ((AuthorColumn) detail.getSerializableExtra("column")).id);
        // A video row opens nothing until settle runs, because it first fetches the video and then
        // passes the fetched model to the player.
        row(list, 1).performClick();
        settle();
        VideoInfo video = (VideoInfo) nextStarted(a, PlayerActivity.class).getSerializableExtra("model");
        assertEquals(223, video.id);
        assertEquals("http://203.0.113.10/resource/video/223.mp4", video.contentUrl);
        useDeadServer(); // a failed video fetch starts no player and says so
        row(list, 1).performClick();
        settle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());

        // Clearing the query without submitting switches back to the history list, which now holds
        // the query.
        searchView.setQuery("", false);
        assertEquals(View.VISIBLE, his.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("港口", text(row(his, 0), R.id.title));
        row(his, 0).findViewById(R.id.removeIcon).performClick(); // the placeholder searches nothing
        // With its only entry removed, row 0 is the placeholder again, and clicking it shows no
        // results.
        row(his, 0).performClick();
        assertEquals(View.GONE, list.getVisibility());

        searchView.setQuery("港口", true); // the server is down: the loader goes and it says so
        settle();
        // The loading pad is hidden again after a failed search.
        assertEquals(View.GONE, a.findViewById(R.id.loading_pad).getVisibility());
        assertEquals("搜索失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historySearchesAgainIsRemovableAndHoldsAtMostSix() {
        Set<String> six = new HashSet<>(Arrays.asList("上海", "港口", "船", "油", "集装箱", "航线"));
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putStringSet("historySet", six).commit();
        SearchActivity a = start(SearchActivity.class, null);
        RecyclerView his = (RecyclerView) a.findViewById(R.id.his_list);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.list);
        assertEquals(6, his.getAdapter().getItemCount());

        // A history row fills the query and runs the search. The entry is already stored, so the
        // set is unchanged.
        row(his, position(his, "上海")).performClick();
        settle();
        assertEquals("上海", ((SearchView) a.findViewById(R.id.searchView)).getQuery().toString());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(six, history());

        // Removing an entry shrinks both the shown list and the stored set.
        row(his, position(his, "港口")).findViewById(R.id.removeIcon).performClick();
        assertEquals(5, his.getAdapter().getItemCount());
        assertEquals(-1, position(his, "港口"));
        assertFalse(history().contains("港口"));

        SearchView searchView = (SearchView) a.findViewById(R.id.searchView);
        // The first query refills the history to six, and every later one keeps it at six while
        // the new query is stored.
        for (String query : new String[] {"北极", "长江", "渤海"}) { // the last two each evict one
            searchView.setQuery(query, true);
            settle();
            assertEquals(6, his.getAdapter().getItemCount());
            assertEquals(6, history().size());
            assertTrue(history().contains(query));
        }
    }

    /**
     * Returns null if nothing has ever been stored.
     */
    private static Set<String> history() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0)
                .getStringSet("historySet", null);
    }

    /**
     * Returns -1 when no row has the title. It relies on row, so the list is laid out again for
     * every position checked.
     */
    private static int position(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (title.equals(text(row(rv, i), R.id.title))) {
                return i;
            }
        }
        return -1;
    }

    private static void assertRow(View row, String title, String type, String date) {
        assertEquals(title, text(row, R.id.title));
        assertEquals(type, text(row, R.id.modelType));
        assertEquals(date, text(row, R.id.modelDate));
    }

    /** The row at a position, after laying the list out tall enough to hold it. */
    private static View row(RecyclerView rv, int position) {
        // The same exact 480 by 10000 px layout as in DetailAndCommentsTest, so every loaded row
        // has a bound holder; a position outside the adapter would return null here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 10000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
