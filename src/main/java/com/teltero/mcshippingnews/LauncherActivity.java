/*
 * Shows the launcher screen while a background task tries to log in again with credentials saved
 * in private SharedPreferences, and then moves on to AdvShowActivity. onCreate opens the
 * preferences before starting GetDataTask, whose background step reads them. When a login
 * succeeds, the user and the login way are stored on AgentApplication, where other screens such as
 * the comment adapter read the current user. Missing data, a rejected login or an exception leave
 * no user set, and the app moves to the next screen in the same way.
 */
package com.teltero.mcshippingnews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.modelhelper.UserInfoHelper;
import com.teltero.mcshippingnews.util.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class LauncherActivity extends AppCompatActivity {
    private View contentView;
    private DisplayImageOptions displayOptions;
    private ImageView img;
    private SharedPreferences sharedata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Must be assigned before the task starts, because doInBackground reads sharedata on the
        // worker thread.
        sharedata = getSharedPreferences(Constants.SharedPreferences_Key, MODE_PRIVATE);
        new GetDataTask().execute();
    }

    private class GetDataTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void...v) {
            try {
                // Automatic login with the stored credentials: 1 mobile, 2 Weibo, 3 WeChat, 4 QQ
                int loginWay = sharedata.getInt("loginWay", 0);
                if (loginWay == Constants.LOGIN_BY_MOBILE) {
                    String mobile = sharedata.getString("mobile", "");
                    String password = sharedata.getString("password", "");
                    // Both values must be non-empty; the empty-string defaults mean that
                    // credentials never saved skip the login call.
                    if (!mobile.equals("") && !password.equals("")) {
                        UserInfo userInfo = UserInfoHelper.loginByMobile(mobile, password);
                        // A null user means the login was rejected, and the application state is
                        // left as it was.
                        if (userInfo != null) {
                            AgentApplication.getInstance().setUserInfo(userInfo);
                            AgentApplication.getInstance().setLoginWay(Constants.LOGIN_BY_MOBILE);
                        }
                    }
                }
                else if (loginWay == Constants.LOGIN_BY_WEIBO) {
                    String weiboId = sharedata.getString("weiboId", "");
                    String nickname = sharedata.getString("nickname", "");
                    if (!weiboId.equals("") && !nickname.equals("")) {
                        // Only the saved id and nickname are sent again; the other arguments are
                        // passed as empty strings or 0.
                        UserInfo userInfo = UserInfoHelper.loginByWeibo(weiboId, "", 0, nickname);
                        if (userInfo != null) {
                            AgentApplication.getInstance().setUserInfo(userInfo);
                            AgentApplication.getInstance().setLoginWay(Constants.LOGIN_BY_WEIBO);
                        }
                    }
                }
                else if (loginWay == Constants.LOGIN_BY_WEXIN) {
                    String unionid = sharedata.getString("unionid", "");
                    String nickname = sharedata.getString("nickname", "");
                    if (!unionid.equals("") && !nickname.equals("")) {
                        UserInfo userInfo = UserInfoHelper.loginByWeixin(unionid, "", "", 0, nickname);
                        if (userInfo != null) {
                            AgentApplication.getInstance().setUserInfo(userInfo);
                            AgentApplication.getInstance().setLoginWay(Constants.LOGIN_BY_WEXIN);
                        }
                    }
                }
                else if (loginWay == Constants.LOGIN_BY_QQ) {
                    String qqOpenid = sharedata.getString("qqOpenid", "");
                    String nickname = sharedata.getString("nickname", "");
                    if (!qqOpenid.equals("") && !nickname.equals("")) {
                        UserInfo userInfo = UserInfoHelper.loginByQQ(qqOpenid, "", 0, nickname);
                        if (userInfo != null) {
                            AgentApplication.getInstance().setUserInfo(userInfo);
                            AgentApplication.getInstance().setLoginWay(Constants.LOGIN_BY_QQ);
                        }
                    }
                }
            }
            catch (Exception e) {
            }
            // The returned value carries no information, because onPostExecute proceeds the same
            // way whatever happens.
            return "ok";
        }

        @Override
        protected void onPostExecute(final String result) {
            // Runs on the main thread after the login attempt, whatever its outcome, and passes
            // showFlag 1 to the next screen. finish removes the launcher from the back stack, so
            // Back does not return to it.
            Intent in = new Intent(LauncherActivity.this, AdvShowActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("showFlag", 1);
            in.putExtras(bundle);
            startActivity(in);
            finish();
            super.onPostExecute(result);
        }
    }
}
