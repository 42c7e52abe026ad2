/*
 * Drives the launcher, the splash and the ad history screens under Robolectric against the stub
 * server that AppTestBase uses, and checks which activity each screen starts next and with what
 * extras. The launcher test replays a stored login for each loginWay. It expects a splash with
 * showFlag 1 whatever the login result. The splash tests advance the paused main looper by hand
 * around AdvShowActivity.SHOW_DELAY to tell a tap, the timed move on and a failed load apart. The
 * history test opens three detail screens from the listed rows and checks how each link type is
 * shown.
 */
package com.teltero.mcshippingnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltero.mcshippingnews.model.AdvInfo;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.news.NewsListActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAndAdsTest extends AppTestBase {

    /**
     * Builds the one extra AdvShowActivity reads here: the tests pass 1 for the splash cover and 2
     * for the history list.
     */
    private static Bundle showFlag(int flag) {
        Bundle b = new Bundle();
        b.putInt("showFlag", flag);
        return b;
    }

    /**
     * Moves the paused main looper forward by the given milliseconds and fires any delayed posts
     * that fall due within that time, so a test can stop just before or exactly at a delay.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each row presets the settings store the way an earlier login would have left it, then starts
     * the launcher. The last two rows expect no user, one for a wrong password and one for
     * loginWay 0, and the splash must still open for them.
     */
    @Test
    public void launcherLogsInAgainWithTheStoredWayThenOpensTheSplash() throws Exception {
        // loginWay, id key, id, second key, its value, expected user id (0: none)
        String[][] ways = {
                {"1", "mobile", "13800000004", "password", "li123456", "4"},
                {"2", "weiboId", "weibo-6", "nickname", "微博老友", "6"},
                {"3", "unionid", "union-x1", "nickname", "微信新友", "7"},
                {"4", "qqOpenid", "qq-x1", "nickname", "QQ新友", "8"},
                {"1", "mobile", "13800000004", "password", "wrong", "0"},
                {"0", "mobile", "13800000004", "password", "li123456", "0"}};
        AgentApplication app = AgentApplication.getInstance();
        for (String[] w : ways) {
            // Resets the user and login way on the application singleton, so a user from the
            // previous row cannot satisfy this row's assertions.
            app.setUserInfo(null);
            app.setLoginWay(0);
            // commit writes synchronously, so the launcher reads this row's values when it starts;
            // clear drops keys left by the previous row.
            app.getSharedPreferences("settings", 0).edit().clear().putInt("loginWay", Integer.parseInt(w[0]))
                    .putString(w[1], w[2]).putString(w[3], w[4]).commit();
            LauncherActivity launcher = start(LauncherActivity.class, null);
            UserInfo user = app.getUserInfo();
            if (w[5].equals("0")) {
                assertNull(user);
            } else {
                assertEquals(Integer.parseInt(w[5]), user.id);
                // Reads the public field named by the row's id key through reflection, e.g. mobile
                // or qqOpenid, so one assertion covers every login way.
                assertEquals(w[2], UserInfo.class.getField(w[1]).get(user));
                assertEquals(Integer.parseInt(w[0]), app.getLoginWay());
                if (w[3].equals("nickname")) {
                    assertEquals(w[4], user.nickname);
                }
            }
            // The launcher always hands over to the splash with showFlag 1 and must then be
            // finishing.
            assertEquals(1, nextStarted(launcher, AdvShowActivity.class).getIntExtra("showFlag", 0));
            assertTrue(launcher.isFinishing());
        }
    }

    /**
     * A tap on the cover image must pass its AdvInfo to the news list under the key model, and the
     * splash's timer must not start a second screen afterwards.
     */
    @Test
    public void splashShowsTheCoverAdAndATapOpensTheNewsWithIt() {
        AdvShowActivity splash = start(AdvShowActivity.class, showFlag(1));
        View img = splash.findViewById(R.id.img);
        assertEquals(View.VISIBLE, img.getVisibility());
        // Nothing may start before either the delay runs out or a tap.
        assertNull(shadowOf(splash).getNextStartedActivity());

        img.performClick();
        AdvInfo ad = (AdvInfo) nextStarted(splash, NewsListActivity.class).getSerializableExtra("model");
        assertEquals(1, ad.id);
        assertTrue(splash.isFinishing());
        // After the tap, running the looper past the full delay must start no further news list.
        idleFor(AdvShowActivity.SHOW_DELAY);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashMovesOnByItselfAfterTheDelayAndAtOnceWhenTheLoadFails() {
        AdvShowActivity splash = start(AdvShowActivity.class, showFlag(1));
        // One millisecond short of SHOW_DELAY nothing has started. The next millisecond brings a
        // news list with no extras, unlike the tap path.
        idleFor(AdvShowActivity.SHOW_DELAY - 1);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(1);
        assertNull(nextStarted(splash, NewsListActivity.class).getExtras());
        assertTrue(splash.isFinishing());

        // With the server unreachable, the news list opens at once, before any looper time is run.
        useDeadServer();
        AdvShowActivity failed = start(AdvShowActivity.class, showFlag(1));
        assertNull(nextStarted(failed, NewsListActivity.class).getExtras());
        assertTrue(failed.isFinishing());
    }

    /**
     * With showFlag 2 the screen shows the list instead of the cover and moves on by itself at no
     * time. Rows 0 to 2 carry ads 1, 2 and 3, whose detail screens show inline markup, a web page
     * and an outside view.
     */
    @Test
    public void historyListsTheAdsAndEachRowOpensItsDetailByLinkType() {
        AdvShowActivity history = start(AdvShowActivity.class, showFlag(2));
        RecyclerView list = (RecyclerView) history.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(4, list.getAdapter().getItemCount());
        idleFor(AdvShowActivity.SHOW_DELAY);
        assertNull(shadowOf(history).getNextStartedActivity());

        // Checking row 1 by its title pins the order in which the adapter lays out the rows.
        assertEquals("航运博览会", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        Intent[] details = new Intent[3];
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).performClick();
            details[i] = nextStarted(history, AdvDetailActivity.class);
            assertEquals(i + 1, ((AdvInfo) details[i].getSerializableExtra("model")).id);
        }

        // Each detail screen is built from the captured intent, so it sees exactly the extras its
        // row sent.
        AdvDetailActivity content = Robolectric.buildActivity(AdvDetailActivity.class, details[0]).setup().get();
        WebView web = (WebView) content.findViewById(R.id.webView);
        // Ad 1's content is markup loaded as data with a base URL, not fetched from an address.
        assertEquals("<p>新版上线，欢迎体验。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        AdvDetailActivity page = Robolectric.buildActivity(AdvDetailActivity.class, details[1]).setup().get();
        web = (WebView) page.findViewById(R.id.webView);
        assertEquals("http://www.shipnews.example/m/expo.html", shadowOf(web).getLastLoadedUrl());

        // Ad 3's link goes to another app through ACTION_VIEW, and the detail screen closes
        // itself.
        AdvDetailActivity app = Robolectric.buildActivity(AdvDetailActivity.class, details[2]).setup().get();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.shippingnews.example/download/app.html", view.getDataString());
        assertTrue(app.isFinishing());
    }
}
