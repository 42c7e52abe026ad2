/*
 * Drives the video section through Robolectric against a server replacement whose data each test
 * can edit through data() and restore through server.reset(). Each test starts an activity with
 * start and runs settle after actions that load pages. It then checks views, shown toasts and
 * dialogs, and the intents the activity started, read one by one with nextStarted. The row and ids
 * helpers read a list's bound row views and the model ids its adapter holds.
 */
package com.teltero.mcshippingnews.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.VideoView;

import com.teltero.mcshippingnews.AppTestBase;
import com.teltero.mcshippingnews.CommentAddActivity;
import com.teltero.mcshippingnews.CommentListActivity;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.SearchActivity;
import com.teltero.mcshippingnews.model.VideoInfo;
import com.teltero.mcshippingnews.modelhelper.VideoInfoHelper;
import com.teltero.mcshippingnews.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VideoTest extends AppTestBase {

    @Test
    public void tabsListRefreshMoreAndRowActions() throws Exception {
        // Drops the videos above id 222 from the served data, so row 0 is video 222. The refresh
        // further down finds 225 again only because server.reset() restores the seed data first.
        data().videos.removeIf(v -> v.id > 222);
        VideoViewPagerActivity activity = start(VideoViewPagerActivity.class, null);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("最新视频", tabs.getTabAt(0).getText());
        assertEquals("航运动态", tabs.getTabAt(1).getText());
        assertEquals("人物访谈", tabs.getTabAt(3).getText());
        RecyclerView list = list(activity, 0);
        assertEquals(ids(222, 213), ids(list));
        assertEquals(ids(215, 211), ids(list(activity, 1)));

        View row = row(list, 0);
        assertEquals("船长讲述远洋生活", text(row, R.id.title));
        assertEquals("3:45", text(row, R.id.duration));
        assertEquals("110", text(row, R.id.playTimes));
        assertEquals("2", text(row, R.id.commentCount));

        // The comment icon opens the comment list for model type 3, the type CommonUtil labels as
        // video, with the row's own id.
        row.findViewById(R.id.commentIcon).performClick();
        Bundle extras = nextStarted(activity, CommentListActivity.class).getExtras();
        assertEquals(3, extras.getInt("modelType"));
        assertEquals(222, extras.getInt("modelId"));
        // No one is signed in yet, so the write-comment button leads to sign-in; after the login
        // below, the same button opens the comment form instead.
        row.findViewById(R.id.goComment).performClick();
        nextStarted(activity, LoginActivity.class);
        row.findViewById(R.id.shareIcon).performClick();
        // Picks the first entry of the share dialog, which is WEIXIN here; the toast reports the
        // success of that share.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
        // The play frame opens PlayerActivity, passing the row's VideoInfo as the serializable
        // "model" extra.
        row.findViewById(R.id.playFrame).performClick();
        assertEquals(222, ((VideoInfo) nextStarted(activity, PlayerActivity.class).getSerializableExtra("model")).id);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.icon_search, 0);
        nextStarted(activity, SearchActivity.class);

        for (int i = 0; i < 2; i++) { // the second finds nothing older
            // Each large scroll reaches the end of the list, which asks for older rows; settle
            // lets that load finish before the next scroll.
            list.scrollBy(0, 100000);
            settle();
        }
        assertEquals(ids(222, 211), ids(list));
        // Restores the seed data, so videos newer than 222 exist again and the pull-to-refresh
        // brings 225 to the top.
        server.reset();
        list.scrollBy(0, -100000);
        // The SwipeRefreshLayout is the list's parent, so pulling it refreshes this list.
        pull((SwipeRefreshLayout) list.getParent());
        assertEquals(ids(225, 211), ids(list));

        login("13800000004", "li123456"); // the same list now opens the comment form
        row(list, 0).findViewById(R.id.goComment).performClick();
        extras = nextStarted(activity, CommentAddActivity.class).getExtras();
        assertEquals(3, extras.getInt("modelType"));
        assertEquals(225, extras.getInt("modelId"));
    }

    @Test
    public void failedLoadShowsEmptyPadAndReloadWorks() throws Exception {
        useDeadServer();
        VideoViewPagerActivity activity = start(VideoViewPagerActivity.class, null);
        // With the server unreachable only one tab is built, and the empty pad takes the place of
        // the refresh layout.
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_pad).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.swipeRefreshLayout).getVisibility());
        // Points back at the working server before reload; the loading pad shows until settle lets
        // the request finish.
        useServer();
        activity.findViewById(R.id.reloadIcon).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_pad).getVisibility());
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_pad).getVisibility());
        RecyclerView list = list(activity, 0);
        assertEquals(ids(225, 216), ids(list));

        // A failed load-more and a failed refresh must leave the rows already shown as they were.
        failLoadMoreAndRefresh(list);
        assertEquals(ids(225, 216), ids(list));
        // Scrolling up and then down again reaches the end anew, and this time the older page
        // loads.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        settle();
        assertEquals(ids(225, 211), ids(list));
    }

    @Test
    public void playerPlaysTheVideoAndCountsThePlay() throws Exception {
        Bundle extras = new Bundle();
        extras.putSerializable("model", VideoInfoHelper.getModelById(212));
        PlayerActivity player = start(PlayerActivity.class, extras);
        VideoView video = (VideoView) player.findViewById(R.id.videoView);
        // The player sets the video URI on the VideoView and starts playback without a tap.
        assertEquals("http://203.0.113.10/resource/video/212.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        assertEquals("散货码头装卸作业", player.getSupportActionBar().getTitle());
        // Re-reads video 212, so the play counted when the player opened shows in the stored
        // record.
        assertEquals(11, VideoInfoHelper.getModelById(212).playTimes);

        // Without a "model" extra the player finishes at once.
        assertTrue(start(PlayerActivity.class, null).isFinishing());
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so this
     * only reaches rows currently laid out.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the ids from the adapter's mModelList rather than from views, so rows scrolled off
     * screen still count, in list order.
     */
    private static List<Integer> ids(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        for (VideoInfo v : ((VideoMainRecyclerViewAdapter) list.getAdapter()).mModelList) {
            ids.add(v.id);
        }
        return ids;
    }
}
