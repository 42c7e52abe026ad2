/*
 * Exercises the news home screen under Robolectric against the stub server: the update dialog,
 * banner, index panel and news list, refreshes and paging, a failed first load, and menu and tab
 * navigation. Seed rows are changed through data() and picked up by the next pull, and
 * server.reset() restores them. The private helpers read rows through the adapter's list or by
 * scrolling a position into view. assertNews relies on the news ids being consecutive, so a run
 * from newest down to oldest pins both the count and the order.
 */
package com.teltero.mcshippingnews.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltero.mcshippingnews.AdvDetailActivity;
import com.teltero.mcshippingnews.AdvShowActivity;
import com.teltero.mcshippingnews.AppTestBase;
import com.teltero.mcshippingnews.ModelDetailActivity;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.SearchActivity;
import com.teltero.mcshippingnews.column.ColumnViewPagerActivity;
import com.teltero.mcshippingnews.model.AdvInfo;
import com.teltero.mcshippingnews.model.News;
import com.teltero.mcshippingnews.model.ScrollInfo;
import com.teltero.mcshippingnews.report.ReportActivity;
import com.teltero.mcshippingnews.user.MeOfflineActivity;
import com.teltero.mcshippingnews.user.MeOnlineActivity;
import com.teltero.mcshippingnews.video.VideoViewPagerActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NewsHomeTest extends AppTestBase {

    private static RecyclerView list(Activity home) {
        return (RecyclerView) home.findViewById(R.id.list);
    }

    private static NewsListRecyclerViewAdapter adapter(Activity home) {
        return (NewsListRecyclerViewAdapter) list(home).getAdapter();
    }

    /** The row at an adapter position, scrolled into view. */
    private static View row(Activity home, int position) {
        // scrollToPosition only requests a layout; idling the main looper runs it, so the holder
        // exists when it is looked up.
        list(home).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list(home).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int color(View parent, int id) {
        // Returns the colour now applied, which tells rising, falling and unchanged values apart.
        return ((TextView) parent.findViewById(id)).getCurrentTextColor();
    }

    /** The news rows held are newest..oldest, one each, in order. */
    private static void assertNews(Activity home, int newest, int oldest) {
        // For example, 7774 down to 7765 means exactly ten entries, 7774, 7773 and so on in that
        // order; any entry other than news would break the run.
        List<News> rows = adapter(home).mNewsList;
        assertEquals(newest - oldest + 1, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(newest - i, rows.get(i).id);
        }
    }

    private static View visibleView(Activity activity, int id, int visibility) {
        View v = activity.findViewById(id);
        assertEquals(visibility, v.getVisibility());
        return v;
    }

    @Test
    public void homeShowsBannerPanelsNewsAndTheUpdateDialog() throws Exception {
        // The update dialog is up right after start, with its message taken from the server.
        NewsListActivity home = start(NewsListActivity.class, null);
        assertEquals("1. 新增视频栏目\n2. 修复已知问题",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("上海港集装箱吞吐量再创新高", text(row(home, 0), R.id.title));
        View info = row(home, 1);
        assertEquals("2017-03-22", text(info, R.id.date));
        // The move and percentage follow from the previous day: 1163 after 1148 gives 15.0, and
        // 15/1148 is about 1.31%.
        assertEquals("1163", text(info, R.id.val));
        assertEquals("15.0", text(info, R.id.move));
        assertEquals("1.31%", text(info, R.id.per));
        assertEquals("2017-03-22", text(info, R.id.bunkerDate));
        assertEquals("47.80", text(info, R.id.bunkerWtiVal));
        assertEquals("51.20", text(info, R.id.bunkerBrentVal));
        Resources res = home.getResources();
        int up = res.getColor(R.color.colorMoveUp), down = res.getColor(R.color.colorMoveDown);
        int equal = res.getColor(R.color.colorMoveEquals);
        // With the seed data every value has risen, so all five show the rising colour.
        for (int id : new int[] {R.id.val, R.id.move, R.id.per, R.id.bunkerWtiVal, R.id.bunkerBrentVal}) {
            assertEquals(up, color(info, id));
        }
        View news = row(home, 2);
        assertEquals("长江航运物流持续升温", text(news, R.id.title));
        assertEquals("2017-03-25 08:00", text(news, R.id.date));
        assertEquals("阅读数 268", text(news, R.id.readTotal));
        assertNews(home, 7774, 7765);

        // a fall under 1 % and no change, refreshed into the same panel (seed rows are oldest first)
        data().bdi.get(1).bdi = 1250;
        data().bdi.get(2).bdi = 1242;
        data().bunker.get(2).wti = 47f;
        data().bunker.get(2).brent = 50.9f;
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipeRefreshLayout);
        pull(swipe);
        info = row(home, 1);
        assertEquals("-8.0", text(info, R.id.move));
        assertEquals("-0.64%", text(info, R.id.per));
        for (int id : new int[] {R.id.val, R.id.move, R.id.per, R.id.bunkerWtiVal}) {
            assertEquals(down, color(info, id));
        }
        assertEquals(equal, color(info, R.id.bunkerBrentVal));
        // BDI back at 1250 means no change, so the percentage takes the equal colour; WTI 47.3 is
        // expected equal and Brent 50 falling.
        data().bdi.get(2).bdi = 1250;
        data().bunker.get(2).wti = 47.3f;
        data().bunker.get(2).brent = 50f;
        pull(swipe);
        info = row(home, 1);
        assertEquals(equal, color(info, R.id.per));
        assertEquals(equal, color(info, R.id.bunkerWtiVal));
        assertEquals(down, color(info, R.id.bunkerBrentVal));
        data().bdi.subList(1, data().bdi.size()).clear(); // one BDI entry: the panel waits, the news show
        pull(swipe);
        // With only one BDI entry, row 1 still shows and the news list is intact.
        assertEquals(View.VISIBLE, row(home, 1).getVisibility());
        assertNews(home, 7774, 7765);
    }

    @Test
    public void refreshAddsOnlyNewerNewsOnTopAndScrollingToTheEndAppendsOlderOnes() throws Exception {
        // Without 7773 and 7774, the first load ends at 7772. After the reset, a pull puts exactly
        // those two on top.
        data().news.removeIf(n -> n.id > 7772);
        NewsListActivity home = start(NewsListActivity.class, null);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipeRefreshLayout);
        pull(swipe);
        assertNews(home, 7772, 7763); // nothing is newer, and the first page is not added again
        server.reset();
        pull(swipe);
        // The spinner is off once the refresh is done.
        assertFalse(swipe.isRefreshing());
        assertNews(home, 7774, 7763);
        assertEquals("长江航运物流持续升温", text(row(home, 2), R.id.title));

        RecyclerView rv = list(home);
        // Reaching the end starts the load of older news. The small back-and-forth while it runs
        // must not start a second load, since exactly ten more, 7762 to 7753, are expected.
        rv.scrollBy(0, 100000);
        rv.scrollBy(0, -10);
        rv.scrollBy(0, 10); // still at the end while the first request runs
        settle();
        assertNews(home, 7774, 7753);

        // A failed load-more and refresh leave the rows as they were.
        failLoadMoreAndRefresh(rv);
        assertNews(home, 7774, 7753);
        // Moving off the end and back asks for the next page, which holds only the remaining
        // three, 7752 to 7750.
        rv.scrollBy(0, -10);
        rv.scrollBy(0, 100000);
        settle();
        assertNews(home, 7774, 7750);
        rv.scrollBy(0, -10);
        rv.scrollBy(0, 100000);
        settle();
        assertNews(home, 7774, 7750); // nothing older is left
        // Position 26 is the last row: two header rows plus 25 news from 7774 down to 7750, so it
        // shows 7750.
        assertEquals("波罗的海干散货指数连续三日上涨", text(row(home, 26), R.id.title));
    }

    @Test
    public void aFailedFirstLoadShowsTheEmptyPadWhoseIconLoadsAgain() {
        useDeadServer();
        NewsListActivity home = start(NewsListActivity.class, null);
        // After the failure only the empty pad shows; neither the list nor the loading pad does.
        visibleView(home, R.id.swipeRefreshLayout, View.GONE);
        visibleView(home, R.id.loading_pad, View.GONE);
        View reload = visibleView(home, R.id.empty_pad, View.VISIBLE).findViewById(R.id.reloadIcon);

        useServer();
        reload.performClick();
        visibleView(home, R.id.empty_pad, View.GONE);
        // The loading pad takes the empty pad's place as soon as the icon is tapped.
        visibleView(home, R.id.loading_pad, View.VISIBLE);
        settle();
        visibleView(home, R.id.loading_pad, View.GONE);
        visibleView(home, R.id.swipeRefreshLayout, View.VISIBLE);
        assertNews(home, 7774, 7765);
        // Paging works after the reload too: one scroll adds 7764 to 7755.
        list(home).scrollBy(0, 100000);
        settle();
        assertNews(home, 7774, 7755);
    }

    @Test
    public void menuOpensHistoryAndSearchAndAnAdPassedInOpensOnTop() {
        NewsListActivity home = start(NewsListActivity.class, null);
        assertNull(shadowOf(home).getNextStartedActivity());
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // performIdentifierAction runs the item's handler as a tap would and returns true when it
        // is handled; history opens the ad screen with showFlag 2.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.icon_history, 0));
        assertEquals(2, nextStarted(home, AdvShowActivity.class).getIntExtra("showFlag", 0));
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.icon_search, 0));
        nextStarted(home, SearchActivity.class);

        // An AdvInfo passed under the key model makes the home open its detail screen straight
        // away, while the news still load.
        AdvInfo ad = new AdvInfo();
        ad.id = 4;
        ad.title = "船员招聘信息";
        Bundle extras = new Bundle();
        extras.putSerializable("model", ad);
        home = start(NewsListActivity.class, extras);
        assertEquals("船员招聘信息",
                ((AdvInfo) nextStarted(home, AdvDetailActivity.class).getSerializableExtra("model")).title);
        assertNews(home, 7774, 7765);
    }

    @Test
    public void bannerPagesOpenTheirNewsAndPanelsOpenTheirPages() throws Exception {
        NewsListActivity home = start(NewsListActivity.class, null);
        View banner = row(home, 0);
        NestedSmartViewPager pager = (NestedSmartViewPager) banner.findViewById(R.id.pager);
        // Page 0 is news 7769, and a page tap opens the detail screen with modelType 1 and the
        // news under the key news.
        pager.getChildAt(0).performClick();
        Intent in = nextStarted(home, ModelDetailActivity.class);
        assertEquals(1, in.getIntExtra("modelType", 0));
        assertEquals(7769, ((News) in.getSerializableExtra("news")).id);
        // Switching pages without smooth scrolling, then idling the looper, updates the shared
        // title to page 1's news.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("长江航运物流持续升温", text(banner, R.id.title));
        pager.getChildAt(1).performClick();
        assertEquals(7774, ((News) nextStarted(home, ModelDetailActivity.class).getSerializableExtra("news")).id);

        ScrollInfo fourth = new ScrollInfo(); // a refresh brings one more banner page, and its dot
        fourth.scrollFlag = 4;
        fourth.title = "航运指数周报";
        // The extra scroll entry only reaches the banner through the refresh that follows.
        data().scroll.add(fourth);
        pull((SwipeRefreshLayout) home.findViewById(R.id.swipeRefreshLayout));
        banner = row(home, 0);
        pager = (NestedSmartViewPager) banner.findViewById(R.id.pager);
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("航运指数周报", text(banner, R.id.title));
        assertEquals(4, ((ViewGroup) banner.findViewById(R.id.viewPagerCountDots)).getChildCount());
        // Reads ViewPager's private listener list. If each rebinding added a listener instead of
        // replacing the last one, the count would be above 1 after the refresh.
        Field listeners = ViewPager.class.getDeclaredField("mOnPageChangeListeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(pager)).size()); // each bind replaces the last one's

        View info = row(home, 1);
        // The three panels map by index to the BDI, oil and weather screens, all
        // BdiWebViewActivity types, whose web view loads a page named after the panel.
        int[] panels = {R.id.bdiView, R.id.oilView, R.id.weatherView};
        List<Class<? extends BdiWebViewActivity>> screens =
                Arrays.asList(BdiWebViewActivity.class, OilWebViewActivity.class, WeatherActivity.class);
        String[] pages = {"bdi", "oil", "weather"};
        for (int i = 0; i < 3; i++) {
            info.findViewById(panels[i]).performClick();
            // Building the screen from the captured intent shows that the intent alone carries
            // what the screen needs to load its page.
            BdiWebViewActivity page = Robolectric.buildActivity(screens.get(i),
                    nextStarted(home, screens.get(i))).setup().get();
            assertEquals("http://www.shipnews.example/m/" + pages[i] + ".jsp",
                    shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void tabBarMarksTheNewsTabAndOpensTheOthers() throws Exception {
        NewsListActivity home = start(NewsListActivity.class, null);
        // Tabs, labels and target screens line up by index. Index 0 is the news tab this screen
        // already is, so tapping it starts nothing.
        int[] tabs = {R.id.newsTab, R.id.videoTab, R.id.reportTab, R.id.columnTab, R.id.meTab};
        String[] labels = {"新闻", "视频", "报告", "专栏", "我的"};
        List<Class<?>> screens = Arrays.asList(null, VideoViewPagerActivity.class, ReportActivity.class,
                ColumnViewPagerActivity.class, MeOfflineActivity.class);
        int marked = home.getResources().getColor(R.color.colorPrimary);
        for (int i = 0; i < 5; i++) {
            ViewGroup tab = (ViewGroup) home.findViewById(tabs[i]);
            assertEquals(labels[i], ((TextView) tab.getChildAt(1)).getText().toString());
            for (int j = 0; j < 2; j++) { // icon and label
                // Only tab 0's icon and label carry the primary colour; the label doubles as the
                // assertion message.
                assertEquals(labels[i], i == 0, ((TextView) tab.getChildAt(j)).getCurrentTextColor() == marked);
            }
            tab.performClick();
            Intent in = shadowOf(home).getNextStartedActivity();
            if (i == 0) {
                assertNull(in);
            } else {
                assertEquals(screens.get(i).getName(), in.getComponent().getClassName());
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings a screen that is already open to the front
                // instead of stacking a new one.
                assertTrue((in.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
            }
        }
        // Once logged in, the me tab leads to the online screen instead of the offline one.
        login("13800000004", "li123456");
        home.findViewById(R.id.meTab).performClick();
        nextStarted(home, MeOnlineActivity.class);

        // The same tab bar on the me screen marks its own tab and leads back to the news list.
        MeOfflineActivity me = start(MeOfflineActivity.class, null);
        assertEquals(marked, ((TextView) ((ViewGroup) me.findViewById(R.id.meTab)).getChildAt(1)).getCurrentTextColor());
        me.findViewById(R.id.newsTab).performClick();
        nextStarted(me, NewsListActivity.class);
    }
}
