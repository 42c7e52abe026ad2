/*
 * Hosts two swipeable pages under a toolbar, the column list first and the author list second,
 * with a tab row kept in step with the pager. onCreate builds the adapter and gives it to the
 * ViewPager, then links the TabLayout, which takes its labels from getPageTitle. Both fragment
 * callbacks are accepted and do nothing.
 */
package com.teltero.mcshippingnews.column;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.teltero.mcshippingnews.BottomTabBarFragment;
import com.teltero.mcshippingnews.R;

/**
 * The 专栏 tab: the column list and the author list.
 */
public class ColumnViewPagerActivity extends AppCompatActivity
        implements ColumnListFragment.OnFragmentInteractionListener,
        BottomTabBarFragment.OnFragmentInteractionListener {

    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_column_view_pager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Runs after setAdapter so the tabs are built from the adapter's two pages and titles, and
        // selecting a tab moves the pager.
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onFragmentInteraction() {
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the column list, and any other position gives the author page; with
            // getCount fixed at 2 that other position is only 1. A FragmentPagerAdapter asks for a
            // position only when the FragmentManager holds no fragment for it yet.
            if (position == 0) {
                return ColumnListFragment.newInstance();
            }
            return AuthorMainFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same 0/else split as getItem, so each tab label matches its page.
            return position == 0 ? "专栏" : "作者";
        }
    }
}
