/*
 * Loads a list of author UserInfo records on a background thread and shows them in a vertical
 * RecyclerView, with pull-to-refresh and a reload icon for retries. onCreate makes an empty list,
 * and onCreateView hands it to the adapter, wires the swipe layout and reload icon, then starts
 * the first GetDataTask. The task fetches the records off the main thread. Its onPostExecute runs
 * on the main thread and either replaces the adapter's list or hides the list and shows the empty
 * pad. The isRefreshing flag lets only one pull-triggered fetch run at a time.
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

import com.joanzapata.iconify.widget.IconTextView;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.modelhelper.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class AuthorMainFragment extends Fragment {

    private LinearLayoutManager mLayoutManager;
    private AuthorMainRecyclerViewAdapter mAdapter;
    /**
     * Starts as the empty list given to the adapter; after a successful load the adapter holds the
     * result list instead, so this field no longer refers to what is displayed.
     */
    private List<UserInfo> mModelList;
    private GetDataTask mGetDataTask;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set by the pull-to-refresh listener before it starts a task, and cleared in both
     * onPostExecute and onCancelled so the next pull can start another fetch.
     */
    private boolean isRefreshing;
    private View loadingPad;
    private IconTextView reloadIcon;
    private View emptyPad;

    public AuthorMainFragment() {
    }

    @SuppressWarnings("unused")
    public static AuthorMainFragment newInstance() {
        AuthorMainFragment fragment = new AuthorMainFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so the list already exists when onCreateView passes it to the
        // adapter.
        mModelList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authormain_list, container, false);

        // Set the adapter
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        Context context = recyclerView.getContext();
        mLayoutManager = new LinearLayoutManager(context);
        mAdapter = new AuthorMainRecyclerViewAdapter(context, mModelList);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // A pull while a fetch is still running starts nothing.
                if (!isRefreshing) {
                    isRefreshing = true;
                    mGetDataTask = new GetDataTask();
                    mGetDataTask.execute();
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
                new GetDataTask().execute();
            }
        });

        // The first load runs each time the view is created.
        mGetDataTask = new GetDataTask();
        mGetDataTask.execute();

        return view;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private class GetDataTask extends AsyncTask<Void, Void, List<UserInfo>> {
        @Override
        protected List<UserInfo> doInBackground(Void... params) {
            List<UserInfo> result = null;
            try {
                // Called with the fixed arguments 0 and 30; any exception leaves result null,
                // which onPostExecute treats as a failed load.
                result = UserInfoHelper.findAuthorInfoList(0, 30);
            } catch (Exception ex) { }
            return result;
        }

        @Override
        protected void onPostExecute(List<UserInfo> result) {

            // Hidden in both outcomes, so a retry from the reload icon ends with the loading pad
            // gone.
            loadingPad.setVisibility(View.GONE);
            isRefreshing = false;
            mGetDataTask = null;

            // Only a null result counts as failure; an empty non-null list is shown as an empty
            // list, not as the empty pad.
            if (result == null) {

                mSwipeRefreshLayout.setVisibility(View.GONE);
                emptyPad.setVisibility(View.VISIBLE);

            } else {

                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                // Replaces the adapter's list rather than appending to it, so each load shows only
                // the latest batch.
                mAdapter.mModelList = result;
                mAdapter.notifyDataSetChanged();

                super.onPostExecute(result);
            }

            // Stops the pull spinner in every outcome.
            mSwipeRefreshLayout.setRefreshing(false);
        }
        @Override
        protected void onCancelled() {
            // A cancelled task never reaches onPostExecute, so the flag and spinner have to be
            // reset here.
            isRefreshing = false;
            mGetDataTask = null;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

}
