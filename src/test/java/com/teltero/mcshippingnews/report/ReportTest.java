/*
 * Drives the report list and the report image pager through Robolectric against the test server:
 * first-page loading, loading older reports, pull-to-refresh, opening a row, the failure and
 * reload paths, and the pager's pages and dot indicator. Each test starts an activity with the
 * base class's start, then runs the queued background work with settle or by idling the main
 * looper before it asserts, so the assertions see finished loads. The ids on show are read
 * straight from the adapter's model list by ids(RecyclerView) and compared with the expected ids.
 */
package com.teltero.mcshippingnews.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltero.mcshippingnews.AppTestBase;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.AnalysisReport;
import com.teltero.mcshippingnews.modelhelper.AnalysisReportHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReportTest extends AppTestBase {

    @Test
    public void listRefreshMoreAndRowOpensImages() throws Exception {
        // Dropping report 12 from the test data before the screen starts makes 11 the newest
        // report, so the first page is expected to begin at 11. Report 12 can then show up only
        // after the server data is reset.
        data().reports.removeIf(r -> r.id == 12);
        ReportActivity activity = start(ReportActivity.class, null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        assertEquals(ids(11, 2), ids(list));
        // Runs the main-looper work due within the next second, so the first row's view holder
        // exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("航运市场分析周报 第11期", text(row, R.id.title));
        assertEquals("2017年第11期", text(row, R.id.termNum));
        assertEquals("2017-03-13", text(row, R.id.issueDate));
        // A row click is expected to open the image pager and pass the whole report, serialized
        // under "model", rather than just its id.
        row.performClick();
        AnalysisReport report = (AnalysisReport) nextStarted(activity, ReportImgPagerActivity.class)
                .getSerializableExtra("model");
        assertEquals(11, report.id);

        // Each pass scrolls far past the end to set off a load of older reports and then runs it.
        // Because only the two passes happen, the final assertion also shows that the second,
        // empty load added no rows.
        for (int i = 0; i < 2; i++) { // the second finds nothing older
            list.scrollBy(0, 100000);
            settle();
        }
        assertEquals(ids(11, 1), ids(list));
        // Resetting the server data brings report 12 back, so only the refresh below can make it
        // appear.
        server.reset();
        list.scrollBy(0, -100000);
        // The list is first scrolled back to the top, and then the swipe layout is pulled to
        // refresh.
        pull((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout));
        assertEquals(ids(12, 1), ids(list));
    }

    @Test
    public void failedLoadShowsEmptyPadAndReloadWorks() throws Exception {
        useDeadServer();
        ReportActivity activity = start(ReportActivity.class, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_pad).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.swipeRefreshLayout).getVisibility());
        useServer();
        activity.findViewById(R.id.reloadIcon).performClick();
        // This is checked before settle, so the click must show the loading pad at once, before
        // any request has run.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_pad).getVisibility());
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_pad).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipeRefreshLayout).getVisibility());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        assertEquals(ids(12, 3), ids(list));

        // A failed load-more and a failed refresh must leave the loaded page exactly as it was, as
        // the next assertion checks.
        failLoadMoreAndRefresh(list);
        assertEquals(ids(12, 3), ids(list));
        // The retry is set off by scrolling up and then back down to the end. Once it has settled,
        // the older reports are expected down to id 1.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        settle();
        assertEquals(ids(12, 1), ids(list));
    }

    @Test
    public void pagerShowsOnePagePerImageWithDots() throws Exception {
        ReportImgPagerActivity activity = open(11);
        assertEquals("航运市场分析周报 第11期", activity.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.viewPagerCountDots);
        // Report 11 is expected to have three images, so it gets three pages and three dots.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
        // The selection string is "100" on the first page and "001" after moving to the third
        // page.
        assertEquals("100", selection(dots));
        pager.setCurrentItem(2);
        assertEquals("001", selection(dots));

        activity = open(1);
        // A report with one image gets one page, and the dot row is hidden rather than showing a
        // single dot.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.container)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.viewPagerCountDots).getVisibility());

        Bundle extras = new Bundle();
        extras.putSerializable("model", AnalysisReportHelper.getModelById(11));
        useDeadServer(); // a failed image list says so
        start(ReportImgPagerActivity.class, extras);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Starts the pager with the report fetched by id, under the same "model" extra that a list row
     * click sends.
     */
    private ReportImgPagerActivity open(int id) throws Exception {
        Bundle extras = new Bundle();
        extras.putSerializable("model", AnalysisReportHelper.getModelById(id));
        return start(ReportImgPagerActivity.class, extras);
    }

    /**
     * Builds one character per dot child: '1' where the ImageView's drawable was created from the
     * selected-dot resource, '0' otherwise. For example, three dots with the middle one selected
     * give "010".
     */
    private static String selection(LinearLayout dots) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < dots.getChildCount(); i++) {
            int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            marks.append(res == R.drawable.report_selecteditem_dot ? '1' : '0');
        }
        return marks.toString();
    }

    /**
     * Reads the adapter's mModelList field directly, so the result covers every loaded model and
     * not only the rows that are laid out.
     */
    private static List<Integer> ids(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        for (AnalysisReport r : ((ReportRecyclerViewAdapter) list.getAdapter()).mModelList) {
            ids.add(r.id);
        }
        return ids;
    }
}
