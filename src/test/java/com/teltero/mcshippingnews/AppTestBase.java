package com.teltero.mcshippingnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.modelhelper.UserInfoHelper;
import com.teltero.mcshippingnews.stubserver.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
        System.setProperty("mcshippingnews.server", server.baseUrl());
    }

    /** Points the helpers at a closed port, so every request fails. */
    protected static void useDeadServer() {
        System.setProperty("mcshippingnews.server", "http://127.0.0.1:1");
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

    /** Logs a seeded user in through the helper, as LauncherActivity does. */
    protected static UserInfo login(String mobile, String password) throws Exception {
        UserInfo user = UserInfoHelper.loginByMobile(mobile, password);
        AgentApplication.getInstance().setUserInfo(user);
        AgentApplication.getInstance().setLoginWay(1);
        return user;
    }
}
