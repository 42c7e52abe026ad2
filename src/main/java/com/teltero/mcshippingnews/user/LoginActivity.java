/*
 * Checks a mobile and password form, or takes an account id and access token from a UMeng social
 * sign-in, and runs one LoginTask at a time in the background. A non-null mTask acts as the lock:
 * both the button path and the social callback return early while it is set, and the task clears
 * it when it finishes or is cancelled. On success the user and login way go into AgentApplication
 * and the preferences file. The screen then either returns RESULT_OK to its caller or opens
 * MeOnlineActivity, and closes. showProgress swaps the form for the spinner while the task runs.
 */
package com.teltero.mcshippingnews.user;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.teltero.mcshippingnews.AgentApplication;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.modelhelper.UserInfoHelper;
import com.teltero.mcshippingnews.util.CommonUtil;
import com.teltero.mcshippingnews.util.Constants;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Logs in by mobile and password, or through Weibo, WeChat or QQ, and stores what
 * LauncherActivity needs to log in again. "fromFlag" 1 returns to the caller afterwards.
 */
public class LoginActivity extends AppCompatActivity {
    private LoginTask mTask;
    private EditText mMobileView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mFormView;
    /**
     * Stays 0 when the screen starts without extras. Only the value 1 changes what happens after a
     * successful login.
     */
    private int fromFlag;
    private SharedPreferences sharedata;
    private UMAuthListener authListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(new IconDrawable(this, FontAwesomeIcons.fa_chevron_left).colorRes(R.color.toolbar_icon).actionBarSize());

        // Private preferences file that the task's onPostExecute writes the login details into.
        sharedata = getSharedPreferences(Constants.SharedPreferences_Key, MODE_PRIVATE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt gives 0 for a missing key, so a bundle without "fromFlag" leads to
            // MeOnlineActivity after login.
            fromFlag = bundle.getInt("fromFlag");
        }

