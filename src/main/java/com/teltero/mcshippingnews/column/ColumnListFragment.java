/*
 * Shows AuthorColumn items in a list that loads in three ways: a full reload on creation or from
 * the reload icon, a pull-to-refresh that puts newer items at the top, and a scroll to the end
 * that appends older items. Two cursors link these loads. latestUpdatedTime is the updatedTime of
 * the first item of the last non-empty reload or refresh and is passed to getLatestList.
 * moreUpdatedTime is the updatedTime of the last item of the last non-empty reload or load-more
 * and is passed to getMoreList. The isRefreshing flag is shared by refresh and load-more, so only
 * one of them runs at a time. The host must implement OnFragmentInteractionListener; onAttach
 * checks this, and the listener is passed to the adapter.
 */
package com.teltero.mcshippingnews.column;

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
import android.widget.Toast;

import com.joanzapata.iconify.widget.IconTextView;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.AuthorColumn;
import com.teltero.mcshippingnews.modelhelper.AuthorColumnHelper;
import com.teltero.mcshippingnews.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class ColumnListFragment extends Fragment {
    /**
     * Argument keys read in onCreate; newInstance sets no arguments, so mParam1 and mParam2 stay
     * null for fragments built through it.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach, which runs before onCreateView hands it to the adapter.
     */
    private OnFragmentInteractionListener mListener;
    private LinearLayoutManager mLayoutManager;
    private ColumnListRecyclerViewAdapter mAdapter;
    private List<AuthorColumn> mModelList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View loadingPad;
    private IconTextView reloadIcon;
    private View emptyPad;
    /**
     * Load-more cursor; stays null until a reload returns at least one item.
     */
    private String moreUpdatedTime;
    /**
     * Refresh cursor, taken from index 0 of a non-empty reload or refresh result.
     */
    private String latestUpdatedTime;
    /**
     * Guard shared by pull-to-refresh and load-more; set before either task starts and cleared
     * when it finishes or is cancelled.
     */
    private boolean isRefreshing;

    public ColumnListFragment() {
    }

    @SuppressWarnings("unused")
    public static ColumnListFragment newInstance() {
        ColumnListFragment fragment = new ColumnListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        mModelList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_column_list, container, false);

        // Set the adapter
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        Context context = recyclerView.getContext();
        mLayoutManager = new LinearLayoutManager(context);
        mAdapter = new ColumnListRecyclerViewAdapter(context, mModelList, mListener);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 20 items, the last visible position 19 is at least 20 - 1, so a
                // downward scroll there triggers a load-more.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mAdapter.getItemCount();

                // Requiring dy > 0 means only downward scrolling at the end triggers it; scrolling
                // up past the last row does not.
                if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
                    // Further scroll events during a running load are ignored.
                    if (!isRefreshing) {
                        isRefreshing = true;
                        new GetDataTaskForMore().execute();
                    }
                }

            }

        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRefreshing) {
                    isRefreshing = true;
                    // REFRESH fetches only items newer than latestUpdatedTime and puts them at the
                    // top.
                    new GetDataTask(Constants.LOAD_DATA_REFRESH).execute();
                } else {
                    // A load-more is running, so this pull starts nothing and its spinner stops.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        emptyPad = view.findViewById(R.id.empty_pad);
        reloadIcon = (IconTextView) view.findViewById(R.id.reloadIcon);
        loadingPad = view.findViewById(R.id.loading_pad);
        reloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyPad.setVisibility(View.GONE);
                loadingPad.setVisibility(View.VISIBLE);
                // RELOAD replaces the whole list and resets both cursors from the new result.
                new GetDataTask(Constants.LOAD_DATA_RELOAD).execute();
            }
        });

        // The initial full load, which also fills both cursors.
        new GetDataTask(Constants.LOAD_DATA_RELOAD).execute();

        return view;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails immediately when the host does not implement the interface, rather than later when
        // the adapter uses it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the fragment's reference is cleared; the adapter keeps the reference it was given.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }

    private class GetDataTaskForMore extends AsyncTask<String, Void, List<AuthorColumn>> {
        @Override
        protected List<AuthorColumn> doInBackground(String... params) {
            List<AuthorColumn> result = null;
            try {

                // The cursor is read on the background thread; the first argument is the fixed
                // value 0.
                result = AuthorColumnHelper.getMoreList(0, moreUpdatedTime);

            } catch (Exception ex) { }
            return result;
        }

        @Override
        protected void onPostExecute(List<AuthorColumn> result) {

            // Null means the fetch failed. An empty list appends nothing and leaves the cursor
            // unchanged, so the next scroll to the end asks for the same page again.
            if (result != null) {

                int count = result.size();

                if (count > 0) {

                    // Example: a batch of 10 items moves the cursor to the updatedTime of item 9,
                    // the last one appended.
                    moreUpdatedTime = result.get(count - 1).updatedTime;

                    // Appends to whatever list the adapter holds at the moment, which after a
                    // reload is the reload's result list.
                    mAdapter.mModelList.addAll(result);
                    mAdapter.notifyDataSetChanged();
                }

                super.onPostExecute(result);
            } else {
                Toast.makeText(mSwipeRefreshLayout.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
            // Cleared in every outcome so the next scroll to the end can trigger another load.
            isRefreshing = false;
        }
        @Override
        protected void onCancelled() {
            isRefreshing = false;
        }
    }


    // loadType RELOAD: full load, REFRESH: pull-to-refresh for newer items
    private class GetDataTask extends AsyncTask<Void, Void, List<AuthorColumn>> {
        /**
         * Either Constants.LOAD_DATA_RELOAD or Constants.LOAD_DATA_REFRESH, fixed when the task is
         * constructed.
         */
        private int loadType;

        public GetDataTask(int loadType) {
            this.loadType = loadType;
        }

        @Override
        protected List<AuthorColumn> doInBackground(Void... params) {
            List<AuthorColumn> result = null;
            try {

                // Any value other than REFRESH takes the full-load branch.
                if (loadType == Constants.LOAD_DATA_REFRESH) {
                    result = AuthorColumnHelper.getLatestList(0, latestUpdatedTime);
                } else {
                    // The full load passes no cursor.
                    result = AuthorColumnHelper.getList();
                }

            } catch (Exception ex) { }
            return result;
        }

        @Override
        protected void onPostExecute(List<AuthorColumn> result) {

            // Hidden for both load types, including the retry started from the reload icon.
            loadingPad.setVisibility(View.GONE);

            if (result != null) {

                // Shows the list again when an earlier failed reload had hidden it.
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);

                int count = result.size();

                // An empty result changes neither the list nor the cursors; after an empty reload
                // the old items stay on screen.
                if (count > 0) {

                    // Index 0 is taken as the newest item. After a refresh it is the top of the
                    // prepended batch, so the next refresh asks only for items newer than that.
                    latestUpdatedTime = result.get(0).updatedTime;

                    // Only a reload moves the bottom cursor; a refresh adds items at the top and
                    // leaves the end of the list unchanged.
                    if (loadType == Constants.LOAD_DATA_RELOAD) {
                        moreUpdatedTime = result.get(count - 1).updatedTime;
                    }

                    if (loadType == Constants.LOAD_DATA_REFRESH) {
                        // Inserted at index 0 in the order received. Example: a list [C, D]
                        // refreshed with [A, B] becomes [A, B, C, D].
                        mAdapter.mModelList.addAll(0, result);
                    } else {
                        // Swaps the adapter's reference, so the fragment's mModelList no longer
                        // holds the displayed items.
                        mAdapter.mModelList = result;
                    }

                }

            }

            // A failed refresh keeps the current list on screen and says that it failed; only a
            // failed full load hides it behind the empty pad.
            if (loadType == Constants.LOAD_DATA_RELOAD && result == null) {

                mSwipeRefreshLayout.setVisibility(View.GONE);
                emptyPad.setVisibility(View.VISIBLE);
            }

            // Only REFRESH set isRefreshing and started the spinner, so only REFRESH clears them.
            if (loadType == Constants.LOAD_DATA_REFRESH) {
                mSwipeRefreshLayout.setRefreshing(false);
                isRefreshing = false;
                if (result == null) {
                    Toast.makeText(mSwipeRefreshLayout.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
            // Notifies the adapter in every outcome, including failures that changed nothing.
            mAdapter.notifyDataSetChanged();

            super.onPostExecute(result);
        }
        @Override
        protected void onCancelled() {
            // A reload never set the flag, but clearing it here still lets a cancelled refresh
            // release the guard.
            isRefreshing = false;
            loadingPad.setVisibility(View.GONE);
        }
    }
}
