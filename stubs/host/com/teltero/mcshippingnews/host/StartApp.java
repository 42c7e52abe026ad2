/*
 * The host's part of the start: Robolectric stands in for the device. It brings up the server
 * replacement, launches LauncherActivity, follows the activities it starts to the news home and
 * prints what each screen shows. Run it with the README's start command.
 */
package com.teltero.mcshippingnews.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltero.mcshippingnews.LauncherActivity;
import com.teltero.mcshippingnews.network.OKHttpAPIClient;
import com.teltero.mcshippingnews.news.NewsListActivity;
import com.teltero.mcshippingnews.stubserver.StubServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // tall enough to show the first news rows
public class StartApp {
    private final PausedExecutorService executor = new PausedExecutorService();

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty(OKHttpAPIClient.SERVER_PROPERTY, server.baseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ShadowPausedAsyncTask.overrideExecutor(executor);
        System.out.println("server replacement at " + server.baseUrl());

        Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        while (screen != null) {
            settle();
            print(screen);
            if (screen instanceof NewsListActivity) {
                break;
            }
            // Under Robolectric, startActivity only records the intent and launches nothing,
            // unlike a device; the loop reads it back here and builds the next screen itself
            // below, with its component class loaded by name.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                // the splash ad moves on by itself after a short wait
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                next = shadowOf(screen).getNextStartedActivity();
            }
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        server.stop();
    }

    private void settle() {
        for (int i = 0; i < 50; i++) {
            int ran = executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            if (ran == 0 && !executor.hasQueuedTasks()) {
                return;
            }
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
