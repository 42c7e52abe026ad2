/*
 * Serves two uses picked by the "showFlag" extra. With 2 it is a toolbar screen listing every ad
 * returned by AdvInfoHelper.findAllAdvInfo, and each row opens AdvDetailActivity. With any other
 * value it is a splash without a toolbar: the same background fetch yields a cover ad under
 * "model". If there is no cover ad, the news list opens at once; otherwise its image is shown, and
 * either a tap or a SHOW_DELAY timer opens the news list. The done flag, goNews and onDestroy
 * together keep the news list from starting twice or after the splash is gone.
 */
package com.teltero.mcshippingnews;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teltero.mcshippingnews.model.AdvInfo;
import com.teltero.mcshippingnews.modelhelper.AdvInfoHelper;
import com.teltero.mcshippingnews.news.NewsListActivity;
import com.teltero.mcshippingnews.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * showFlag 1: the splash with the cover ad, then the news list. showFlag 2: the list of all ads.
 */
public class AdvShowActivity extends AppCompatActivity {
    /** How long the cover ad stays before the news list opens by itself, in ms. */
    public static final long SHOW_DELAY = 3000;

    /**
     * 2 means the ad list and any other value the splash; it is read once from the extras, which
     * must be present.
     */
    private int showFlag;
    private ImageView img;
    private RecyclerView recyclerView;
    private View loadingPad;
    /**
     * Created only when showFlag is 2 and null on the splash, so only the list path may touch it.
     */
    private AdvShowRecyclerViewAdapter mAdapter;
    private DisplayImageOptions displayOptions;
    /**
     * Created with the activity on the main thread; it is used only to post and cancel
     * goNewsRunnable.
     */
    private Handler handler = new Handler();
    /**
     * The same runnable object is posted and removed, which is what lets removeCallbacks in goNews
     * and onDestroy cancel a pending timer.
     */
    private Runnable goNewsRunnable = new Runnable() {
        @Override
        public void run() {
            goNews(null);
        }
    };
    /** Set once the news list is opened (or the screen is gone), so it opens at most once. */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv_show);
        showFlag = getIntent().getExtras().getInt("showFlag");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        img = (ImageView) findViewById(R.id.img);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        loadingPad = findViewById(R.id.loading_pad);
        // Images are cached in memory and subsampled by an integer factor; one options object
        // serves both the cover image and the list rows.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).build();

        if (showFlag == 2) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            IconDrawable backIcon = new IconDrawable(this, FontAwesomeIcons.fa_chevron_left).colorRes(R.color.toolbar_icon).actionBarSize();
            actionBar.setHomeAsUpIndicator(backIcon);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            mAdapter = new AdvShowRecyclerViewAdapter(new ArrayList<AdvInfo>());
            recyclerView.setAdapter(mAdapter);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // Both modes run the same fetch; onPostExecute decides by showFlag what to do with the
        // result.
        new GetDataTask().execute();
    }

    /** Opens the news list, with the tapped cover ad when there is one, and closes the splash. */
    private void goNews(AdvInfo advInfo) {
        // A tap on the cover and the timer can both arrive; whichever calls first proceeds and
        // every later call returns here.
        if (done) {
            return;
        }
        done = true;
        // After a tap the queued timer must not call goNews again; removing it is harmless when
        // nothing is queued.
        handler.removeCallbacks(goNewsRunnable);
        Intent in = new Intent(this, NewsListActivity.class);
        if (advInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("model", advInfo);
            in.putExtras(bundle);
        }
        startActivity(in);
        // Finishing takes the splash off the back stack, so Back from the news list does not
        // return to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash by Back must not open the news list later.
        done = true;
        handler.removeCallbacks(goNewsRunnable);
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

    private class GetDataTask extends AsyncTask<Void, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            // Stays null on any exception, which onPostExecute treats as no data in both modes.
            Map<String, Object> map = null;
            try {
                map = AdvInfoHelper.findAllAdvInfo();
            } catch (Exception e) {
            }
            return map;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Map<String, Object> result) {
            loadingPad.setVisibility(View.GONE);
            if (showFlag == 2) {
                // On a failed fetch the list simply stays hidden and no message is shown.
                if (result != null) {
                    // The fetched list replaces the empty one the adapter was created with in
                    // onCreate.
                    mAdapter.mModelList = (List<AdvInfo>) result.get("list");
                    mAdapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } else {
                // A failed fetch and a missing cover both go straight to the news list, so the
                // splash never waits on an error.
                final AdvInfo cover = result == null ? null : (AdvInfo) result.get("model");
                if (cover == null) {
                    goNews(null);
                } else if (!done) {
                    img.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(cover.imgUrl, img, displayOptions);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goNews(cover);
                        }
                    });
                    // Example: if the fetch finishes 0.8 s after launch, the news list opens at
                    // about 3.8 s unless the image is tapped first.
                    handler.postDelayed(goNewsRunnable, SHOW_DELAY);
                }
            }
            super.onPostExecute(result);
        }
    }

    private class AdvShowRecyclerViewAdapter
            extends RecyclerView.Adapter<AdvShowRecyclerViewAdapter.ViewHolder> {
        public List<AdvInfo> mModelList;

        public AdvShowRecyclerViewAdapter(List<AdvInfo> modelList) {
            mModelList = modelList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_adv_show_adapter, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Each click listener captures this row's model, so rebinding a recycled holder
            // replaces its listener with the current ad.
            final AdvInfo model = mModelList.get(position);
            holder.title.setText(model.title);
            holder.issueTime.setText(CommonUtil.formatDate(model.issueTime));
            ImageLoader.getInstance().displayImage(model.imgUrl, holder.img, displayOptions);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(AdvShowActivity.this, AdvDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("model", model);
                    in.putExtras(bundle);
                    startActivity(in);
                    overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mModelList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView img;
            public final TextView title;
            public final TextView issueTime;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                img = (ImageView) view.findViewById(R.id.img);
                title = (TextView) view.findViewById(R.id.title);
                issueTime = (TextView) view.findViewById(R.id.issueTime);
            }
        }
    }
}
