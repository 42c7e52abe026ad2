/*
 * Lists the signed-in user's favourites in a RecyclerView, loaded page by page. onCreate starts
 * GetDataTask, which fetches the first page by user id and replaces the adapter's list. Each later
 * page comes from GetDataTaskForMore, started when a downward scroll reaches the last item; it
 * sends the createdTime of the last loaded favourite as a cursor and appends the result. The
 * isRefreshing flag stops a scroll from starting another page load while one is flagged as
 * running, and both tasks clear it when they finish or are cancelled. A failed fetch shows a short
 * toast and leaves the list as it was.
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
import com.teltero.mcshippingnews.model.UserFav;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.modelhelper.UserFavHelper;

import java.util.ArrayList;
import java.util.List;

public class MyFavActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyFavRecyclerViewAdapter mAdapter;
    private List<UserFav> mModelList;
    /**
     * True while a load is flagged as running; the scroll listener checks it before starting a
     * page load.
     */
    private boolean isRefreshing;
    /**
     * createdTime of the last favourite loaded so far, sent as the paging cursor; it stays null
     * until a non-empty page arrives.
     */
    private String moreTime;
    private UserInfo userInfo;
    /**
     * Shown in place of the list when the first load returns no favourites.
     */
    private View emptyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fav);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Back arrow drawn from a FontAwesome chevron; taps on it are handled in
        // onOptionsItemSelected.
        actionBar.setHomeAsUpIndicator(new IconDrawable(this, FontAwesomeIcons.fa_chevron_left).colorRes(R.color.toolbar_icon).actionBarSize());

        userInfo = AgentApplication.getInstance().getUserInfo();
        mModelList = new ArrayList<UserFav>();
        emptyList = findViewById(R.id.emptyList);
        recyclerView = (RecyclerView)findViewById(R.id.list);
        mLayoutManager = new LinearLayoutManager(this);
        // The adapter starts with this same empty list, but GetDataTask later points the adapter
        // at the list it fetched, and from then on this field no longer refers to the shown rows.
        mAdapter = new MyFavRecyclerViewAdapter(MyFavActivity.this, mModelList);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 20 items (positions 0 to 19), a load starts once position 19 is
                // visible and dy is positive; upward scrolls and layout passes with dy of 0 never
                // start one.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mAdapter.getItemCount();
                // load the next page once the last item is reached while scrolling down
                if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
                    if (isRefreshing) {

                    } else {
                        // Set here, before the task is queued, so a second scroll event cannot
                        // start another load with the same cursor.
                        isRefreshing = true;
                        new GetDataTaskForMore().execute();
                    }
                }
            }
        });

        new GetDataTask().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out that reverses the slide-in used by the screen that opened this one.
        overridePendingTransition(R.anim.stay, R.anim.out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            this.finish();
            overridePendingTransition(R.anim.stay, R.anim.out_to_right);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the page after moreTime and appends it to the adapter's list.
     */
    private class GetDataTaskForMore extends AsyncTask<Void, Void, List<UserFav>> {
        @Override
        protected List<UserFav> doInBackground(Void... params) {
            List<UserFav> list = null;
            try {
                // A failed request returns null, and onPostExecute then leaves the list and
                // cursor unchanged and says the load failed.
                list = UserFavHelper.findFavsForMoreByUser(userInfo.id, moreTime);
            } catch (Exception e) {
            }

            return list;
        }
        @Override
        protected void onPostExecute(List<UserFav> result) {
            isRefreshing = false;
            if (result != null) {
                int count = result.size();
                if(count > 0) {
                    // Example: a page whose last favourite has createdTime T makes T the cursor
                    // for the next request. An empty page leaves the cursor and the list
                    // unchanged, so a later scroll sends the same request again.
                    moreTime = result.get(count - 1).createdTime;
                    mAdapter.mModelList.addAll(result);
                    mAdapter.notifyDataSetChanged();
                }
                super.onPostExecute(result);
            } else {
                Toast.makeText(MyFavActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected void onCancelled() {
            isRefreshing = false;
        }
    }



    /**
     * Fetches the first page; any exception is swallowed and reported to onPostExecute as null.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<UserFav>> {
        @Override
        protected List<UserFav> doInBackground(Void... params) {
            isRefreshing = true;
            List<UserFav> list = null;
            try {
                list = UserFavHelper.findFavsForByUser(userInfo.id);
            } catch (Exception e) {
            }
            return list;
        }
        @Override
        protected void onPostExecute(List<UserFav> result) {
            isRefreshing = false;
            if (result != null) {
                int count = result.size();
                // The adapter now holds the returned list itself, not a copy, so later pages are
                // appended to this list.
                mAdapter.mModelList = result;
                if(count > 0) {
                    emptyList.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    moreTime = result.get(count - 1).createdTime;
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyList.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
                super.onPostExecute(result);
            } else {
                Toast.makeText(MyFavActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected void onCancelled() {
            isRefreshing = false;
        }
    }
}
