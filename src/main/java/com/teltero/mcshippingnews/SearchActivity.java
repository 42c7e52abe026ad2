/*
 * Runs a search screen: a submitted query goes to doSearch, which shows the loading pad, swaps the
 * history list for the result list, and starts a GetDataTask to fetch SearchRecord items off the
 * main thread. doSearch also records the query in a short history that is persisted in
 * SharedPreferences. GetDataTask.onPostExecute hands the fetched list to the
 * SearchRecyclerViewAdapter. The history adapter reads mHistoryList, which is rebuilt from
 * mHistorySet after every change. Its rows either rerun doSearch or delete their entry, and
 * clearing the query text brings the history list back.
 */
package com.teltero.mcshippingnews;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.teltero.mcshippingnews.model.SearchRecord;
import com.teltero.mcshippingnews.modelhelper.SearchRecordHelper;
import com.teltero.mcshippingnews.util.Constants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SearchActivity extends AppCompatActivity {
    private int searchFrom;
    String firstSearchStr;
    private SharedPreferences sharedata;
    private SearchView searchView;
    private Context mContext;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private SearchRecyclerViewAdapter mAdapter;
    List<SearchRecord> mSearchRecordList;
    private SearchHisRecyclerViewAdapter mHisAdapter;
    private View loadingPad;
    /**
     * Set true by doSearch and cleared when the GetDataTask finishes or is cancelled.
     */
    private boolean isRefreshing;
    private RecyclerView hisListView;
    /**
     * mHistorySet holds the unique queries and is what gets persisted; mHistoryList is a
     * positional copy for the history adapter and does not follow the set, so it must be rebuilt
     * after every change to the set.
     */
    List<String> mHistoryList;
    Set<String> mHistorySet;
    private View emptyPad;
    private IconTextView reloadIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Builds the up arrow from a font icon, tinted with the toolbar icon colour and sized for
        // the action bar.
        IconDrawable backIcon = new IconDrawable(this, FontAwesomeIcons.fa_chevron_left).colorRes(R.color.toolbar_icon).actionBarSize();
        actionBar.setHomeAsUpIndicator(backIcon);

        // The same private preferences file holds both the history set and the last submitted
        // query.
        sharedata = getSharedPreferences(Constants.SharedPreferences_Key, MODE_PRIVATE);

        mSearchRecordList = new ArrayList<SearchRecord>();
        // Copy: the set returned by SharedPreferences must not be modified
        mHistorySet = new HashSet<String>(sharedata.getStringSet("historySet", new HashSet<String>()));
        // Last query saved by doSearch, or empty when nothing has been searched yet.
        firstSearchStr = sharedata.getString("firstSearchStr", "");
        // A HashSet has no defined order, so the row order of the history list is not tied to when
        // each query was made.
        mHistoryList = new ArrayList<String>(mHistorySet);

        //Loading Pad
        loadingPad = findViewById(R.id.loading_pad);
        loadingPad.setVisibility(View.GONE);

        //Search Result List View
        recyclerView = (RecyclerView) findViewById(R.id.list);
        // The result adapter casts this context to Activity when it starts screens, so it must
        // come from a view of this activity.
        mContext = recyclerView.getContext();
        mLayoutManager = new LinearLayoutManager(mContext);
        // The adapter starts on the empty list; each finished search later replaces its
        // mModelList.
        mAdapter = new SearchRecyclerViewAdapter(mContext, mSearchRecordList);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

        //Search History List View
        hisListView = (RecyclerView) findViewById(R.id.his_list);
        mHisAdapter = new SearchHisRecyclerViewAdapter();
        hisListView.setAdapter(mHisAdapter);

        searchView = (SearchView)findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(false);  // 设置SearchView默认为展开显示
        searchView.setActivated(true);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // 监听事件
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            //这里是点击搜索按钮以后的监听
            @Override
            public boolean onQueryTextSubmit(String query) {
                // trimToEmpty turns null into "" and strips outer whitespace, so "  ship  " is
                // searched as "ship".
                String str = StringUtils.trimToEmpty(query);
                doSearch(str, 1);
                // Returning false lets the SearchView also run its own default submit handling
                // after doSearch.
                return false;
            }
            //这里是字符改变的监听
            @Override
            public boolean onQueryTextChange(String searchQuery) {
                String str = StringUtils.trimToEmpty(searchQuery);
                // Only blank text switches back to the history list; typing non-blank text changes
                // nothing until the query is submitted.
                if (str.equals("")) {
                    loadingPad.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    hisListView.setVisibility(View.VISIBLE);
                    return false;
                }
                // Reports the change as handled, so no search runs while typing.
                return true;
            }
        });
    }

    /**
     * fromFlag is 1 for a typed submit and 2 for a tap on a history row. With 2, the query is
     * copied into the box with submit set to false. Submitting there would call onQueryTextSubmit
     * and start a second search. Focus is also cleared.
     */
    public void doSearch(String qryStr, int fromFlag) {
        isRefreshing = true;
        loadingPad.setVisibility(View.VISIBLE);
        if (fromFlag == 2) {
            searchView.setQuery(qryStr, false);
            searchView.clearFocus();
        }
        hisListView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Each call starts its own task, and every task's onPostExecute replaces the list, so the
        // task that finishes last decides what is shown.
        new GetDataTask().execute(qryStr);
        // Eviction only starts once the set already holds more than 5 entries, so it can grow to 6
        // before one is removed per new query. The removed entry is index 0 of mHistoryList, which
        // is rebuilt from the set after each add, as the remove icon does.
        if ( ! mHistorySet.contains(qryStr)) {
            if (mHistorySet.size() > 5 && !mHistoryList.isEmpty()) {
                mHistorySet.remove(mHistoryList.get(0));
            }
            mHistorySet.add(qryStr);
            mHistoryList = new ArrayList<String>(mHistorySet);
            mHisAdapter.notifyDataSetChanged();
        }
        // The last query is saved even when it is already in the history; commit writes
        // synchronously before doSearch returns.
        SharedPreferences.Editor sharedataEditor = sharedata.edit();
        sharedataEditor.putString("firstSearchStr", qryStr);
        sharedataEditor.putStringSet("historySet", mHistorySet);
        sharedataEditor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the query box unfocused whenever the screen comes back to the front.
        searchView.clearFocus();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides this screen out to the right over a still one; the up arrow in
        // onOptionsItemSelected uses the same pair.
        overridePendingTransition(R.anim.stay, R.anim.out_to_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the toolbar shows only the up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; it closes the screen the same way
        // as the back key.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.out_to_right);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches results for one query on a worker thread; any exception from the helper becomes a
     * null result.
     */
    private class GetDataTask extends AsyncTask<String, Void, List<SearchRecord>> {
        @Override
        protected List<SearchRecord> doInBackground(String... params) {
            List<SearchRecord> list = null;
            try {
                // params[0] is the trimmed query passed by doSearch.
                list = SearchRecordHelper.getList(params[0]);
            } catch (Exception e){
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<SearchRecord> result) {
            // The loading pad goes and isRefreshing clears on every outcome; a null result keeps
            // the last results and says that the search failed.
            loadingPad.setVisibility(View.GONE);
            isRefreshing = false;
            if (result != null) {
                // The activity field and the adapter field both point at the new list, so results
                // replace the old ones rather than being appended.
                mSearchRecordList = result;
                mAdapter.mModelList = result;
                mAdapter.notifyDataSetChanged();
                super.onPostExecute(result);
            } else {
                Toast.makeText(SearchActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Resets the same state as a finished search but shows no message and leaves the list
            // alone.
            loadingPad.setVisibility(View.GONE);
            isRefreshing = false;
        }
    }

    /**
     * Holds no list of its own; it reads and edits the activity's mHistoryList and mHistorySet
     * directly.
     */
    private class SearchHisRecyclerViewAdapter
            extends RecyclerView.Adapter<SearchHisRecyclerViewAdapter.ViewHolder> {

        public SearchHisRecyclerViewAdapter() {

        }

        @Override
        public SearchHisRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_his_adapter, parent, false);
            return new SearchHisRecyclerViewAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SearchHisRecyclerViewAdapter.ViewHolder holder, int position) {
            // With no history, getItemCount still reports one row, and that row shows a
            // placeholder text with no remove icon.
            if (mHistoryList.size() == 0) {
                holder.title.setText("暂无搜索历史记录");
                holder.removeIcon.setVisibility(View.GONE);
                // A recycled row may still hold the search of a deleted entry.
                holder.mView.setOnClickListener(null);
            } else {
                // Captured at bind time so both listeners act on this row's query even if the list
                // is rebuilt later.
                final String model = mHistoryList.get(position);
                holder.title.setText(model);
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flag 2 puts the query into the search box and clears focus before
                        // searching.
                        doSearch(model, 2);
                    }
                });
                holder.removeIcon.setVisibility(View.VISIBLE);
                holder.removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is rebuilt before notifying, since the adapter reads the list,
                        // not the set. Removing the last entry leaves the placeholder row. Only
                        // the history set is persisted here, and the saved last query stays as it
                        // was.
                        mHistorySet.remove(model);
                        mHistoryList = new ArrayList<String>(mHistorySet);
                        mHisAdapter.notifyDataSetChanged();
                        SharedPreferences.Editor sharedataEditor = sharedata.edit();
                        sharedataEditor.putStringSet("historySet", mHistorySet);
                        sharedataEditor.commit();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Empty history gives 1 row, the placeholder; 3 entries give 3 rows.
            return mHistoryList.size() == 0 ? 1 : mHistoryList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView title;
            public final IconTextView removeIcon;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                title = (TextView) view.findViewById(R.id.title);
                removeIcon = (IconTextView) view.findViewById(R.id.removeIcon);
            }
        }
    }
}
