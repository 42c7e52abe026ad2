/*
 * Shows the page images of one analysis report in a swipeable, zoomable pager. onCreate reads the
 * report passed in the intent, shows its title and derives the report's directory name from its
 * content address. GetDataTask then fetches the image file names for that directory in the
 * background. On success, an ImgPagerAdapter builds each page's image address from the directory
 * and file name and loads it through the shared image loader; with more than one image, a row of
 * dots tracks the selected page. The back key and the toolbar's up button both close the screen
 * with the same slide-out animation.
 */
package com.teltero.mcshippingnews.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.AnalysisReport;
import com.teltero.mcshippingnews.modelhelper.AnalysisReportHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ReportImgPagerActivity extends AppCompatActivity {
    private ImgPagerAdapter mPagerAdapter;
    private HackyViewPager mViewPager;
    private Context mContext;
    /**
     * Report passed by the caller as the serializable extra "model"; onCreate needs it to be
     * present.
     */
    private AnalysisReport model;
    /**
     * Directory name of the report, shared by GetDataTask's request and every page address built
     * in ImgPagerAdapter.
     */
    private String pathId;
    private LinearLayout viewPagerCountDots;
    /**
     * One dot per image, created only when there are at least two images; the selected page's dot
     * uses the selected drawable.
     */
    private ImageView[] dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_img_pager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A FontAwesome left chevron sized for the action bar replaces the default up arrow.
        Drawable upArrow = new IconDrawable(this, FontAwesomeIcons.fa_chevron_left).colorRes(R.color.toolbar_icon).actionBarSize();
        actionBar.setHomeAsUpIndicator(upArrow);

        mContext = this;

        // 显示标题
        model = (AnalysisReport)getIntent().getExtras().getSerializable("model");
        actionBar.setTitle(model.title);

        mViewPager = (HackyViewPager) findViewById(R.id.container);
        viewPagerCountDots = (LinearLayout) findViewById(R.id.viewPagerCountDots);

        // 从内容地址中取出报告的目录名
        String reportBaseUrl = "http://203.0.113.10/resource/report/";
        // The substring starts at the base address's last character (its trailing slash) and drops
        // contentUrl's final character. For a contentUrl made of the base followed by
        // "r42/index.html", this gives "/r42/index.htm". contentUrl is expected to begin with the
        // base address.
        String pathPrefix = StringUtils.substring(model.contentUrl, reportBaseUrl.length() - 1, model.contentUrl.length() - 1);
        // StringUtils.split skips empty pieces, so the leading slash yields no empty token and the
        // first piece is the directory, "r42" in the example above. contentUrl must go far enough
        // past the base to leave such a piece.
        pathId = StringUtils.split(pathPrefix, "/")[0];

        new GetDataTask(pathId).execute();
    }

    /**
     * Downloads the image file names for one report directory, then builds the pager and its dots
     * from them.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<String>> {

        private String mId;

        public GetDataTask(String id) {
            mId = id;
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            // 下载数据
            List<String> list = null;
            try {
                // Failures are caught. A null list leaves the pager without an adapter, adds no dots
                // and says that loading failed.
                list = AnalysisReportHelper.getImgList(mId);
            } catch (Exception e) {
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            if (result != null) { // 下载数据成功
                mPagerAdapter = new ImgPagerAdapter(ReportImgPagerActivity.this, result);
                mViewPager.setAdapter(mPagerAdapter);

                // Made final so the page-change listener below can read it.
                final int count = result.size();
                // With one image or none, the dots stay hidden. With two or more, one dot per
                // image is added with 6-pixel side margins, and the first is marked selected to
                // match the pager's starting page 0.
                if (count > 1) {
                    viewPagerCountDots.setVisibility(View.VISIBLE);
                    dots = new ImageView[count];
                    for (int i = 0; i < count; i++) {
                        dots[i] = new ImageView(mContext);
                        dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.report_nonselecteditem_dot));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(6, 0, 6, 0);
                        viewPagerCountDots.addView(dots[i], params);
                    }
                    dots[0].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.report_selecteditem_dot));

                    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Every dot is reset before the new page's dot is marked, so exactly
                            // one dot is selected; moving from page 0 to page 2 clears dot 0 and
                            // marks dot 2.
                            for (int i = 0; i < count; i++) {
                                dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.report_nonselecteditem_dot));
                            }
                            dots[position].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.report_selecteditem_dot));
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
                else {
                    viewPagerCountDots.setVisibility(View.GONE);
                }
                mPagerAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(ReportImgPagerActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after super.onBackPressed() finishes the activity, so this exit animation
        // replaces the default one.
        overridePendingTransition(R.anim.stay, R.anim.out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes the screen the same way as the back key, with the same
        // exit animation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.out_to_right);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Supplies one zoomable image page per file name in mItems; each page is a freshly inflated
     * view that also serves as its own key object.
     */
    public class ImgPagerAdapter extends PagerAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;
        private List<String> mItems;
        private DisplayImageOptions displayOptions;
        private PhotoView iv_photo;
        private PhotoViewAttacher mAttacher;

        public ImgPagerAdapter(Context context, List<String> items) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mItems = items;

            // Images are cached in memory, decoded downsampled by a whole-number factor to fit the
            // view, and rotated according to their EXIF data.
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .considerExifParams(true)
                    .build();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            View currentView = mInflater.inflate(R.layout.report_img_pager, container, false);
            // The page address joins the report base address, the directory from onCreate and the
            // file name; directory "r42" and file "1.jpg" give the base followed by "r42/1.jpg".
            String url = "http://203.0.113.10/resource/report/" + pathId + "/" + mItems.get(position);
            iv_photo = (PhotoView) currentView.findViewById(R.id.iv_photo);
            // Adds pinch-zoom and pan handling to this page's image view.
            mAttacher = new PhotoViewAttacher(iv_photo);

            final IconTextView reloadIcon = (IconTextView) currentView.findViewById(R.id.reloadIcon);
            final View loadPad = currentView.findViewById(R.id.loadPad);

            ImageLoader.getInstance().displayImage(url, iv_photo, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Failure and success end the same way: the page's loading pad is hidden and
                    // its image view is shown.
                    loadPad.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadPad.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            // The pager needs the page inside the container before it is returned; destroyItem
            // removes the same view again.
            container.addView(currentView);
            return currentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough to match them.
            return view == object;
        }

        @Override
        public int getCount() {
            // Size of the file name list from GetDataTask; the pager creates pages 0 to size - 1.
            return mItems.size();
        }

    }
}