        mMobileView = (EditText) findViewById(R.id.mobile);
        mPasswordView = (EditText) findViewById(R.id.password);
        mFormView = findViewById(R.id.form);
        mProgressView = findViewById(R.id.form_progress);

        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        findViewById(R.id.regLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration opens on top of this screen, which stays on the back stack.
                startActivity(new Intent(LoginActivity.this, RegActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.stay);
            }
        });

        authListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // A second platform callback, or one that arrives during a mobile login, is
                // dropped so that two tasks never run at once.
                if (mTask != null) {
                    return;
                }
                showProgress(true);
                // Weibo reports its account as "uid", while WeChat and QQ use "openid"; each is
                // paired with "access_token". Any platform other than Sina and Weixin takes the QQ
                // branch.
                if (platform == SHARE_MEDIA.SINA) {
                    mTask = new LoginTask(Constants.LOGIN_BY_WEIBO, data.get("uid"), data.get("access_token"));
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    mTask = new LoginTask(Constants.LOGIN_BY_WEXIN, data.get("openid"), data.get("access_token"));
                } else {
                    mTask = new LoginTask(Constants.LOGIN_BY_QQ, data.get("openid"), data.get("access_token"));
                }
                mTask.execute();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // A failed platform sign-in only shows a toast. No task is started, so the form
                // stays usable.
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        };
        // Each button asks UMeng for that platform's user info, and the answer arrives in
        // authListener.
        setPlatformLogin(R.id.weiboLogin, SHARE_MEDIA.SINA);
        setPlatformLogin(R.id.weixinLogin, SHARE_MEDIA.WEIXIN);
        setPlatformLogin(R.id.qqLogin, SHARE_MEDIA.QQ);
    }

    private void setPlatformLogin(int viewId, final SHARE_MEDIA platform) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, platform, authListener);
            }
        });
    }

    /**
     * Both fields are always checked, so both errors can show at once, and focus goes to the last
     * failing field. For example, an empty mobile and a three-character password set two errors
     * and focus the password box.
     */
    private void attemptLogin() {
        if (mTask != null) {
            return;
        }
        // Clears the old messages first, so a field fixed since the last try shows no stale error.
        mMobileView.setError(null);
        mPasswordView.setError(null);
        String mobile = mMobileView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(mobile)) {
            mMobileView.setError(getString(R.string.error_mobile_required));
            focusView = mMobileView;
            cancel = true;
        } else if (!CommonUtil.isMobile(mobile)) {
            mMobileView.setError(getString(R.string.error_mobile_validated));
            focusView = mMobileView;
            cancel = true;
        }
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
            // cancel is set only together with focusView, so focusView is not null here.
            focusView.requestFocus();
        } else {
            showProgress(true);
            mTask = new LoginTask(Constants.LOGIN_BY_MOBILE, mobile, password);
            mTask.execute();
        }
    }

    /**
     * Each view's visibility is set at once and set again when its fade ends, over the platform's
     * short animation time. The form goes out and the spinner comes in when show is true, and the
     * reverse when it is false.
     */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the UMeng SDK complete a sign-in started by getPlatformInfo
        // and call authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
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

    /**
     * loginWay LOGIN_BY_MOBILE: id is the mobile and token the password; otherwise the platform's
     * uid/openid and access token.
     */
    private class LoginTask extends AsyncTask<Void, Void, UserInfo> {
        private final int loginWay;
        private final String id;
        private final String token;

        LoginTask(int loginWay, String id, String token) {
            this.loginWay = loginWay;
            this.id = id;
            this.token = token;
        }

        @Override
        protected UserInfo doInBackground(Void... params) {
            // Any exception from the helpers leaves model null, so network and server errors reach
            // onPostExecute as a failed login.
            UserInfo model = null;
            try {
                // Every way that is not mobile, Weibo or WeChat goes to the QQ helper.
                if (loginWay == Constants.LOGIN_BY_MOBILE) {
                    model = UserInfoHelper.loginByMobile(id, token);
                } else if (loginWay == Constants.LOGIN_BY_WEIBO) {
                    model = UserInfoHelper.authAndLoginByWeibo(id, token);
                } else if (loginWay == Constants.LOGIN_BY_WEXIN) {
                    model = UserInfoHelper.authAndLoginByWexin(id, token);
                } else {
                    model = UserInfoHelper.authAndLoginByQQ(id, token);
                }
            } catch (Exception e) {
            }
            return model;
        }

        @Override
        protected void onPostExecute(UserInfo model) {
            // Cleared first, so a new attempt can start after a failure as well.
            mTask = null;
            showProgress(false);
            // Null means failure: a mobile login shows the error on the password box, a social
            // login shows a toast, and nothing is stored.
            if (model == null) {
                if (loginWay == Constants.LOGIN_BY_MOBILE) {
                    mPasswordView.setError(getString(R.string.error_incorrect_login));
                    mPasswordView.requestFocus();
                } else {
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            AgentApplication.getInstance().setUserInfo(model);
            AgentApplication.getInstance().setLoginWay(loginWay);
            // What LauncherActivity reads back to log in again
            SharedPreferences.Editor editor = sharedata.edit();
            // The keys stored depend on the way: mobile keeps the typed mobile and password, while
            // each social way keeps an id taken from the returned UserInfo rather than the
            // platform token.
            editor.putInt("loginWay", loginWay);
            if (loginWay == Constants.LOGIN_BY_MOBILE) {
                editor.putString("mobile", id);
                editor.putString("password", token);
            } else if (loginWay == Constants.LOGIN_BY_WEIBO) {
                editor.putString("weiboId", model.weiboId);
            } else if (loginWay == Constants.LOGIN_BY_WEXIN) {
                editor.putString("unionid", model.unionid);
            } else {
                editor.putString("qqOpenid", model.qqOpenid);
            }
            editor.putString("nickname", model.nickname);
            // commit writes synchronously, so the data is on disk before this screen finishes.
            editor.commit();
            // With fromFlag 1 the caller gets RESULT_OK; otherwise MeOnlineActivity is opened
            // before this screen finishes.
            if (fromFlag == 1) {
                setResult(RESULT_OK);
            } else {
                startActivity(new Intent(LoginActivity.this, MeOnlineActivity.class));
            }
            finish();
        }

        @Override
        protected void onCancelled() {
            // Same cleanup as onPostExecute, but nothing is stored and the form comes back.
            mTask = null;
            showProgress(false);
        }
    }
}
