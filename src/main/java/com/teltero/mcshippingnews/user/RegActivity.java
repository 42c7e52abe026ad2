/*
 * Registers a new account by mobile number in two steps. CodeGetTask first asks the server to send
 * a verification code and keeps the code it returns together with the mobile it was sent to.
 * attemptRegister then checks every field and compares the typed mobile and code with those kept
 * values, so registration cannot proceed until a code request has succeeded. A Timer then counts
 * down on the button from 60 once a second, re-enabling it and discarding the kept code at the
 * end. UserSubmitTask creates the account, stores the user record and login way on the
 * application, saves the credentials to shared preferences and opens MeOnlineActivity.
 */
package com.teltero.mcshippingnews.user;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.teltero.mcshippingnews.AgentApplication;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.modelhelper.UserInfoHelper;
import com.teltero.mcshippingnews.util.CommonUtil;
import com.teltero.mcshippingnews.util.Constants;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegActivity extends AppCompatActivity {
  /**
   * Each task field is non-null only while its request runs; the attempt methods use this to
   * refuse overlapping requests.
   */
  private UserSubmitTask mSubmitTask = null;
  private CodeGetTask mCodeGetTask = null;

  private EditText mNicknameView;
  private EditText mMobileView;
  private EditText mValidateCodeView;
  private EditText mPasswordView;

  private Button getCodeBtn;
  private TextView getting;
  private Button submitBtn;

  private View mProgressView;
  private View mFormView;
  private Context mContext;

  /**
   * The code from the last successful request, compared against what the user types; set to ""
   * when the countdown ends so an expired code can no longer match.
   */
  private String theCode;
  /**
   * The mobile the current code was sent to; null before any successful request, which makes the
   * mobile check fail.
   */
  private String theMobile;
  private Timer codeTimer;

  /**
   * Receives the mobile, password and login way after a successful registration.
   */
  private SharedPreferences sharedata;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reg);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeAsUpIndicator(new IconDrawable(this, FontAwesomeIcons.fa_chevron_left)
        .colorRes(R.color.toolbar_icon)
        .actionBarSize());

    sharedata = getSharedPreferences(Constants.SharedPreferences_Key, MODE_PRIVATE);
    mContext = this;
    mNicknameView = (EditText) findViewById(R.id.nickname);
    mMobileView = (EditText) findViewById(R.id.mobile);
    mValidateCodeView = (EditText) findViewById(R.id.validateCode);
    mPasswordView = (EditText) findViewById(R.id.password);
    getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
    getting = (TextView) findViewById(R.id.getting);
    getCodeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        attemptGetCode();
      }
    });
    mFormView = findViewById(R.id.form);
    mProgressView = findViewById(R.id.form_progress);

    submitBtn = (Button) findViewById(R.id.submitBtn);
    submitBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        attemptRegister();
      }
    });

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops the countdown, which would otherwise keep running and hold this screen.
    if (codeTimer != null) {
      codeTimer.cancel();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.stay, R.anim.out_to_right);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      overridePendingTransition(R.anim.stay, R.anim.out_to_right);
    }
    return super.onOptionsItemSelected(item);
  }


  private void attemptRegister() {
    // Registration is refused while a code request runs, because that request may still replace
    // theCode and theMobile.
    if (mSubmitTask != null || mCodeGetTask != null) {
      return;
    }

    // Reset errors.
    mNicknameView.setError(null);
    mMobileView.setError(null);
    mValidateCodeView.setError(null);
    mPasswordView.setError(null);

    // Store values at the time of the registration attempt.
    String nickname = mNicknameView.getText().toString();
    String code = mValidateCodeView.getText().toString();
    String mobile = mMobileView.getText().toString();
    String password = mPasswordView.getText().toString();

    boolean cancel = false;
    View focusView = null;

    // Check for a valid nickname.
    if (TextUtils.isEmpty(nickname)) {
      mNicknameView.setError(getString(R.string.error_nickname_required));
      focusView = mNicknameView;
      cancel = true;
    } else if (nickname.length() < 2) {
      mNicknameView.setError(getString(R.string.error_nickname_short));
      focusView = mNicknameView;
      cancel = true;
    }

    // Check for a valid mobile.
    if (TextUtils.isEmpty(mobile)) {
      mMobileView.setError(getString(R.string.error_mobile_required));
      focusView = mMobileView;
      cancel = true;
    } else if (!CommonUtil.isMobile(mobile)) {
      mMobileView.setError(getString(R.string.error_mobile_validated));
      focusView = mMobileView;
      cancel = true;
    } else if (!mobile.equals(theMobile)) {
      mMobileView.setError(getString(R.string.error_mobile_nomatch));
      focusView = mMobileView;
      cancel = true;
    }

    // Matches only the code kept from the server; once the countdown has cleared it, no typed code
    // can match.
    if (TextUtils.isEmpty(code) || !code.equals(theCode)) {
      mValidateCodeView.setError(getString(R.string.error_validate_code));
      focusView = mValidateCodeView;
      cancel = true;
    }

    // Check for a valid password.
    if (TextUtils.isEmpty(password)) {
      mPasswordView.setError(getString(R.string.error_password_required));
      focusView = mPasswordView;
      cancel = true;
    } else if (password.length() < 4 || password.length() > 10) {
      mPasswordView.setError(getString(R.string.error_password_invalid));
      focusView = mPasswordView;
      cancel = true;
    }
    if (cancel) {
      // There was an error; don't submit and focus the last form field with an error.
      focusView.requestFocus();
    } else {
      // Show a progress spinner, and kick off a background task to perform the registration.
      showProgress(true);
      // The task captures the values read above, so later edits to the form do not change what is
      // submitted.
      mSubmitTask = new UserSubmitTask(mobile, password, nickname);
      mSubmitTask.execute((Void) null);
    }
  }

  private void attemptGetCode() {
    // Only one code request at a time; the button is also disabled below until the outcome is
    // known.
    if (mCodeGetTask != null) {
      return;
    }

    // Reset errors.
    mMobileView.setError(null);
    // Store the mobile at the time of the request.
    String mobile = mMobileView.getText().toString();

    boolean cancel = false;
    View focusView = null;
    // Check for a valid mobile.
    if (TextUtils.isEmpty(mobile)) {
      mMobileView.setError(getString(R.string.error_mobile_required));
      focusView = mMobileView;
      cancel = true;
    } else if (!CommonUtil.isMobile(mobile)) {
      mMobileView.setError(getString(R.string.error_mobile_validated));
      focusView = mMobileView;
      cancel = true;
    }

    if (cancel) {
      // There was an error; don't request a code and focus the field with the error.
      focusView.requestFocus();
    } else {
      // Re-enabled on failure or cancellation, or at the end of the countdown after a successful
      // request.
      getCodeBtn.setEnabled(false);
      mCodeGetTask = new CodeGetTask(mobile);
      mCodeGetTask.execute((Void) null);
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
  private void showProgress(final boolean show) {
    // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
    // for very easy animations. If available, use these APIs to fade-in
    // the progress spinner.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      // The form and spinner cross-fade over the platform's short animation time.
      int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
      // Visibility is set before the fade and set again when it ends, so each view finishes in the
      // state requested by show.
      mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
      mFormView.animate()
          .setDuration(shortAnimTime)
          .alpha(show ? 0 : 1)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
          });

      mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
      mProgressView.animate()
          .setDuration(shortAnimTime)
          .alpha(show ? 1 : 0)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
          });
    } else {
      // Older platforms swap the two views at once, without a fade.
      mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
      mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
  }

  public class CodeGetTask extends AsyncTask<Void, Void, Map<String, String>> {
    private final String mMobile;
    /**
     * Each task starts its own countdown at 60; the value lives on this instance, so a new request
     * starts fresh.
     */
    private int counter = 60;

    CodeGetTask(String mobile) {
      mMobile = mobile;
    }

    @Override
    protected Map<String, String> doInBackground(Void... params) {
      Map<String, String> map = null;
      try {
        map = UserInfoHelper.getValidateCode(mMobile);
      } catch (Exception e) {

      }
      return map;
    }
    @Override
    protected void onPostExecute(final Map<String, String> map) {
      mCodeGetTask = null;
      // A null map, from a swallowed exception, gives a null flag and lands in the final failure
      // branch.
      String flag = map != null ? map.get("flag") : null;
      if ("1".equals(flag)) {
        // Keeping the code and its mobile here is what attemptRegister later compares against.
        theCode = map.get("code");
        theMobile = mMobile;
        // The timer is kept in a final local so the countdown cancels exactly this timer, and in
        // codeTimer so onDestroy can cancel it.
        final Timer timer = new Timer();
        codeTimer = timer;
        TimerTask countdownTask = new TimerTask() {
          public void run() {
            // TimerTask runs on the timer's own thread, so button changes are posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
              public void run() {
                // Trace: the first run at 0 ms shows 59, the 59th run shows 1, the 60th run shows
                // 0, and the 61st run, about 60 s after the code arrived, stops the timer and
                // re-enables the button.
                if (counter == 0) {
                  timer.cancel();
                  getCodeBtn.setText("重新获取");
                  getCodeBtn.setEnabled(true);
                  // Discarding the code ends its validity on this screen.
                  theCode = "";
                } else {
                  counter--;
                  getCodeBtn.setText(String.valueOf(counter));
                }
              }
            });
          }
        };
        // First run at once, then every 1000 ms.
        timer.schedule(countdownTask, 0, 1000);
      } else if ("-1".equals(flag)) {
        // 用户已存在，提示错误
        mMobileView.setError(getString(R.string.error_mobile_exists));
        // The button is re-enabled but keeps its label; the mobile field shows the error.
        getCodeBtn.setEnabled(true);
      } else {
        // 其他结果（含请求失败），提示并允许重新获取
        Toast.makeText(RegActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
        getCodeBtn.setText("重新获取");
        getCodeBtn.setEnabled(true);
      }
    }

    @Override
    protected void onCancelled() {
      mCodeGetTask = null;
      // A cancelled request must release the button, since only these paths re-enable it.
      getCodeBtn.setEnabled(true);
    }
  }

  public class UserSubmitTask extends AsyncTask<Void, Void, UserInfo> {
    private final String mMobile;
    private final String mPassword;
    private final String mNickname;

    UserSubmitTask(String mobile, String password, String nickname) {
      mNickname = nickname;
      mMobile = mobile;
      mPassword = password;
    }

    @Override
    protected UserInfo doInBackground(Void... params) {
      UserInfo model = null;
      try {
        // Any exception is swallowed and null is returned, which onPostExecute reports as a failed
        // registration.
        model = UserInfoHelper.regByMobile(mMobile, mPassword, mNickname);
      } catch (Exception e) {

      }
      return model;
    }

    @Override
    protected void onPostExecute(final UserInfo model) {
      mSubmitTask = null;
      // The spinner is hidden before either branch, so the form is visible again when registration
      // fails.
      showProgress(false);

      if (model != null) {
        // The new user becomes the application's current user, marked as logged in by mobile.
        AgentApplication.getInstance().setUserInfo(model);
        AgentApplication.getInstance().setLoginWay(Constants.LOGIN_BY_MOBILE);
        SharedPreferences.Editor sharedataEditor = sharedata.edit();
        sharedataEditor.putString("mobile", mMobile); //用putString的方法保存数据
        sharedataEditor.putString("password", mPassword); //用putString的方法保存数据
        sharedataEditor.putInt("loginWay", Constants.LOGIN_BY_MOBILE);
        // commit writes the preferences synchronously before the next screen opens.
        sharedataEditor.commit(); //提交当前数据
        Intent in = new Intent(mContext, MeOnlineActivity.class);
        mContext.startActivity(in);
        // Finishing removes the registration form, so Back from MeOnlineActivity does not return
        // to it.
        finish();
      } else {
        Toast.makeText(RegActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
        mPasswordView.requestFocus();
      }
    }

    @Override
    protected void onCancelled() {
      mSubmitTask = null;
      showProgress(false);
    }
  }
}
