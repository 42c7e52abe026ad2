/*
 * Hosts the home news screen: a RecyclerView whose adapter shows the scroll banner, index history,
 * bunker data and news, all filled by background tasks. An initial RELOAD fetches everything;
 * pull-to-refresh fetches items newer than latestIssueTime and prepends them; scrolling to the end
 * fetches older items after moreIssueTime and appends them. The single isRefreshing flag is
 * checked and set by both refresh and load-more, so those two never run together. A failed initial
 * load hides the list and shows an empty pad whose reload icon retries, while a failed refresh or
 * load-more shows a toast. The screen also runs an update check and, when launched with an AdvInfo
 * extra, opens the advert detail screen on top.
 */
package com.teltero.mcshippingnews.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.loveplusplus.update.UpdateChecker;
import com.teltero.mcshippingnews.AdvDetailActivity;
import com.teltero.mcshippingnews.AdvShowActivity;
import com.teltero.mcshippingnews.BottomTabBarFragment;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.SearchActivity;
import com.teltero.mcshippingnews.model.AdvInfo;
import com.teltero.mcshippingnews.model.BunkerParticular;
import com.teltero.mcshippingnews.model.IndexContent;
import com.teltero.mcshippingnews.model.Indexhis;
import com.teltero.mcshippingnews.model.News;
import com.teltero.mcshippingnews.model.ScrollInfo;
import com.teltero.mcshippingnews.modelhelper.IndexContentHelper;
import com.teltero.mcshippingnews.modelhelper.NewsHelper;
import com.teltero.mcshippingnews.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity showing the scroll banner, index data, bunker data and the news list,
 * with pull-to-refresh and automatic loading of older news.
 */
