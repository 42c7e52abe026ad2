/*
 * Shows the comments that one user has made, as a scrolling list with a placeholder for when there
 * are none. newInstance puts the user id in the fragment's arguments, and onCreate reads it back
 * and creates an empty list. onCreateView connects a RecyclerView to a
 * UserCommentListRecyclerViewAdapter over that list, then starts GetDataTask with the user id and
 * an offset of 0. The task calls ModelCommentHelper off the UI thread. Back on the UI thread, it
 * hands the "list" entry of the returned map to the adapter and switches between the list and the
 * placeholder. isRefreshing is true from the start of the load until it finishes or is cancelled.
 */
package com.teltero.mcshippingnews.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.InparamModelComment;
import com.teltero.mcshippingnews.model.ModelComment;
import com.teltero.mcshippingnews.modelhelper.ModelCommentHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的评论
 */
public class UserCommentListFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the user id and onCreate reads it back.
     */
    private static final String ARG_USER_INFO_ID = "param1";

    /**
     * Set true when the background load begins and false when it completes or is cancelled; the
     * scroll listener reads it.
     */
    private boolean isRefreshing;
    
    /**
     * Offset sent as firstResult in the request; onCreate sets it to 0.
     */
    private int firstResult;
    
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private UserCommentListRecyclerViewAdapter mAdapter;
    private View emptyList;

    private int mUserInfoId;
    /**
     * List given to the adapter when the view is built; after a successful load the adapter holds
     * the result's list instead, so this one is no longer what is shown.
     */
    private List<ModelComment> mModelList;
    private GetDataTask mGetDataTask;

    public UserCommentListFragment() {
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     * 
     * @param userInfoId
     * @return A new instance of fragment UserCommentListFragment.
     */
    public static UserCommentListFragment newInstance(int userInfoId) {
        // The id is stored in the arguments bundle rather than a field so that onCreate can still
        // read it after the framework recreates the fragment.
        UserCommentListFragment fragment = new UserCommentListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_INFO_ID, userInfoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mUserInfoId stays 0, and the request goes out for user id 0.
        if (getArguments() != null) {
            mUserInfoId = getArguments().getInt(ARG_USER_INFO_ID);
        }
        
        firstResult = 0;
        mModelList = new ArrayList<ModelComment>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_comment_list, container,false);

        emptyList = view.findViewById(R.id.emptyList);
        
        // Set the adapter
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        // The RecyclerView's context is used for both the layout manager and the adapter.
        final Context context = recyclerView.getContext();
        mLayoutManager = new LinearLayoutManager(context);
        mAdapter = new UserCommentListRecyclerViewAdapter(context, mModelList);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

        // The condition holds when the last visible position reaches the final item while the list
        // moves down; for example, with 10 items, position 9 >= 9 and dy > 0.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mAdapter.getItemCount();
                // dy>0 表示向下滑动
                if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
                    if (!isRefreshing) {
                    }
                }
            }
        });

        // A new request is built each time the view is created, so every new view reloads from the
        // current offset.
        InparamModelComment inparam = new InparamModelComment();
        inparam.userInfoId = mUserInfoId;
        inparam.firstResult = firstResult;
        
        mGetDataTask = new GetDataTask();
        mGetDataTask.execute(inparam);
        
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

    /**
     * Runs the per-user comment query off the UI thread; params[0] is the request built in
     * onCreateView, and the returned map is expected to hold the comments under "list".
     */
    private class GetDataTask extends AsyncTask<InparamModelComment, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(InparamModelComment... params) {
            isRefreshing = true;
            // Stays null if the helper throws, and onPostExecute then leaves both views as they
            // were and says the load failed.
            Map<String, Object> result = null;

            try {
                result = ModelCommentHelper.findModelCommentInfoByUser(params[0]);
            } catch (Exception e) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            isRefreshing = false;

            if (result != null) {
                // The adapter's list reference is swapped for the result's list rather than filled
                // in place.
                mAdapter.mModelList = (List<ModelComment>) result.get("list");
                int count = mAdapter.mModelList.size();
                // A count above 0 shows the list and hides the placeholder; a count of 0 does the
                // reverse.
                if (count > 0) {
                    emptyList.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    // 列表空白则显示为空的UI pad
                    recyclerView.setVisibility(View.GONE);
                    emptyList.setVisibility(View.VISIBLE);
                }

                // Needed after the swap so the RecyclerView rebinds every row against the new
                // list.
                mAdapter.notifyDataSetChanged();
                super.onPostExecute(result);
            } else {
                Toast.makeText(recyclerView.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            // onPostExecute does not run for a cancelled task, so the flag must be cleared here as
            // well.
            isRefreshing = false;
        }
    }

}
