/*
 * Lets the logged-in user change the avatar and open the nickname editor, working on the UserInfo
 * taken from AgentApplication. A picked image arrives as a content Uri and goes to UploadTask,
 * which copies it to a cache file and uploads it off the main thread. On success the task stores
 * the new URL on that UserInfo, redraws the avatar and signals the Me screen. The nickname editor
 * answers through an activity result, after which the nickname is read again from userInfo. mTask
 * allows only one upload at a time.
 */
package com.teltero.mcshippingnews.user;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teltero.mcshippingnews.AgentApplication;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.modelhelper.UserInfoHelper;
import com.teltero.mcshippingnews.util.CommonUtil;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Edits the logged-in user's avatar and nickname; MeOnlineActivity hears of it through its handler
 * (11 nickname, sent by NicknameEditActivity; 12 avatar).
 */
public class PersonalEditActivity extends AppCompatActivity {
    /**
     * Request codes that tell onActivityResult which launched screen is answering.
     */
    private static final int REQUEST_NICKNAME = 1;
    private static final int REQUEST_IMAGE = 2;

    private UserInfo userInfo;
    private ImageView img;
    private IconTextView headMock;
    private TextView nickname;
    private DisplayImageOptions displayOptions;
    private UploadTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(new IconDrawable(this, FontAwesomeIcons.fa_chevron_left).colorRes(R.color.toolbar_icon).actionBarSize());

        // Read once here. Later steps change fields on this reference and pass it back through
        // setUserInfo.
        userInfo = AgentApplication.getInstance().getUserInfo();
        // Corner radius of 25 dp converted to device pixels, so the rounding looks the same on any
        // screen density.
        displayOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(CommonUtil.dip2px(this, 25)))
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();

        img = (ImageView) findViewById(R.id.img);
        headMock = (IconTextView) findViewById(R.id.headMock);
        nickname = (TextView) findViewById(R.id.nickname);
        nickname.setText(userInfo.nickname);
        // trimToEmpty turns null into an empty string, so a null, empty or blank URL shows the
        // placeholder icon.
        if (!StringUtils.trimToEmpty(userInfo.profileUrl).equals("")) {
            showAvatar();
        } else {
            img.setVisibility(View.GONE);
            headMock.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.headClicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Intent.ACTION_GET_CONTENT);
                in.setType("image/*");
                startActivityForResult(in, REQUEST_IMAGE);
            }
        });
        findViewById(R.id.nicknameClicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PersonalEditActivity.this, NicknameEditActivity.class), REQUEST_NICKNAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.stay);
            }
        });
    }

    private void showAvatar() {
        headMock.setVisibility(View.GONE);
        img.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(userInfo.profileUrl, img, displayOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or editor changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_NICKNAME) {
            // The result intent is not read here; the nickname shown comes from userInfo.
            nickname.setText(userInfo.nickname);
        } else if (requestCode == REQUEST_IMAGE && data != null && data.getData() != null && mTask == null) {
            mTask = new UploadTask();
            mTask.execute(data.getData());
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

    /** Copies the picked image into the cache folder (the helper takes a path) and uploads it. */
    private class UploadTask extends AsyncTask<Uri, Void, String> {
        @Override
        protected String doInBackground(Uri... params) {
            String profileUrl = null;
            try {
                // Always the same file name, so each upload overwrites the previous copy.
                File file = new File(getCacheDir(), "profile.png");
                InputStream is = getContentResolver().openInputStream(params[0]);
                OutputStream os = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    // Copies in 8 KB chunks until read reports the end of the stream.
                    while ((n = is.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    // Closing in finally releases both streams even if the copy throws, and the
                    // upload runs only after the copy has finished.
                    is.close();
                    os.close();
                }
                // Any failure while opening, copying or uploading is caught below and leaves
                // profileUrl null.
                profileUrl = UserInfoHelper.uploadProfileImg(userInfo.id, file.getPath());
            } catch (Exception e) {
            }
            return profileUrl;
        }

        @Override
        protected void onPostExecute(String profileUrl) {
            // Cleared first, so another image can be picked whether or not this one succeeded.
            mTask = null;
            if (profileUrl != null) {
                // The URL is set and stored back before showAvatar reads it from userInfo.
                userInfo.profileUrl = profileUrl;
                AgentApplication.getInstance().setUserInfo(userInfo);
                showAvatar();
                // No handler once the Me screen is destroyed; a new one reads the avatar itself.
                if (AgentApplication.getInstance().getPersonalEditHandler() != null) {
                    AgentApplication.getInstance().getPersonalEditHandler().sendEmptyMessage(12);
                }
            } else {
                Toast.makeText(PersonalEditActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(profileUrl);
        }

        @Override
        protected void onCancelled() {
            // Releases only the guard; the avatar and userInfo stay as they were.
            mTask = null;
        }
    }
}
