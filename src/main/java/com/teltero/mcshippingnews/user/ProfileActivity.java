/*
 * Shows the public profile of the user whose id arrives in the intent extra "userInfoId". The
 * header (avatar, nickname, description, author badge) is filled asynchronously by UserGetTask
 * once the server returns that user's record. The two tabs, a comment list and a column list, are
 * built by SectionsPagerAdapter from the same id and do not wait for the fetch. If the fetch fails
 * or throws, the header stays as laid out and a toast reports the failure.
 */
package com.teltero.mcshippingnews.user;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.modelhelper.UserInfoHelper;
import com.teltero.mcshippingnews.util.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ProfileActivity extends AppCompatActivity {

  /**
   * The {@link android.support.v4.view.PagerAdapter} that will provide
   * fragments for each of the sections. We use a
   * {@link FragmentPagerAdapter} derivative, which will keep every
   * loaded fragment in memory.
   */
  private SectionsPagerAdapter mSectionsPagerAdapter;

  /**
   * The {@link ViewPager} that will host the section contents.
   */
  private ViewPager mViewPager;

  private Toolbar mToolbar;
  private ActionBar mActionBar;
  private UserGetTask mUserGetTask;
  /**
   * Null until UserGetTask succeeds; nothing in this class reads it afterwards.
   */
  private UserInfo mUserInfo;
  /**
   * Shared by the profile fetch and by both tab fragments.
   */
  private int userInfoId;

  private TextView nickname;
  private TextView isAuthor;
  private TextView desc;
  private ImageView headImg;

  private DisplayImageOptions displayOptions;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile);

    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(mToolbar);
    mActionBar = getSupportActionBar();
    mActionBar.setTitle("个人主页");
    mActionBar.setHomeButtonEnabled(true);
    mActionBar.setDisplayHomeAsUpEnabled(true);
    mActionBar.setHomeAsUpIndicator(new IconDrawable(this, FontAwesomeIcons.fa_chevron_left)
        .colorRes(R.color.toolbar_icon)
        .actionBarSize());

    // Requires the launching intent to carry extras; when the key is absent getInt returns 0.
    userInfoId = getIntent().getExtras().getInt("userInfoId");

    nickname = (TextView) findViewById(R.id.nickname);
    desc = (TextView) findViewById(R.id.desc);
    isAuthor = (TextView) findViewById(R.id.isAuthor);
    headImg = (ImageView) findViewById(R.id.headImg);

    // Avatars get rounded corners of 35 dp converted to pixels, are cached in memory, are
    // subsampled by an integer factor when decoded and are rotated according to their EXIF data.
    displayOptions = new DisplayImageOptions.Builder()
        .displayer(new RoundedBitmapDisplayer(CommonUtil.dip2px(this, 35.0F)))
        .cacheInMemory(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .considerExifParams(true)
        .build();

    // Create the adapter that will return a fragment for each of the primary sections of the activity.
    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), mUserInfo);

    // Set up the ViewPager with the sections adapter.
    mViewPager = (ViewPager) findViewById(R.id.container);
    // The pager asks the adapter for pages right away, so the tabs load independently of the
    // profile fetch.
    mViewPager.setAdapter(mSectionsPagerAdapter);

    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

    // Tab labels come from the adapter's getPageTitle.
    tabLayout.setupWithViewPager(mViewPager);

    // Started last, after every header view is bound, because onPostExecute writes into those
    // views.
    mUserGetTask = new UserGetTask(userInfoId);
    mUserGetTask.execute();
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

  /**
   * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
   * one of the sections/tabs/pages.
   */
  public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * The userInfo argument is not kept; pages depend only on the activity's userInfoId.
     */
    public SectionsPagerAdapter(FragmentManager fm, UserInfo userInfo) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // Position 0 is the comment list; every other position gives the column list, which with a
      // count of 2 means position 1.
      if (position == 0) {
        return UserCommentListFragment.newInstance(userInfoId);
      } else {
        return UserColumnFragment.newInstance(userInfoId);
      }
    }

    @Override
    public int getCount() {
      // Show 2 total pages.
      return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Positions outside 0 and 1 leave the title null.
      String s = null;
      switch (position) {
        case 0:
          s = "动态";
          break;
        case 1:
          s = "专栏";
          break;
      }
      return s;
    }
  }
  private class UserGetTask extends AsyncTask<Void, Void, UserInfo> {
    private final int mUserInfoId;

    public UserGetTask(int userInfoId) {
      mUserInfoId = userInfoId;
    }

    @Override
    protected UserInfo doInBackground(Void... params) {
      UserInfo model = null;
      try {
        // Any exception is swallowed and null is returned, which onPostExecute turns into the
        // failure toast.
        model = UserInfoHelper.findUserInfo(mUserInfoId);
      } catch (Exception e) {

      }
      return model;
    }
    @Override
    protected void onPostExecute(final UserInfo model) {
      // Clearing the reference marks the fetch as finished, whatever its outcome.
      mUserGetTask = null;
      if (model != null) {

        mUserInfo = model;
        // All four listener callbacks are empty, so a failed image load leaves the view unchanged
        // without any message.
        ImageLoader.getInstance().displayImage(model.profileUrl, headImg, displayOptions, new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String imageUri, View view) {

          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {

          }
        });
        nickname.setText(model.nickname);
        desc.setText(model.description);
        // The badge is only ever shown here, never hidden, so for other values it keeps its layout
        // visibility.
        if (model.isAuthor == 1) {
          isAuthor.setVisibility(View.VISIBLE);
          isAuthor.setText("专栏作者");
        }
      } else {
        Toast.makeText(ProfileActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    protected void onCancelled() {
      mUserGetTask = null;
    }
  }
}
