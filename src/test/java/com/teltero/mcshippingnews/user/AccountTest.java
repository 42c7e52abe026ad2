/*
 * Exercises mobile login, the three third-party logins and registration, including their
 * validation and failure paths, and checks what each flow leaves in the application's user state
 * and in the "settings" preferences. Several tests end with relaunch, which clears the in-memory
 * user and runs the launcher. Getting the same user back there shows that the stored preferences
 * alone are enough to log in again. A form that validation rejects is recognised by its EditText
 * errors together with executor.hasQueuedTasks() being false, meaning no request was queued. The
 * registration tests read the activity's private theCode and codeTimer fields by reflection to
 * finish and check the code step.
 */
package com.teltero.mcshippingnews.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltero.mcshippingnews.AdvShowActivity;
import com.teltero.mcshippingnews.AgentApplication;
import com.teltero.mcshippingnews.AppTestBase;
import com.teltero.mcshippingnews.LauncherActivity;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.UserInfo;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AccountTest extends AppTestBase {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Compares against String.valueOf of the error, so a field with no error yields "null" and
     * fails the assertion instead of throwing.
     */
    private static void assertError(Activity a, int fieldId, int stringId) {
        assertEquals(a.getString(stringId), String.valueOf(((EditText) a.findViewById(fieldId)).getError()));
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE, and the file name must match the one the login code
        // writes, or the preference assertions would read an empty file.
        return AgentApplication.getInstance().getSharedPreferences("settings", 0);
    }

    // starts the app again: who LauncherActivity logs in
    private UserInfo relaunch() {
        // Clearing the user first means any user present afterwards was set during this launch,
        // from what had been stored.
        AgentApplication.getInstance().setUserInfo(null);
        nextStarted(start(LauncherActivity.class, null), AdvShowActivity.class);
        return AgentApplication.getInstance().getUserInfo();
    }

    @Test
    public void offlineMeLeadsToMobileLoginWhichStoresWhatTheLauncherReads() {
        MeOfflineActivity offline = start(MeOfflineActivity.class, null);
        ViewGroup meTab = (ViewGroup) offline.findViewById(R.id.meTab);
        // The second child of the me tab is expected to use the primary colour, which marks the
        // tab as current on the offline screen.
        assertEquals(offline.getResources().getColor(R.color.colorPrimary), ((TextView) meTab.getChildAt(1)).getCurrentTextColor());
        offline.findViewById(R.id.regClicker).performClick();
        nextStarted(offline, RegActivity.class);
        offline.findViewById(R.id.loginClicker).performClick();

        // The login screen is built from the very intent the offline screen fired, so any extras
        // it carries reach the activity under test.
        LoginActivity login = follow(nextStarted(offline, LoginActivity.class), LoginActivity.class);
        type(login, R.id.mobile, "13800000004");
        type(login, R.id.password, "li123456");
        login.findViewById(R.id.loginBtn).performClick();
        settle();

        nextStarted(login, MeOnlineActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(4, AgentApplication.getInstance().getUserInfo().id);
        assertEquals(1, AgentApplication.getInstance().getLoginWay());
        // The whole preference map is compared, so any extra stored key, or a value of the wrong
        // type, fails the test.
        assertEquals(Map.of("loginWay", 1, "mobile", "13800000004", "password", "li123456", "nickname", "小李"),
                prefs().getAll());
        assertEquals(4, relaunch().id);
    }

    @Test
    public void loginChecksFieldsRejectsAWrongPasswordAndReturnsToTheCaller() {
        Bundle extras = new Bundle();
        // With fromFlag set to 1 the screen serves a caller. On success it is expected to return
        // RESULT_OK and finish without opening the me screen, as the last assertions check.
        extras.putInt("fromFlag", 1);
        LoginActivity login = start(LoginActivity.class, extras);
        login.findViewById(R.id.loginBtn).performClick();
        // An empty submit is expected to mark both fields at once, not just the first empty one.
        assertError(login, R.id.mobile, R.string.error_mobile_required);
        assertError(login, R.id.password, R.string.error_password_required);
        // A number starting with 12 and a three-letter password are expected to fail the format
        // checks before any request is made.
        type(login, R.id.mobile, "12800000004");
        type(login, R.id.password, "abc");
        login.findViewById(R.id.loginBtn).performClick();
        assertError(login, R.id.mobile, R.string.error_mobile_validated);
        assertError(login, R.id.password, R.string.error_password_invalid);
        assertFalse(executor.hasQueuedTasks());

        type(login, R.id.mobile, "13800000004");
        type(login, R.id.password, "wrong123");
        login.findViewById(R.id.loginBtn).performClick();
        settle();
        // A wrong password is reported on the password field; no user is set and the screen stays
        // open so the user can try again.
        assertError(login, R.id.password, R.string.error_incorrect_login);
        assertNull(AgentApplication.getInstance().getUserInfo());
        assertFalse(login.isFinishing());

        type(login, R.id.password, "li123456");
        login.findViewById(R.id.loginBtn).performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void weiboWechatAndQqLoginsStoreTheirIdAndLogInAgainAtStart() {
        // The four arrays are aligned by index: button, preference key, expected stored id and
        // expected nickname for each provider.
        int[] buttons = {R.id.weiboLogin, R.id.weixinLogin, R.id.qqLogin};
        String[] keys = {"weiboId", "unionid", "qqOpenid"};
        String[] ids = {"sina-uid", "union-weixin-openid", "qq-openid"};
        String[] nicknames = {"微博用户-sina-uid", "微信用户-weixin-openid", "QQ用户-qq-openid"};
        for (int i = 0; i < 3; i++) {
            LoginActivity login = start(LoginActivity.class, null);
            login.findViewById(buttons[i]).performClick();
            settle();
            nextStarted(login, MeOnlineActivity.class);
            UserInfo user = AgentApplication.getInstance().getUserInfo();
            assertEquals(nicknames[i], user.nickname);
            // The login way is i + 2, so Weibo is stored as 2, WeChat as 3 and QQ as 4; mobile
            // login uses 1.
            assertEquals(i + 2, prefs().getInt("loginWay", 0));
            // For WeChat the stored value is the union id, while the nickname carries the open id,
            // so the two are checked apart.
            assertEquals(ids[i], prefs().getString(keys[i], null));
            // The relaunch must log the same user in again from the stored provider id alone and
            // restore the same login way.
            assertEquals(user.id, relaunch().id);
            assertEquals(i + 2, AgentApplication.getInstance().getLoginWay());
        }
    }

    @Test
    public void registrationChecksTheCodeAndCreatesAnAccountThatLogsIn() {
        MeOfflineActivity offline = start(MeOfflineActivity.class, null);
        offline.findViewById(R.id.regClicker).performClick();
        RegActivity reg = follow(nextStarted(offline, RegActivity.class), RegActivity.class);
        type(reg, R.id.mobile, "13800000004");
        // Asking for a code for a number that already has an account is expected to fail with an
        // error on the mobile field and leave the button usable.
        reg.findViewById(R.id.getCodeBtn).performClick();
        settle();
        assertError(reg, R.id.mobile, R.string.error_mobile_exists);
        assertTrue(reg.findViewById(R.id.getCodeBtn).isEnabled());

        type(reg, R.id.mobile, "13900000009");
        reg.findViewById(R.id.getCodeBtn).performClick();
        settle();
        // The private code generated for the second number is read so the test can enter it; the
        // disabled button shows the countdown is running.
        String code = ReflectionHelpers.getField(reg, "theCode");
        assertFalse(reg.findViewById(R.id.getCodeBtn).isEnabled());

        type(reg, R.id.nickname, "新船员");
        type(reg, R.id.password, "abc123");
        // Picks a six-digit value that is certainly different from the real code, so the submit
        // must be rejected whatever code was generated.
        type(reg, R.id.validateCode, code.equals("000000") ? "111111" : "000000");
        reg.findViewById(R.id.submitBtn).performClick();
        // No settle is needed, so the code check happens on the device before any request.
        assertError(reg, R.id.validateCode, R.string.error_validate_code);
        type(reg, R.id.validateCode, code);
        // The correct code is now entered but the number is changed, which must be rejected. The
        // code is only valid with the number it was sent to.
        type(reg, R.id.mobile, "13900000008");
        reg.findViewById(R.id.submitBtn).performClick();
        assertError(reg, R.id.mobile, R.string.error_mobile_nomatch);
        assertFalse(executor.hasQueuedTasks());

        type(reg, R.id.mobile, "13900000009");
        reg.findViewById(R.id.submitBtn).performClick();
        settle();
        nextStarted(reg, MeOnlineActivity.class);
        UserInfo user = AgentApplication.getInstance().getUserInfo();
        assertEquals("新船员", user.nickname);
        assertEquals(user.id, relaunch().id); // logs in with the stored mobile and password
    }

    @Test
    public void failedCodeAndRegistrationRequestsSaySoAndTheCountdownStopsWithTheScreen() {
        // Built through a controller so the test can destroy the activity at the end and check
        // what destroy stops.
        ActivityController<RegActivity> controller = Robolectric.buildActivity(RegActivity.class).setup();
        RegActivity reg = controller.get();
        type(reg, R.id.mobile, "13900000009");
        useDeadServer();
        reg.findViewById(R.id.getCodeBtn).performClick();
        settle();
        // A failed code request must say so and re-enable the button, so no countdown starts after
        // a failure.
        assertEquals("获取验证码失败", ShadowToast.getTextOfLatestToast());
        assertTrue(reg.findViewById(R.id.getCodeBtn).isEnabled());

        useServer();
        reg.findViewById(R.id.getCodeBtn).performClick();
        settle();
        type(reg, R.id.nickname, "新船员");
        type(reg, R.id.password, "abc123");
        // Enters the code that was actually generated, so the later failure can only come from the
        // registration request itself.
        type(reg, R.id.validateCode, (String) ReflectionHelpers.getField(reg, "theCode"));
        useDeadServer();
        reg.findViewById(R.id.submitBtn).performClick();
        settle();
        assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
        assertNull(((EditText) reg.findViewById(R.id.password)).getError()); // not "wrong mobile or password"

        // After destroy, a cancelled java.util.Timer throws IllegalStateException on schedule.
        // Reaching fail therefore means the countdown timer was not cancelled with the screen.
        controller.destroy();
        try {
            ((Timer) ReflectionHelpers.getField(reg, "codeTimer")).schedule(new TimerTask() {
                public void run() { }
            }, 0);
            fail("the countdown outlives the screen");
        } catch (IllegalStateException cancelled) {
        }
    }
}
