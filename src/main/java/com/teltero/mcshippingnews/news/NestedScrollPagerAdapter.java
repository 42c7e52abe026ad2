/*
 * Supplies the pages of a ViewPager banner from a list of ScrollInfo items. Each page is inflated
 * on demand, its image is fetched through the shared Universal Image Loader instance, and a click
 * handler may open a news detail screen. The inflated page view itself is the key object handed
 * back to the pager, so isViewFromObject compares by identity and destroyItem detaches that same
 * view. The page count is read from the stored list each time the pager asks.
 */
package com.teltero.mcshippingnews.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltero.mcshippingnews.ModelDetailActivity;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.News;
import com.teltero.mcshippingnews.model.ScrollInfo;
import com.teltero.mcshippingnews.util.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class NestedScrollPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<ScrollInfo> mItems;
    /**
     * Built once in the constructor and reused for every page's image request.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Instantiates a new ViewPager adapter.
     * @param context the context.
     */
    public NestedScrollPagerAdapter(final Context context, List<ScrollInfo> items) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mItems = items;
        // Memory caching lets a page re-created after the pager drops it show its image without
        // decoding again; IN_SAMPLE_INT decodes at a whole-number reduction of the full size, and
        // the EXIF setting makes the loader use the photo's stored orientation.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();

    }

    /**
     * Return the object corresponding to the page at <code>position</code>.
     *
     * @param container the conatiner.
     * @param position  the positon.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // attachToRoot is false; the page is added to the container explicitly further down,
        // before it is returned.
        View page = mInflater.inflate(R.layout.fragment_news_item_scroll_page, container,
                false);
        ImageView pageImage = (ImageView) page.findViewById(R.id.img);

        final ScrollInfo item = mItems.get(position);

        // Every callback of this listener is empty, so load start, failure, completion and
        // cancellation trigger nothing beyond what the loader itself does to the ImageView.
        ImageLoader.getInstance().displayImage(item.img, pageImage, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only items with isToApp equal to 0 react to a click; any other value makes the
                // click do nothing.
                if (item.isToApp == 0) {
                    News model = new News();
                    // linkUrl is parsed as the news id, so it must hold a decimal integer or
                    // Integer.valueOf throws NumberFormatException.
                    model.id=Integer.valueOf(item.linkUrl);
                    model.title = item.title;
                    model.imgUrl = item.img;
                    Intent in =new Intent(mContext, ModelDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("modelType", Constants.MODEL_TYPE_NEWS);
                    bundle.putSerializable("news",model);
                    in.putExtras(bundle);
                    // The transition call that follows casts the adapter's context to Activity, so
                    // this adapter must be built with an Activity context.
                    mContext.startActivity(in);
                    ((Activity)mContext).overridePendingTransition(R.anim.in_from_right,R.anim.stay);
                }
            }
        });
        container.addView(page);


        // The page serves as both the displayed view and the key object, which is what
        // isViewFromObject relies on.
        return page;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position,
                            final Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    /**
     * Returns the number of pages.
     */
    @Override
    public int getCount() {
        return mItems.size();
    }
}
