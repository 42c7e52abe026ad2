package com.teltero.mcshippingnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.modelhelper.UserInfoHelper;
import com.teltero.mcshippingnews.network.OKHttpAPIClient;
import com.teltero.mcshippingnews.stubserver.StubServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against the server replacement, freshly seeded for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;
    protected PausedExecutorService executor;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        server.reset();
        useServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    protected static void useServer() {
        System.setProperty(OKHttpAPIClient.SERVER_PROPERTY, server.baseUrl());
    }

    /** Points the helpers at a closed port, so every request fails. */
    protected static void useDeadServer() {
        System.setProperty(OKHttpAPIClient.SERVER_PROPERTY, "http://127.0.0.1:1");
    }

    /** The server replacement's live data, to drop or change rows before a load. */
    protected static StubServer.Data data() throws Exception {
        Field field = StubServer.class.getDeclaredField("d");
        field.setAccessible(true);
        return (StubServer.Data) field.get(server);
    }

    /** Drags the list down with a finger, ends the spinner's slide in (no drawing here runs it), settles. */
    protected void pull(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, layout.getWidth() / 2f, 10 + i * 80, 0));
        }
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getAnimation() != null) {
                end.invoke(layout.getChildAt(i));
            }
        }
        settle();
    }

    /**
     * With the server down, a pull while a load-more runs starts nothing and stops its spinner, and
     * the failed load-more and the failed refresh after it each say so.
     */
    protected void failLoadMoreAndRefresh(RecyclerView list) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        int shown = ShadowToast.shownToastCount();
        useDeadServer();
        list.scrollBy(0, 100000);
        list.scrollBy(0, -100000);
        pull(layout);
        assertFalse(layout.isRefreshing());
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        pull(layout);
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        useServer();
    }

    /** Runs queued AsyncTasks and main-looper work until both are idle. */
    protected void settle() {
        for (int i = 0; i < 50; i++) {
            int ran = executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            if (ran == 0 && !executor.hasQueuedTasks()) {
                return;
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Bundle extras) {
        Intent intent = new Intent(Robolectric.setupActivity(Activity.class), type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The activity that {@code from} started last, checked against the expected class. */
    protected static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("nothing started from " + from, intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds and sets up the activity an intent names, then settles. */
    protected <T extends Activity> T follow(Intent intent, Class<T> type) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The list of a pager tab's fragment. */
    protected static RecyclerView list(FragmentActivity activity, int page) {
        return (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + page).getView().findViewById(R.id.list);
    }

    /** Ids from {@code from} down to {@code to}, newest first as the lists show them. */
    protected static List<Integer> ids(int from, int to) {
        List<Integer> ids = new ArrayList<>();
        for (int id = from; id >= to; id--) {
            ids.add(id);
        }
        return ids;
    }

    /** Logs a seeded user in through the helper, as LauncherActivity does. */
    protected static UserInfo login(String mobile, String password) throws Exception {
        UserInfo user = UserInfoHelper.loginByMobile(mobile, password);
        AgentApplication.getInstance().setUserInfo(user);
        AgentApplication.getInstance().setLoginWay(1);
        return user;
    }
}
