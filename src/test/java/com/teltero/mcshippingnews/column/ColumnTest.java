/*
 * Checks the column pager's two tabs against the stub server. The column tab covers its rows,
 * loading older rows on scroll and refreshing on pull; the author tab covers its list and the tap
 * through to a profile. Seed rows are edited through data() before the activity starts, so the
 * first load already reflects the edits; server.reset() restores the seed between steps. The
 * second test starts with a dead server to show both pages' empty pads, then reloads each page
 * from its icon.
 */
package com.teltero.mcshippingnews.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltero.mcshippingnews.AppTestBase;
import com.teltero.mcshippingnews.ModelDetailActivity;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.AuthorColumn;
import com.teltero.mcshippingnews.user.ProfileActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ColumnTest extends AppTestBase {

    @Test
    public void columnAndAuthorTabs() throws Exception {
        // With column 112 gone, 111 is the newest column, and column 110 sits at adapter position
        // 1, where its empty image URL selects the holder without an image.
        data().columns.removeIf(c -> c.id == 112);
        data().columns.get(9).imgUrl = ""; // column 110
        ColumnViewPagerActivity activity = start(ColumnViewPagerActivity.class, null);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals("专栏", tabs.getTabAt(0).getText());
        assertEquals("作者", tabs.getTabAt(1).getText());
        RecyclerView list = list(activity, 0);
        // The first page ends at column 102.
        assertEquals(ids(111, 102), ids(list));
        View row = row(list, 0);
        assertEquals("海员生活随笔", text(row, R.id.title));
        assertEquals("航运观察", text(row, R.id.nickname));
        assertEquals("2017-02-20", text(row, R.id.date));
        assertEquals("阅读数 30", text(row, R.id.readTotal));
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof ColumnListRecyclerViewAdapter.ViewHolderNoImg);
        assertEquals("上海国际航运中心建设", text(row(list, 1), R.id.title));
        row.performClick();
        Bundle extras = nextStarted(activity, ModelDetailActivity.class).getExtras();
        // A column row reaches the shared detail screen as modelType 2, with the column under the
        // key column.
        assertEquals(2, extras.getInt("modelType"));
        assertEquals(111, ((AuthorColumn) extras.getSerializable("column")).id);

        for (int i = 0; i < 2; i++) { // the second finds nothing older
            // Scrolling far past the end asks for older columns; settle lets that load finish
            // before the next scroll.
            list.scrollBy(0, 100000);
            settle();
        }
        assertEquals(ids(111, 101), ids(list));
        // After the reset column 112 exists again. Scrolling back to the top lets the pull refresh
        // run, and the expected 112 down to 101 shows the newer column going on top while the
        // older rows already loaded stay.
        server.reset();
        list.scrollBy(0, -100000);
        pull((SwipeRefreshLayout) list.getParent());
        assertEquals(ids(112, 101), ids(list));

        RecyclerView authors = list(activity, 1);
        assertEquals(3, authors.getAdapter().getItemCount());
        row = row(authors, 0);
        assertEquals("海运老张", text(row, R.id.nickname));
        assertEquals("资深干散货分析师", text(row, R.id.desc));
        assertEquals("专栏 4", text(row, R.id.columnCount));
        row.performClick();
        // The author row opens the profile for user id 1.
        assertEquals(1, nextStarted(activity, ProfileActivity.class).getIntExtra("userInfoId", 0));
        // Refreshing the authors keeps the count at 3, so rows are not appended a second time.
        pull((SwipeRefreshLayout) authors.getParent());
        assertEquals(3, authors.getAdapter().getItemCount());
    }

    @Test
    public void failedLoadsShowEmptyPadsAndReloadWorks() throws Exception {
        // Both pages' first loads fail, and the server is back before any reload is tapped.
        useDeadServer();
        ColumnViewPagerActivity activity = start(ColumnViewPagerActivity.class, null);
        useServer();
        for (int page = 0; page < 2; page++) {
            // The list's grandparent is the page root, which also holds the empty and loading
            // pads.
            View view = (View) list(activity, page).getParent().getParent();
            assertEquals(View.VISIBLE, view.findViewById(R.id.empty_pad).getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.swipeRefreshLayout).getVisibility());
            // The loading pad must show at once on the tap, before settle lets the request
            // complete.
            view.findViewById(R.id.reloadIcon).performClick();
            assertEquals(View.VISIBLE, view.findViewById(R.id.loading_pad).getVisibility());
            settle();
            assertEquals(View.GONE, view.findViewById(R.id.empty_pad).getVisibility());
            assertEquals(View.VISIBLE, view.findViewById(R.id.swipeRefreshLayout).getVisibility());
        }
        assertEquals(ids(112, 103), ids(list(activity, 0)));
        assertEquals(3, list(activity, 1).getAdapter().getItemCount());
        // After a failed load-more and refresh, the list must keep the rows it already had.
        failLoadMoreAndRefresh(list(activity, 0));
        assertEquals(ids(112, 103), ids(list(activity, 0)));
    }

    /**
     * Runs the main looper a second ahead so pending layout places the row;
     * findViewHolderForAdapterPosition returns null for a position that is not laid out.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the adapter's backing list directly, so rows that are not laid out are counted too.
     */
    private static List<Integer> ids(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        for (AuthorColumn c : ((ColumnListRecyclerViewAdapter) list.getAdapter()).mModelList) {
            ids.add(c.id);
        }
        return ids;
    }
}
