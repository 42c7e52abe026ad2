/*
 * Shows analysis reports in a list that can grow at both ends. A first load, and a reload from the
 * icon after a failed first load, fetches the initial page and replaces the adapter's list.
 * Pulling down fetches entries newer than latestIssueTime and puts them at the head. Scrolling
 * past the last row fetches entries older than moreIssueTime and appends them. The isRefreshing
 * flag is shared by pull-to-refresh and load-more so that only one of those two runs at a time;
 * their tasks clear it when they end, and any task clears it if cancelled.
 */
package com.teltero.mcshippingnews.report;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.joanzapata.iconify.widget.IconTextView;
import com.teltero.mcshippingnews.BottomTabBarFragment;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.AnalysisReport;
import com.teltero.mcshippingnews.modelhelper.AnalysisReportHelper;
import com.teltero.mcshippingnews.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends AppCompatActivity implements BottomTabBarFragment.OnFragmentInteractionListener{

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The adapter starts with this list; a successful reload puts the downloaded list into the
     * adapter in its place.
     */
    List<AnalysisReport> mModelList;
    ReportRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * True while a pull-to-refresh or load-more task runs; it is set on the main thread before the
     * task starts and reset in its onPostExecute or onCancelled.
     */
    private boolean isRefreshing;
    /**
     * Issue date of the first (newest) entry, sent with pull-to-refresh to ask for newer entries;
     * null until a load returns at least one entry.
     */
    private String latestIssueTime;
    /**
     * Issue date of the last (oldest) entry, sent with load-more; it is set by a non-empty reload
     * and by each non-empty load-more.
     */
    private String moreIssueTime;

    private View emptyPad;
    private IconTextView reloadIcon;
    private View loadingPad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 对列表进行初始化
        mModelList = new ArrayList<>();

        // 为RecycleView设置布局管理器和适配器
        RecyclerView recyclerView;
        recyclerView = (RecyclerView) findViewById(R.id.list);
        Context context = recyclerView.getContext();
        mLayoutManager = new LinearLayoutManager(context);
        mAdapter = new ReportRecyclerViewAdapter(context, mModelList);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mAdapter.getItemCount();
                // Fires only while scrolling down (dy > 0) with the last row visible. With 10
                // items, a last visible position of 9 (9 >= 9) starts a load-more, but position 8
                // does not.
                if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
                    // Scroll events keep arriving while a request is pending, and the flag keeps
                    // them from starting another one.
                    if(!isRefreshing) {
                        isRefreshing = true;
                        // 获取更多的内容
                        new GetDataTaskForMore().execute();
                    }
                }
            }
        });

        // 为SwipeRefreshLayout设置下拉刷新
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Red, green, blue and yellow, cycled by the refresh spinner.
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                if(!isRefreshing) {
                    isRefreshing = true;
                    // REFRESH: results go to the head of the list and the spinner is
                    // stopped afterwards. RELOAD replaces the list and handles the empty pad.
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

        reloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the empty pad for the loading pad before reloading; GetDataTask hides the
                // loading pad again when it ends or is cancelled.
                emptyPad.setVisibility(View.GONE);
                loadingPad.setVisibility(View.VISIBLE);
                new GetDataTask(Constants.LOAD_DATA_RELOAD).execute();
            }
        });

        // 首次启动时获取数据
        new GetDataTask(Constants.LOAD_DATA_RELOAD).execute();
    }

    /**
     * Runs a reload or a refresh; loadType decides both which request is made and how the result
     * is merged into the list.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<AnalysisReport>> {

        private int loadType;

        public GetDataTask(int type) {
            loadType = type;
        }

        @Override
        protected List<AnalysisReport> doInBackground(Void... params) {
            // 下载数据
            List<AnalysisReport> list = null;
            // Any exception is swallowed and leaves list null, which onPostExecute treats as a
            // failed load.
            try {
                if (loadType == Constants.LOAD_DATA_REFRESH) {
                    list = AnalysisReportHelper.getLatestList(latestIssueTime);
                }
                else {
                    list = AnalysisReportHelper.getList();
                }
            } catch (Exception e) {
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<AnalysisReport> result) {
            loadingPad.setVisibility(View.GONE);
            if (result != null) { // 下载数据成功
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                int count = result.size();
                // An empty result changes neither the list nor the issue dates. For a refresh, the
                // first entry of a non-empty result becomes the new head after the insert below,
                // so latestIssueTime keeps tracking the head.
                if (count > 0) {
                    // 保存最新的期刊号
                    latestIssueTime = result.get(0).issueDate;
                    if (loadType == Constants.LOAD_DATA_RELOAD) {
                        // 首次启动保存最小的期刊号
                        moreIssueTime = result.get(count - 1).issueDate;
                    }
                    // 将下载的数据保存到适配器的model中
                    if (loadType == Constants.LOAD_DATA_REFRESH) {
                        // Inserts the newer entries above the current ones in their own order:
                        // current [C, D] plus result [A, B] gives [A, B, C, D].
                        mAdapter.mModelList.addAll(0, result);
                    }
                    else {
                        // Replaces the adapter's list with the downloaded one, so entries loaded
                        // before are dropped.
                        mAdapter.mModelList = result;
                    }
                }
            }
            // Only a failed first load or reload shows the empty pad with its reload icon. A
            // failed refresh leaves the current list on screen and says that it failed.
            if (loadType == Constants.LOAD_DATA_RELOAD && result == null) {
                mSwipeRefreshLayout.setVisibility(View.GONE);
                emptyPad.setVisibility(View.VISIBLE);
            }
            // 停止下拉刷新动画
            if (loadType == Constants.LOAD_DATA_REFRESH) {
                mSwipeRefreshLayout.setRefreshing(false);
                isRefreshing = false;
                if (result == null) {
                    Toast.makeText(ReportActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
            // Runs after every outcome, including failed and empty results.
            mAdapter.notifyDataSetChanged();

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Clearing the flag keeps a cancelled task from blocking later refreshes and
            // load-mores; hiding the loading pad covers a reload that showed it.
            isRefreshing = false;
            loadingPad.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches entries older than moreIssueTime and appends them; only the scroll listener starts
     * it, with isRefreshing already set.
     */
    private class GetDataTaskForMore extends AsyncTask<String, Void, List<AnalysisReport>> {

        @Override
        protected List<AnalysisReport> doInBackground(String... params) {
            // 下载数据
            List<AnalysisReport> list = null;
            // Exceptions leave list null, which onPostExecute reports as a failure.
            try {
                list = AnalysisReportHelper.getMoreList(moreIssueTime);
            } catch (Exception e) {
                // do nothing
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<AnalysisReport> result) {
            if (result != null) { // 下载数据成功
                int count = result.size();
                // An empty result leaves the list and moreIssueTime unchanged, so the next scroll
                // to the bottom asks again with the same date.
                if (count > 0) {
                    // 保存较小的期刊号
                    moreIssueTime = result.get(count - 1).issueDate;
                    // 将下载的数据保存到适配器的model中
                    mAdapter.mModelList.addAll(result);
                    mAdapter.notifyDataSetChanged();
                }
                super.onPostExecute(result);
            } else {
                Toast.makeText(ReportActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
            // 停止"加载更多"动画
            isRefreshing = false;
        }

        @Override
        protected void onCancelled() {
            isRefreshing = false;
        }
    }

    /**
     * Required by the bottom tab bar fragment's listener interface; this activity does nothing
     * with the interaction.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }


}
