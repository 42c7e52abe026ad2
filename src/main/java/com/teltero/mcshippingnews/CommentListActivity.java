/*
 * Lists the comments on one item named by the modelType and modelId extras. GetDataTask fetches
 * the count and first page and replaces the list. GetDataTaskForMore starts when a downward scroll
 * reaches the last row, fetches the page after the moreTime cursor and appends it. isRefreshing is
 * set before each task starts and cleared when it ends, so scrolling starts no load while one is
 * marked as running. The write bar sends a guest to login and a user to CommentAddActivity, whose
 * RESULT_OK reloads from the first page.
 */
package com.teltero.mcshippingnews;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.teltero.mcshippingnews.model.InparamModelComment;
import com.teltero.mcshippingnews.model.ModelComment;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.modelhelper.ModelCommentHelper;
import com.teltero.mcshippingnews.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Comments on one item: count and list, more on scrolling to the end, and a bar to write one.
 */
public class CommentListActivity extends AppCompatActivity {
    private int modelType;
    private int modelId;
    private String modelTitle;
    private String modelImgUrl;

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private CommentListRecyclerViewAdapter mAdapter;
    private TextView commentCountTV;
    private View loadingPad;
    /**
     * True while a fetch is in flight; the scroll listener checks it so that more-loads do not
     * overlap.
     */
    private boolean isRefreshing;
    /** createdTime of the last row, the cursor for more. */
    private String moreTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(new IconDrawable(this, FontAwesomeIcons.fa_chevron_left).colorRes(R.color.toolbar_icon).actionBarSize());

        Bundle bundle = getIntent().getExtras();
        modelType = bundle.getInt("modelType");
        modelId = bundle.getInt("modelId");
        modelTitle = bundle.getString("modelTitle");
        modelImgUrl = bundle.getString("modelImgUrl");

        commentCountTV = (TextView) findViewById(R.id.commentCount);
        loadingPad = findViewById(R.id.loading_pad);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        // Kept in a field so the scroll listener can ask it for the last visible position.
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new CommentListRecyclerViewAdapter(this, new ArrayList<ModelComment>());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 rows, last visible position 19 and a downward scroll (dy > 0),
                // a load starts; upward scrolls and layout passes with dy 0 start none.
                if (lastVisibleItem >= mAdapter.getItemCount() - 1 && dy > 0 && !isRefreshing) {
                    isRefreshing = true;
                    InparamModelComment in = newInparam();
                    // moreTime is null when the first page was empty or has not yet arrived.
                    in.createdTime = moreTime;
                    new GetDataTaskForMore().execute(in);
                }
            }
        });

        findViewById(R.id.goCommentView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AgentApplication.getInstance().getUserInfo() == null) {
                    Intent in = new Intent(CommentListActivity.this, LoginActivity.class);
                    Bundle bundle = new Bundle();
                    // This path only opens login; after logging in, the user has to tap the bar
                    // again to reach the comment screen.
                    bundle.putInt("fromFlag", 1);
                    in.putExtras(bundle);
                    startActivity(in);
                } else {
                    Intent in = new Intent(CommentListActivity.this, CommentAddActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("modelType", modelType);
                    bundle.putInt("modelId", modelId);
                    bundle.putString("modelTitle", modelTitle);
                    bundle.putString("modelImgUrl", modelImgUrl);
                    in.putExtras(bundle);
                    // onActivityResult looks only at resultCode, so request code 0 is not checked
                    // there.
                    startActivityForResult(in, 0);
                    overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                }
            }
        });

        // Set before the first load so that the scroll listener cannot start a more-load before
        // the first page exists.
        isRefreshing = true;
        new GetDataTask().execute(newInparam());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A comment or reply was added: count and list again
        if (resultCode == RESULT_OK) {
            isRefreshing = true;
            new GetDataTask().execute(newInparam());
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

    private InparamModelComment newInparam() {
        InparamModelComment in = new InparamModelComment();
        in.modelType = modelType;
        in.modelId = modelId;
        UserInfo userInfo = AgentApplication.getInstance().getUserInfo();
        // A guest sends userInfoId 0.
        in.userInfoId = userInfo != null ? userInfo.id : 0;
        return in;
    }

    private class GetDataTask extends AsyncTask<InparamModelComment, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(InparamModelComment... params) {
            Map<String, Object> map = null;
            try {
                // Any exception yields null, which onPostExecute reports with a load-failure
                // toast.
                map = ModelCommentHelper.findModelCommentInfoByModel(params[0]);
            } catch (Exception e) {
            }
            return map;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Map<String, Object> result) {
            isRefreshing = false;
            loadingPad.setVisibility(View.GONE);
            if (result != null) {
                List<ModelComment> list = (List<ModelComment>) result.get("list");
                // The count comes from the response's "count" value rather than the list size, so
                // it can exceed the rows loaded so far.
                commentCountTV.setText("共 " + result.get("count") + " 条评论");
                // Replaces the whole list, discarding any pages added by scrolling, and the next
                // line resets the cursor to match.
                mAdapter.mModelList = list;
                // Example: if the last row was created at time T, T becomes the cursor; an empty
                // page sets it to null.
                moreTime = list.size() > 0 ? list.get(list.size() - 1).createdTime : null;
                recyclerView.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(CommentListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            isRefreshing = false;
        }
    }

    private class GetDataTaskForMore extends AsyncTask<InparamModelComment, Void, List<ModelComment>> {

        @Override
        protected List<ModelComment> doInBackground(InparamModelComment... params) {
            List<ModelComment> list = null;
            try {
                list = ModelCommentHelper.findCommentListForMoreByModel(params[0]);
            } catch (Exception e) {
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<ModelComment> result) {
            isRefreshing = false;
            // An empty page ends the load silently, and a later downward scroll asks again with
            // the same cursor.
            if (result != null && result.size() > 0) {
                moreTime = result.get(result.size() - 1).createdTime;
                // Appends to the list object that GetDataTask installed, so that list must allow
                // addAll.
                mAdapter.mModelList.addAll(result);
                mAdapter.notifyDataSetChanged();
            } else if (result == null) {
                Toast.makeText(CommentListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            isRefreshing = false;
        }
    }
}