public class NewsListActivity extends AppCompatActivity implements BottomTabBarFragment.OnFragmentInteractionListener{

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NewsListRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private List<ScrollInfo> mScrollList;
    private List<Indexhis> mIndexList;
    private List<News> mNewsList;
    public List<BunkerParticular> mBunkerList;
    /**
     * True while a refresh or load-more task is in flight; set by whichever trigger starts it and
     * cleared when that task finishes or is cancelled. RELOAD tasks neither check nor set it.
     */
    private boolean isRefreshing;
    /**
     * Load-more cursor: issueTime of the last news item fetched so far; set by a RELOAD and
     * advanced by each non-empty load-more page.
     */
    private String moreIssueTime;
    /**
     * Refresh cursor: issueTime of the first item in the latest non-empty RELOAD or REFRESH
     * result.
     */
    private String latestIssueTime;
    private SharedPreferences sharedata;
    private View emptyPad;
    private IconTextView reloadIcon;
    private View loadingPad;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        UpdateChecker.checkForDialog(this);
        mScrollList = new ArrayList<>();
        mIndexList = new ArrayList<>();
        mNewsList = new ArrayList<>();
        mBunkerList = new ArrayList<>();
        // An AdvInfo stored under "model" is forwarded to AdvDetailActivity, which is started on
        // top while this screen goes on building underneath.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            AdvInfo advInfo  = (AdvInfo) bundle.getSerializable("model");
            if (advInfo !=null) {
                Intent in =new Intent(this, AdvDetailActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("model",advInfo);
                in.putExtras(b);
                startActivity(in);
                overridePendingTransition(R.anim.in_from_right,R.anim.stay);
            }
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        Context context = recyclerView.getContext();
        mLayoutManager = new LinearLayoutManager(context);
        // The adapter starts with these empty lists; successful loads later replace several of the
        // adapter's lists outright, so from here on the activity works only through mAdapter's
        // fields. No interaction listener is passed.
        mAdapter = new NewsListRecyclerViewAdapter(NewsListActivity.this,mScrollList, mIndexList, mNewsList,mBunkerList,null);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

        //滑到底部自动加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // Example: with 30 items and item 29 the last visible, 29 >= 29 holds and a
                // downward scroll (dy > 0) starts a load-more; requiring dy > 0 keeps an upward
                // scroll that still shows the last row from firing.
                int totalItemCount = mAdapter.getItemCount();

                // dy>0 表示向下滑动
                if (lastVisibleItem >= totalItemCount - 1  && dy > 0) {
                    // Repeated scroll events while a task runs stop here, so at most one load-more
                    // or refresh is in flight.
                    if (isRefreshing) {
                        return;
                    }
                    isRefreshing = true;
                    new GetDataTaskForMore().execute();
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRefreshing) {
                    isRefreshing=true;
                    new GetDataTask(Constants.LOAD_DATA_REFRESH).execute();
                } else {
                    // A load-more is running, so this pull starts nothing and its spinner stops.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        emptyPad = findViewById(R.id.empty_pad);
        reloadIcon = (IconTextView) findViewById(R.id.reloadIcon);
        loadingPad = findViewById(R.id.loading_pad);
        // Initial full load (RELOAD) with empty cursors; failure shows the empty pad, whose reload
        // icon repeats this load.
        new GetDataTask(Constants.LOAD_DATA_RELOAD).execute();
        reloadIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps the empty pad for the loading pad while the retry runs; GetDataTask hides
                // the loading pad when it finishes.
                emptyPad.setVisibility(View.GONE);
                loadingPad.setVisibility(View.VISIBLE);
                new GetDataTask(Constants.LOAD_DATA_RELOAD).execute();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news, menu);
        // Relies on menu_news listing the history item first and search second; both icons are
        // FontAwesome glyphs sized for the action bar.
        MenuItem historyItem = menu.getItem(0);
        historyItem.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_history).actionBarSize());
        MenuItem searchItem = menu.getItem(1);
        searchItem.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_search).actionBarSize());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.icon_history){
                Intent in =new Intent(this, AdvShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("showFlag",2);
                in.putExtras(bundle);
                startActivity(in);
            return true;
        }
        if (id == R.id.icon_search){
            Intent in =new Intent(this, SearchActivity.class);
            startActivity(in);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    private class GetDataTaskForMore extends AsyncTask<String, Void, List<News>> {

        @Override
        protected List<News> doInBackground(String... params) {
            List<News> newsList = null;
            try {
                // Any exception yields null, which onPostExecute reports as a failed load.
                newsList = NewsHelper.getMoreList(moreIssueTime);
            } catch (Exception e) {
            }
            return newsList;
        }

        @Override
        protected void onPostExecute(List<News> result) {

            if (result!=null) {
                int newsSize = result.size();
                if (newsSize> 0) {
                    // The last item's issueTime becomes the next cursor, e.g. a page of 10 items
                    // moves moreIssueTime to item 9's time. An empty page leaves cursor and list
                    // unchanged, so the next scroll to the end asks again from the same point.
                    moreIssueTime = result.get(newsSize - 1).issueTime;
                    // Appends to whichever list the adapter currently holds, including one a
                    // RELOAD put in place.
                    mAdapter.mNewsList.addAll(result);
                    mAdapter.notifyDataSetChanged();
                }
                super.onPostExecute(result);
            } else {
                Toast.makeText(NewsListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
            // Cleared on success and failure alike so the next scroll or pull can start a task.
            isRefreshing = false;
        }

        @Override
        protected void onCancelled() {
            isRefreshing = false;
        }
    }

    /**
     * Fetches the whole index content; loadType decides how the news part is merged and which
     * failure feedback is shown.
     */
    private class GetDataTask extends AsyncTask<Void, Void, IndexContent> {

        private int loadType;
        public GetDataTask(int loadType) {
            this.loadType = loadType;
        }
        @Override
        protected IndexContent doInBackground(Void... params) {
            IndexContent indexContent = null;
            try {
                // REFRESH asks for items newer than latestIssueTime; every other type fetches the
                // first page from scratch.
                if (loadType == Constants.LOAD_DATA_REFRESH) {
                    indexContent = IndexContentHelper.getIndexContent(latestIssueTime,"");
                } else {
                    indexContent = IndexContentHelper.getIndexContent("","");
                }
            } catch (Exception e) {
            }
            return indexContent;
        }

        @Override
        protected void onPostExecute(IndexContent result) {
            // Hidden for every load type, covering both the first load and a retry from the reload
            // icon.
            loadingPad.setVisibility(View.GONE);
            if (result!=null) {
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                // Banner, index and bunker lists are replaced outright on every successful load,
                // refresh included.
                mAdapter.mScrollList = result.scrollList;
                mAdapter.mIndexList = result.bdiList;
                mAdapter.mBunkerList = result.bunkerList;
                // result.newsList is read without a null check, so any non-null result must carry
                // a news list.
                int newsSize = result.newsList.size();
                if (newsSize > 0) {
                    // Example: a RELOAD returning 20 items sets latestIssueTime to item 0's time
                    // and moreIssueTime to item 19's; a following REFRESH returning 3 items puts
                    // them at positions 0 to 2 and moves only latestIssueTime. An empty news list
                    // changes neither cursor.
                    latestIssueTime = result.newsList.get(0).issueTime;
                    if (loadType == Constants.LOAD_DATA_RELOAD) {
                        moreIssueTime = result.newsList.get(newsSize - 1).issueTime;
                    }
                    if (loadType == Constants.LOAD_DATA_REFRESH) {
                        mAdapter.mNewsList.addAll(0,result.newsList);
                    } else {
                        // Any load type other than REFRESH swaps in the fetched list instead of
                        // merging, dropping everything shown before.
                        mAdapter.mNewsList = result.newsList;
                    }
                }
            }

            //展示空页面
            if (loadType == Constants.LOAD_DATA_RELOAD && result == null) {
                mSwipeRefreshLayout.setVisibility(View.GONE);
                emptyPad.setVisibility(View.VISIBLE);
            }
            if (loadType == Constants.LOAD_DATA_REFRESH) {
                // Only the pull gesture starts the spinner, and that gesture only launches
                // REFRESH, so only REFRESH stops it here.
                mSwipeRefreshLayout.setRefreshing(false);
                isRefreshing = false;
                if (result==null) {
                    Toast.makeText(NewsListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            // Runs for every outcome, so even a failed load redraws the adapter's current lists.
            mAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            isRefreshing = false;
            loadingPad.setVisibility(View.GONE);
        }
    }
}
