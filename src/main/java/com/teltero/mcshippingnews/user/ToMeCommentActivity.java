/*
 * Shows the list of comments addressed to the signed-in user, loading the first page on creation
 * and further pages as the list is scrolled to its end. onCreate wires a RecyclerView to
 * ToMeCommentRecyclerViewAdapter and starts GetDataTask, which replaces the adapter's list and
 * swaps between the list and an empty view. A scroll listener starts GetDataTaskForMore, which
 * queries from an offset equal to the adapter's current item count and appends what comes back.
 * The isRefreshing flag is shared by both tasks and the listener, and a new append starts only
 * while it is false.
 */
package com.teltero.mcshippingnews.user;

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

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.teltero.mcshippingnews.AgentApplication;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.InparamModelComment;
import com.teltero.mcshippingnews.model.ModelComment;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.modelhelper.ModelCommentHelper;

import java.util.ArrayList;
import java.util.List;

public class ToMeCommentActivity extends AppCompatActivity {

    /**
     * Signed-in user taken from the application singleton; its id selects whose comments both
     * tasks fetch.
     */
    private UserInfo userInfo;
    private RecyclerView recyclerView;
    private View emptyList;
    private List<ModelComment> mModelList;
    private ToMeCommentRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * True while a load is queued or running; set by the scroll listener or the first-page task,
     * and cleared in each task's onPostExecute or onCancelled.
     */
    private boolean isRefreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_me_comment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The up indicator is a chevron drawn from an icon font, tinted with the toolbar icon
        // color and sized for the action bar.
        actionBar.setHomeAsUpIndicator(new IconDrawable(this, FontAwesomeIcons.fa_chevron_left).colorRes(R.color.toolbar_icon).actionBarSize());

        userInfo = AgentApplication.getInstance().getUserInfo();
        mModelList = new ArrayList<>();

        emptyList = findViewById(R.id.emptyList);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        mLayoutManager = new LinearLayoutManager(this);

        mAdapter = new ToMeCommentRecyclerViewAdapter(this, mModelList);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mAdapter.getItemCount();

                // Fires only when scrolling down (dy > 0) with the last row visible; for example,
                // with 21 items the last index is 20, and 20 >= 21 - 1 holds.
                if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
                    //只有比20大，才开始加载
                    if (mAdapter.mModelList.size() > 20) {
                        // isRefreshing is set here, before the task is queued, so a second scroll
                        // event cannot start another load with the same offset.
                        if (isRefreshing == false) {
                            isRefreshing = true;
                            GetDataTaskForMore task = new GetDataTaskForMore();
                            task.execute();
                        }
                    }
                }
            }
        });

        GetDataTask task = new GetDataTask();
        task.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation: the screen underneath stays put while this one
        // slides out to the right.
        overridePendingTransition(R.anim.stay, R.anim.out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            // The up button finishes with the same exit animation as back, and the item still
            // falls through to super.
            finish();

            overridePendingTransition(R.anim.stay, R.anim.out_to_right);
        }

        return super.onOptionsItemSelected(item);
    }

    private class GetDataTaskForMore extends AsyncTask<Void, Void, List<ModelComment>> {

        @Override
        protected List<ModelComment> doInBackground(Void... params) {
            // Runs on a worker thread and reads the adapter's current list size as the query
            // offset.
            InparamModelComment in = new InparamModelComment();
            in.toUserInfoId = userInfo.id;
            // With 25 comments already shown, the next query asks from position 25, so each page
            // continues where the list ends.
            in.firstResult = mAdapter.mModelList.size();

            List<ModelComment> list = null;
            try {
                // Any exception leaves list null, which onPostExecute treats as "no change" and
                // reports as a failed load.
                list = ModelCommentHelper.findToMeList(in);
            } catch (Exception e) {
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<ModelComment> result) {
            // Cleared before the result is checked, so a failed or empty page still lets the next
            // scroll try again.
            isRefreshing = false;
            if (result != null) {
                int count = result.size();
                // An empty page adds nothing and shows no message, so a later scroll repeats the
                // same offset.
                if (count > 0) {
                    mAdapter.mModelList.addAll(result);
                    mAdapter.notifyDataSetChanged();
                }

                super.onPostExecute(result);
            } else {
                Toast.makeText(ToMeCommentActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            isRefreshing = false;
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, List<ModelComment>> {

        @Override
        protected List<ModelComment> doInBackground(Void... params) {
            // Marks a load in progress during the first fetch, which the scroll listener checks
            // before starting an append.
            isRefreshing = true;

            InparamModelComment in = new InparamModelComment();
            // Unlike the append task, this query sets no firstResult.
            in.toUserInfoId = userInfo.id;

            List<ModelComment> list = null;
            try {
                list = ModelCommentHelper.findToMeList(in);
            } catch (Exception e) {
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<ModelComment> result) {
            isRefreshing = false;
            if (result != null) {
                int count = result.size();
                // The fetched list becomes the adapter's list, so later appends through
                // mAdapter.mModelList extend it.
                mAdapter.mModelList = result;

                // The empty view and the list are swapped, so exactly one of them is visible after
                // a successful load; on failure (null) neither changes and a toast says so.
                if (count > 0) {
                    emptyList.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyList.setVisibility(View.VISIBLE);
                }

                mAdapter.notifyDataSetChanged();
                super.onPostExecute(result);
            } else {
                Toast.makeText(ToMeCommentActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            isRefreshing = false;
        }
    }
}
