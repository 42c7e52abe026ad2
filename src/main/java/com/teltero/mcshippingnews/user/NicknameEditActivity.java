/*
 * Lets the signed-in user change their nickname. The screen prefills the field from the user
 * record held by the application singleton. Tapping OK checks that the nickname has 2 to 12
 * characters and, if it changed, starts DataSubmitTask, which sends it to the server off the main
 * thread. Only a server reply of "1" updates the shared record, notifies the edit handler, returns
 * RESULT_OK and closes the screen; any other outcome, including an exception, shows a failure
 * toast.
 */
package com.teltero.mcshippingnews.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.teltero.mcshippingnews.AgentApplication;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.modelhelper.UserInfoHelper;

public class NicknameEditActivity extends AppCompatActivity {
  private UserInfo userInfo;
  private MeOnlineActivity.PersonalEditHandler handler;

  private EditText nicknameEdit;
  private Button okBtn;

  private DataSubmitTask mTask = null;
  private View mFormView;
  private View mProgressView;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_nickname_edit);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeAsUpIndicator(new IconDrawable(this, FontAwesomeIcons.fa_chevron_left)
        .colorRes(R.color.toolbar_icon)
        .actionBarSize());

    // The same UserInfo instance is edited in place on success and then handed back to the
    // application.
    userInfo = AgentApplication.getInstance().getUserInfo();
    handler = AgentApplication.getInstance().getPersonalEditHandler();
    nicknameEdit = (EditText) findViewById(R.id.nicknameEdit);
    nicknameEdit.setText(userInfo.nickname);
    okBtn = (Button) findViewById(R.id.okBtn);

    mProgressView = findViewById(R.id.login_progress);
    mFormView = findViewById(R.id.form);

    okBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        nicknameEdit.setError(null);
        String nickname = nicknameEdit.getText().toString();
        // Length is counted in chars: "A" (1) is rejected, a 12-character name passes, 13 is
        // rejected.
        if (TextUtils.isEmpty(nickname) || nickname.length() < 2 || nickname.length() > 12) {
          nicknameEdit.setError("昵称格式不正确");
          nicknameEdit.requestFocus();
        } else if (!nickname.equals(userInfo.nickname)) {
          mTask = new DataSubmitTask(nickname);
          mTask.execute();
        }
      }
    });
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

  public class DataSubmitTask extends AsyncTask<Void, Void, String> {
    private final String mNickname;

    DataSubmitTask(String nickname) {
      mNickname = nickname;
    }

    @Override
    protected String doInBackground(Void... params) {
      String result = null;
      try {
        // Any exception is swallowed, so result stays null and onPostExecute reports failure.
        result = UserInfoHelper.editUserInfoBase(userInfo.id, mNickname, userInfo.description);
      } catch (Exception e) {

      }
      return result;
    }

    @Override
    protected void onPostExecute(final String result) {
      // Clearing the reference marks that no submission is in flight.
      mTask = null;
      // Only the exact string "1" counts as success; null from a failed call falls through to the
      // toast.
      if (result != null && result.equals("1")) {
        // Writes the new nickname into the shared record and stores it on the application, so
        // other screens reading it see the change.
        userInfo.nickname = mNickname;
        AgentApplication.getInstance().setUserInfo(userInfo);
        // The handler is optional; message 11 is sent only when one was registered on the
        // application.
        if (handler != null) {
          handler.sendEmptyMessage(11);
        }
        // The intent carries no extras; the result code alone tells the caller the edit succeeded.
        Intent in = new Intent(NicknameEditActivity.this, PersonalEditActivity.class);
        setResult(RESULT_OK, in);
        finish();
      } else {
        Toast.makeText(NicknameEditActivity.this, "昵称修改失败", Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    protected void onCancelled() {
      mTask = null;
    }
  }
}
