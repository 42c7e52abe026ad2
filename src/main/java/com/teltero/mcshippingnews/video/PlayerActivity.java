/*
 * Plays one video from its serialized "model" extra and closes at once when that extra is absent.
 * Otherwise it titles the toolbar with the video, streams contentUrl in a VideoView with a
 * MediaController, and starts playback immediately. On a fresh creation only, it hands the id to a
 * background task that raises the play count through VideoInfoHelper. Back and the toolbar's home
 * arrow both leave with the same stay/out_to_right transition.
 */
package com.teltero.mcshippingnews.video;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.VideoInfo;
import com.teltero.mcshippingnews.modelhelper.VideoInfoHelper;

/**
 * Plays a video's contentUrl and counts one play per opening.
 */
public class PlayerActivity extends AppCompatActivity {

    private VideoView videoView;
    private VideoInfo model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SearchRecyclerViewAdapter starts the player with a null model when its fetch failed.
        model = (VideoInfo) getIntent().getSerializableExtra("model");
        // Must run before setContentView and the toolbar setup, which read model.title; returning
        // after finish skips all of them.
        if (model == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_player);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Not null here, since setSupportActionBar was just given the toolbar.
        actionBar.setTitle(model.title);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(new IconDrawable(this, FontAwesomeIcons.fa_chevron_left)
                .colorRes(R.color.toolbar_icon).actionBarSize());

        videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring places the playback controls over the video view rather than over the window.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(model.contentUrl));
        videoView.start();

        // Not on a configuration change: the count goes up once per opening.
        if (savedInstanceState == null) {
            new UpdatePlayTimesTask().execute(model.id);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has already finished the activity, so this exit animation replaces the
        // default one.
        overridePendingTransition(R.anim.stay, R.anim.out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home is handled by finishing directly, and super's result is still returned for
            // every item.
            finish();
            overridePendingTransition(R.anim.stay, R.anim.out_to_right);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes the video id as params[0]. Any exception, a network failure included, is swallowed, so
     * a failed count leaves no trace on screen.
     */
    private class UpdatePlayTimesTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            try {
                VideoInfoHelper.updatePlayTimes(params[0]);
            } catch (Exception e) {
            }
            return null;
        }
    }
}
