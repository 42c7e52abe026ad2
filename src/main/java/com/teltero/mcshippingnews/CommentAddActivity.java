/*
 * Posts one comment on an item, or a reply when a positive toId arrives in the extras, which also
 * retitles the screen. attemptSend rejects blank text, fills in the current user id and turns
 * emoji into aliases, then CommentSubmitTask sends the input through ModelCommentHelper in the
 * background. A result string of "1" sets RESULT_OK and closes the screen, which the comment list
 * uses as its cue to reload. Any other outcome shows a failure toast and leaves the text in place
 * for another try.
 */
package com.teltero.mcshippingnews;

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
import com.teltero.mcshippingnews.model.InparamModelComment;
import com.teltero.mcshippingnews.modelhelper.ModelCommentHelper;
import com.vdurmont.emoji.EmojiParser;

import java.util.Map;

/**
 * Writes a comment on an item, or a reply to a comment when "toId" is given.
 */
public class CommentAddActivity extends AppCompatActivity {
    /**
     * Built once in onCreate and reused for every attempt; only userInfoId and content change per
     * send.
     */
    private InparamModelComment inComment;
    private EditText contentView;
    /**
     * Non-null while a send is running, so repeated taps are ignored until onPostExecute or
     * onCancelled clears it.
     */
    private CommentSubmitTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(new IconDrawable(this, FontAwesomeIcons.fa_chevron_left).colorRes(R.color.toolbar_icon).actionBarSize());

        Bundle bundle = getIntent().getExtras();
        inComment = new InparamModelComment();
        inComment.modelType = bundle.getInt("modelType");
        inComment.modelId = bundle.getInt("modelId");
        inComment.modelTitle = bundle.getString("modelTitle");
        inComment.modelImgUrl = bundle.getString("modelImgUrl");
        // Bundle.getInt returns 0 for a missing key, so a plain comment arrives with toId 0 and
        // keeps the default title.
        inComment.toId = bundle.getInt("toId");
        inComment.toUserInfoId = bundle.getInt("toUserInfoId");
        if (inComment.toId > 0) {
            actionBar.setTitle("回复");
        }

        contentView = (EditText) findViewById(R.id.content);
        Button sendBtn = (Button) findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSend();
            }
        });
    }

    private void attemptSend() {
        if (mTask != null) {
            return;
        }
        contentView.setError(null);
        String content = contentView.getText().toString();
        // The trim is used only for this check; the text sent keeps its own spacing. Example:
        // three spaces alone are rejected.
        if (TextUtils.isEmpty(content.trim())) {
            contentView.setError("请输入评论内容");
            contentView.requestFocus();
            return;
        }
        // The user is read at send time; the comment list opens this screen only when getUserInfo
        // is non-null.
        inComment.userInfoId = AgentApplication.getInstance().getUserInfo().id;
        // Emoji characters are replaced by their colon-delimited alias text before the input is
        // sent.
        inComment.content = EmojiParser.parseToAliases(content);
        mTask = new CommentSubmitTask();
        mTask.execute(inComment);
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

    private class CommentSubmitTask extends AsyncTask<InparamModelComment, Void, String> {
        @Override
        protected String doInBackground(InparamModelComment... params) {
            String result = null;
            try {
                Map<String, Object> map = ModelCommentHelper.addModelCommentJson(params[0]);
                // An exception leaves result null, and a missing "result" key also gives null;
                // both count as failure below.
                result = (String) map.get("result");
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before anything else so that a failed send can be retried.
            mTask = null;
            if ("1".equals(result)) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.out_to_right);
            } else {
                Toast.makeText(CommentAddActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mTask = null;
        }
    }
}
