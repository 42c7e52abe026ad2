/*
 * Shows videos in a swipeable tab strip: a fixed first tab for the latest videos, then one tab per
 * video type. The type list starts empty, so only the first tab exists until GetDataTask loads the
 * types off the main thread and swaps in the new list. The adapter then reports the new page
 * count. Each page is a VideoMainFragment built from a null type or from its own type. The
 * toolbar's search icon opens the search screen.
 */
package com.teltero.mcshippingnews.video;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.teltero.mcshippingnews.BottomTabBarFragment;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.SearchActivity;
import com.teltero.mcshippingnews.model.VideoType;
import com.teltero.mcshippingnews.modelhelper.VideoInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoViewPagerActivity extends AppCompatActivity
        implements VideoMainFragment.OnFragmentInteractionListener,
        BottomTabBarFragment.OnFragmentInteractionListener{

    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;
    /**
     * Page i above 0 maps to index i-1 here; the list is replaced whole, never edited in place.
     */
    private List<VideoType> mModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view_pager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Created before the adapter is attached, because setting up the pager and tabs asks
        // getCount straight away.
        mModelList = new ArrayList<>();
        // Create the adapter that will return a fragment for each section.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // Scrollable mode lets many type tabs run past the strip instead of being squeezed to fit.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Types load only after the pager is set up, so the first tab is shown without waiting.
        new GetDataTask().execute();
    }

    /**
     * Both fragment callbacks are empty; nothing the fragments report is acted on here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onFragmentInteraction() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video, menu);
        // Assumes the search item is the first entry in menu_video; its icon is drawn from the
        // icon font at action bar size.
        MenuItem searchItem = menu.getItem(0);
        searchItem.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_search).actionBarSize());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.icon_search) {
            Intent in = new Intent(this, SearchActivity.class);
            startActivity(in);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            VideoMainFragment fragment;
            // Position 0 gets a null type; other positions are offset by one, so position 3 gets
            // mModelList.get(2).
            if(position == 0){
                fragment = VideoMainFragment.newInstance(null);
            }else{
                VideoType model = mModelList.get(position-1);
                fragment = VideoMainFragment.newInstance(model);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // one page for the latest videos plus one per video type
            return mModelList.size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // set tab title
            String tabTitle;
            // Titles use the same offset: position 0 has a fixed title and the others use their
            // type's name.
            if(position == 0){
                tabTitle = "最新视频";
            }else{
                VideoType model = mModelList.get(position-1);
                tabTitle = model.name;
            }


            return tabTitle;
        }
    }

    private class GetDataTask extends AsyncTask<String, Void, List<VideoType>> {

        @Override
        protected List<VideoType> doInBackground(String... params) {
            List<VideoType> modelList = null;

            try {
                // Any exception is swallowed and null is returned, which leaves the current list,
                // and so the single tab, as it was.
                modelList = VideoInfoHelper.findVideoTypeList();
            } catch (Exception e) {

            }

            return modelList;
        }

        @Override
        protected void onPostExecute(List<VideoType> result) {
            // update data
            if(result != null){
                // Runs on the main thread, so swapping the list and notifying keep getCount and
                // the pager in step. FragmentPagerAdapter keeps fragments it already made and
                // calls getItem only for new positions.
                mModelList = result;
                mSectionsPagerAdapter.notifyDataSetChanged();
                super.onPostExecute(result);
            }

        }

        @Override
        protected void onCancelled() {

        }
    }
}
