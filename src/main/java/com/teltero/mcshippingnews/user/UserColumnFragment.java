/*
 * Shows one user's columns in a list that loads its first page when the view is created and
 * appends further pages as the user scrolls to the bottom. The user id travels in the fragment
 * arguments from newInstance to onCreate. GetDataTask replaces the adapter's list and swaps
 * between the list and an empty view. GetDataTaskForMore passes a cursor, moreUpdatedTime, taken
 * from the last item's updatedTime, and appends the result. isRefreshing is shared by both tasks
 * and the scroll listener, and an append starts only while it is false.
 */
package com.teltero.mcshippingnews.user;

import android.content.Context;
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

import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.AuthorColumn;
import com.teltero.mcshippingnews.modelhelper.AuthorColumnHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UserColumnFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserColumnFragment extends Fragment {

    /**
     * Whose columns are listed; stays 0 when the fragment has no arguments.
     */
    private int mUserInfoId;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView recyclerView;
    private View emptyList;

    private List<AuthorColumn> mModelList;
    private UserColumnRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Paging cursor: the updatedTime of the last column loaded, passed to getMoreList for the next
     * page; null until a nonempty page arrives.
     */
    private String moreUpdatedTime;

    private static final String ARG_USER_INFO_ID = "param1";
    private GetDataTask mGetDataTask;
    private boolean isRefreshing;

    public UserColumnFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment UserColumnFragment.
     */
    public static UserColumnFragment newInstance(int userInfoId) {
        // The id is stored in the argument Bundle, which the platform keeps when it recreates the
        // fragment, so onCreate can read it back.
        UserColumnFragment fragment = new UserColumnFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_INFO_ID, userInfoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserInfoId = getArguments().getInt(ARG_USER_INFO_ID);
        }

        // Created in onCreate, so it exists before onCreateView builds the adapter around it.
        mModelList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_column, container, false);
        emptyList = view.findViewById(R.id.emptyList);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // The RecyclerView's context is used for the layout manager and adapter here, and for the
        // failure toasts later.
        Context context = recyclerView.getContext();
        mLayoutManager = new LinearLayoutManager(context);

        mAdapter = new UserColumnRecyclerViewAdapter(context, mModelList);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mAdapter.getItemCount();

                // There is no minimum item count here, so any downward scroll that reaches the
                // last row asks for more, even after a short first page.
                if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
                    // isRefreshing is set here, before the task is queued, so rapid scroll events
                    // cannot start overlapping loads.
                    if (isRefreshing == false) {
                        isRefreshing = true;
                        GetDataTaskForMore task = new GetDataTaskForMore();
                        task.execute();
                    }
                }
            }
        });

        // Runs on every onCreateView, so a recreated view reloads the first page and resets the
        // cursor.
        GetDataTask task = new GetDataTask();
        task.execute();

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

    private class GetDataTaskForMore extends AsyncTask<String, Void, List<AuthorColumn>> {

        @Override
        protected List<AuthorColumn> doInBackground(String... params) {
            List<AuthorColumn> list = null;
            try {
                list = AuthorColumnHelper.getMoreList(mUserInfoId, moreUpdatedTime);
            } catch (Exception e) {
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<AuthorColumn> result) {
            // Cleared first, so a failed or empty page lets the next scroll retry with the same
            // cursor.
            isRefreshing = false;
            if (result != null) {
                int count = result.size();
                if (count > 0) {
                    // The cursor moves to the last item of the page; if that item's updatedTime is
                    // T, the next scroll asks getMoreList for the page after T.
                    moreUpdatedTime = result.get(count - 1).updatedTime;
                    mAdapter.mModelList.addAll(result);
                    mAdapter.notifyDataSetChanged();
                }

                super.onPostExecute(result);
            } else {
                Toast.makeText(recyclerView.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            isRefreshing = false;
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, List<AuthorColumn>> {

        @Override
        protected List<AuthorColumn> doInBackground(Void... params) {
            // Marks a load in progress during the first fetch, which the scroll listener checks
            // before starting an append.
            isRefreshing = true;

            List<AuthorColumn> list = null;
            try {
                list = AuthorColumnHelper.getList(mUserInfoId);
            } catch (Exception e) {
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<AuthorColumn> result) {
            isRefreshing = false;
            if (result != null) {
                int count = result.size();
                // The fetched list becomes the adapter's list, so later appends go into it.
                mAdapter.mModelList = result;

                if (count > 0) {
                    // Paging restarts from this page's last item each time the first page is
                    // reloaded.
                    moreUpdatedTime = result.get(count - 1).updatedTime;
                    emptyList.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyList.setVisibility(View.VISIBLE);
                }

                mAdapter.notifyDataSetChanged();
                super.onPostExecute(result);
            } else {
                Toast.makeText(recyclerView.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            isRefreshing = false;
        }
    }
}
