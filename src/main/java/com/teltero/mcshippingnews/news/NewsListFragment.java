/*
 * Shows the same banner, index, bunker and news content as the home activity, but inside a
 * fragment whose root view is the SwipeRefreshLayout. onCreateView wires up the RecyclerView and
 * starts a RELOAD; a pull starts a REFRESH that prepends news newer than latestIssueTime, and
 * reaching the end starts a load-more that appends news after moreIssueTime. Refresh and load-more
 * are guarded by separate flags, isRefreshing and isLoadingMore, so they can run at the same time.
 * The host must implement OnListFragmentInteractionListener, which onAttach enforces, and that
 * listener is handed to the adapter. On a failed fetch the stack trace is printed and the shown
 * lists stay as they were.
 */
package com.teltero.mcshippingnews.news;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltero.mcshippingnews.R;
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
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class NewsListFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Replaced by the argument value in onCreate; stays 1 only when the fragment has no arguments
     * at all.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NewsListFragment() {
    }

    @SuppressWarnings("unused")
    public static NewsListFragment newInstance(int columnCount) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    private NewsListRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private List<ScrollInfo> mScrollList;
    private List<Indexhis> mIndexList;
    private List<News> mNewsList;
    private List<BunkerParticular> mBunkerList;
    /**
     * Guards end-of-list fetches only; pulls are guarded by isRefreshing.
     */
    private boolean isLoadingMore;
    private boolean isRefreshing;
    /**
     * issueTime of the last news item fetched so far, used as the load-more cursor.
     */
    private String moreIssueTime;
    /**
     * issueTime of the first item in the latest non-empty RELOAD or REFRESH result, used as the
     * refresh cursor.
     */
    private String latestIssueTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        mScrollList = new ArrayList<>();
        mIndexList = new ArrayList<>();
        mNewsList = new ArrayList<>();
        mBunkerList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);

        // Set the adapter
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        Context context = recyclerView.getContext();
        mLayoutManager = new LinearLayoutManager(context);
        // mListener is already set here because onAttach runs before onCreateView.
        mAdapter = new NewsListRecyclerViewAdapter(context,mScrollList, mIndexList, mNewsList,mBunkerList, mListener);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

        //滑到底部自动加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // Example: with 12 items and item 11 the last visible, 11 >= 11 holds and a
                // downward scroll starts a load-more unless one is already running.
                int totalItemCount = mAdapter.getItemCount();

                // dy>0 表示向下滑动
                if (lastVisibleItem >= totalItemCount - 1  && dy > 0) {
                    if (isLoadingMore) {
                        return;
                    }
                    isLoadingMore = true;
                    new GetDataTaskForMore().execute();
                }
            }
        });

        // The cast requires the root of fragment_news_list to be a SwipeRefreshLayout.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view;

        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull made while a refresh is still running starts no second task.
                if (!isRefreshing) {
                    isRefreshing=true;
                    new GetDataTask(Constants.LOAD_DATA_REFRESH).execute();
                }
            }
        });

        // Runs on every onCreateView, so a re-created view fetches the first page again rather
        // than using the cursors.
        new GetDataTask(Constants.LOAD_DATA_RELOAD).execute();

        return view;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host cannot receive list interactions.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the host after detaching.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(News item);
    }
    private class GetDataTaskForMore extends AsyncTask<String, Void, List<News>> {

        @Override
        protected List<News> doInBackground(String... params) {
            List<News> newsList = null;
            try {
                // On an exception the trace is printed and null is returned, which onPostExecute
                // treats as nothing to add.
                newsList = NewsHelper.getMoreList(moreIssueTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newsList;
        }

        @Override
        protected void onPostExecute(List<News> result) {
            if (result != null) {
                int newsSize = result.size();
                if (newsSize> 0) {
                    // The last item's issueTime becomes the next cursor; an empty page leaves both
                    // cursor and list unchanged.
                    moreIssueTime = result.get(newsSize-1).issueTime;
                    mAdapter.mNewsList.addAll(result);
                    mAdapter.notifyDataSetChanged();
                }
            }
            // Reset on every outcome so the next scroll to the end can fetch again.
            isLoadingMore=false;
            super.onPostExecute(result);
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, IndexContent> {

        private int loadType;
        public GetDataTask(int loadType) {
            this.loadType = loadType;
        }
        @Override
        protected IndexContent doInBackground(Void... params) {
            IndexContent indexContent = null;
            try {
                if (loadType == Constants.LOAD_DATA_REFRESH) {
                    indexContent = IndexContentHelper.getIndexContent(latestIssueTime,"");
                } else {
                    indexContent = IndexContentHelper.getIndexContent("","");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return indexContent;
        }

        @Override
        protected void onPostExecute(IndexContent result) {
            if (result != null) {
                mAdapter.mScrollList = result.scrollList;
                mAdapter.mIndexList = result.bdiList;
                mAdapter.mBunkerList = result.bunkerList;
                // result.newsList is read without a null check, so any non-null result must carry
                // a news list.
                int newsSize = result.newsList.size();
                if (newsSize > 0) {
                    latestIssueTime = result.newsList.get(0).issueTime;
                    if (loadType == Constants.LOAD_DATA_RELOAD) {
                        moreIssueTime = result.newsList.get(newsSize - 1).issueTime;
                    }
                    if (loadType == Constants.LOAD_DATA_REFRESH) {
                        // Prepends: with 20 items shown and 3 new ones, the new items take
                        // positions 0 to 2 and the older 20 shift to 3 to 22.
                        mAdapter.mNewsList.addAll(0,result.newsList);
                    } else {
                        // RELOAD swaps in the fetched list, dropping what was shown before.
                        mAdapter.mNewsList = result.newsList;
                    }
                }
            }
            // Only REFRESH comes from the pull gesture, so only it stops the spinner; a failed
            // refresh shows no message here.
            if (loadType == Constants.LOAD_DATA_REFRESH) {
                mSwipeRefreshLayout.setRefreshing(false);
                isRefreshing = false;
            }
            mAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

}
