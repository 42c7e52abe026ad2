/*
 * Feeds a RecyclerView list whose first row is an image banner with page dots, whose second row
 * summarises index and oil price changes, and whose remaining rows are news items. getItemViewType
 * maps a position to one of three row kinds, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it from the four lists handed to the constructor. Rows 0 and 1 are
 * counted even when their lists are empty, so news item n appears at position n + 2. The banner's
 * dot views sit in an adapter field that the page listener reads later, and every tap opens
 * another activity through the Context, which must be an Activity.
 */
package com.teltero.mcshippingnews.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltero.mcshippingnews.ModelDetailActivity;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.BunkerParticular;
import com.teltero.mcshippingnews.model.Indexhis;
import com.teltero.mcshippingnews.model.News;
import com.teltero.mcshippingnews.model.ScrollInfo;
import com.teltero.mcshippingnews.util.CommonUtil;
import com.teltero.mcshippingnews.util.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.List;

/**
 * One adapter serves three holder classes, so the holder casts in onBindViewHolder rely on the
 * same position rule that picked the layout in onCreateViewHolder.
 */
public class NewsListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The four lists are stored as given, not copied, and are public, so any change to them shows
     * on the next bind. mScrollList feeds the banner, mIndexList and mBunkerList the info row, and
     * mNewsList the news rows.
     */
    public List<ScrollInfo> mScrollList;
    public List<Indexhis> mIndexList;
    public List<News> mNewsList;
    public List<BunkerParticular> mBunkerList;
    private Context mContext;
    private final NewsListFragment.OnListFragmentInteractionListener mListener;
    /**
     * Built once in the constructor and passed to every image load, so all news images share the
     * same caching and decoding settings.
     */
    private DisplayImageOptions displayOptions;
    private DecimalFormat decimalFormat;


    /**
     * View type codes returned by getItemViewType; onCreateViewHolder treats any value other than
     * the first two as a news row.
     */
    public static final int ITEM_SCROLL = 0;
    public static final int ITEM_INFO = 1;
    public static final int ITEM_NEWS = 2;
    /**
     * Shared between the banner bind and its page listener. The bind fills it when it rebuilds the
     * dots, and onPageSelected indexes it by page, so it must hold one dot per banner page.
     */
    private ImageView[] dots;


    /**
     * context is used to build dots, read colours and drawables, and start activities. The click
     * handlers cast it to Activity, so any other kind of Context fails with a ClassCastException
     * on the first tap.
     */
    public NewsListRecyclerViewAdapter(Context context,
                                       List<ScrollInfo> scrollList,
                                       List<Indexhis> indexList,
                                       List<News> newsList,
                                       List<BunkerParticular> bunkerList,
                                       NewsListFragment.OnListFragmentInteractionListener listener) {

        mScrollList = scrollList;
        mIndexList = indexList;
        mNewsList = newsList;
        mBunkerList = bunkerList;
        mContext = context;
        mListener = listener;

        // In-memory caching lets a recycled row showing the same image skip a reload.
        // IN_SAMPLE_INT decodes at a size reduced by an integer sample factor, and the EXIF
        // setting lets the loader apply a photo's stored orientation.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();

        // The "0.00" pattern always prints two decimals and keeps a zero integer part. For example,
        // 12.3 becomes "12.30" and 0.5 becomes "0.50".
        decimalFormat=new DecimalFormat("0.00");
    }

    // Row 0 is the scroll banner, row 1 the info panel, all following rows are news
    @Override
    public int getItemViewType(int position){
        return position == 0 ? ITEM_SCROLL : position == 1 ? ITEM_INFO : ITEM_NEWS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each layout is inflated with attachToRoot false because the RecyclerView attaches the
        // row itself.
        View view;
        if(viewType == ITEM_SCROLL){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_news_item_scroll, parent, false);
            return new ScrollViewHolder(view);
        } else if(viewType == ITEM_INFO) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_news_item_info, parent, false);
            return new InfoViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_news_item, parent, false);
            return new NewsViewHolder(view);
        }
    }

    /**
     * Branches on the same position rule as getItemViewType, so each cast below matches the holder
     * that onCreateViewHolder made for that type.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        if(viewType == ITEM_SCROLL) {
            LinearLayout viewPagerCountDots = ((ScrollViewHolder)holder).viewPagerCountDots;
            // With an empty banner list this is 0, so any old dots are removed and no pager
            // adapter is set below.
            int dotsCount = mScrollList.size();
            // Dots are built again whenever their number differs from mScrollList's, so later binds
            // reuse them only while the banner keeps its size.
            if(viewPagerCountDots.getChildCount() != dotsCount) {
                // Clearing before adding keeps the container at exactly dotsCount children, which
                // is what the size check above compares on the next bind.
                viewPagerCountDots.removeAllViews();
                dots = new ImageView[dotsCount];
                for (int i = 0; i < dotsCount; i++) {
                    dots[i] = new ImageView(mContext);
                    dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.scroll_nonselecteditem_dot));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels, 4 on the left and 4 on the right, which puts 8 pixels
                    // between neighbouring dots.
                    params.setMargins(4, 0, 4, 0);
                    viewPagerCountDots.addView(dots[i], params);
                }
                // Only a fresh rebuild marks dot 0 and shows item 0's title. When the dots are
                // reused, the title and highlight left by the last selected page stay.
                if(dotsCount > 0) {
                    ScrollInfo scrollInfo = mScrollList.get( 0);
                    dots[0].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.scroll_selecteditem_dot));
                    ((ScrollViewHolder) holder).title.setText(scrollInfo.title);
                }
            }

            NestedSmartViewPager mPager = ((ScrollViewHolder)holder).mPager;
            // The listener uses the page position as an index into both mScrollList and dots. The
            // pager's page count must therefore never exceed the number of dots built above. The
            // listener of an earlier bind is dropped first, so each bind leaves exactly one.
            mPager.clearOnPageChangeListeners();
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Shows the title of the page now in view, so the caption follows the pager
                    // instead of staying on item 0.
                    ScrollInfo scrollInfo = mScrollList.get( position);
                    ((ScrollViewHolder)holder).title.setText(scrollInfo.title);

                    // Every dot is reset to unselected before the selected page is highlighted, so
                    // exactly one dot is marked. For example, selecting page 2 of 4 clears dots 0
                    // to 3 and then marks dot 2.
                    for (int i = 0; i < mScrollList.size(); i++) {
                        dots[ i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.scroll_nonselecteditem_dot));
                    }
                    dots[position].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.scroll_selecteditem_dot));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // A new NestedScrollPagerAdapter is made on every bind of this row, built on the same
            // mScrollList as the dots. It is skipped for an empty list, which leaves any earlier
            // adapter on the pager.
            if(dotsCount > 0) {
                NestedScrollPagerAdapter adapter = new NestedScrollPagerAdapter(mContext, mScrollList);
                mPager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        } else if(viewType == ITEM_INFO) {
            // The info row needs at least two entries in mIndexList and in mBunkerList. Entry 0 is
            // read as the current value and entry 1 as the previous one. Until both have them, the
            // row keeps its layout's text.
            if(mIndexList.size() < 2 || mBunkerList.size() < 2) {
                return;
            }
            Indexhis currIndexhis = mIndexList.get( 0);
            Indexhis preIndexhis = mIndexList.get( 1);
            // A plain difference of the two BDI values. Its sign later picks the colour of all
            // three figures.
            float move = currIndexhis.bdi - preIndexhis.bdi;
            // Percentage change relative to the previous value. For example, a previous bdi of
            // 1000 and a current one of 1100 give move 100 and per 100 / 1000 * 100 = 10, shown as
            // "10.00%". Because this is float arithmetic, a previous value of 0 gives Infinity or
            // NaN rather than an exception.
            float per = move / preIndexhis.bdi * 100f;
            // The value and the move are joined to an empty string, so they show Java's default
            // float text, such as "1100.0" and "100.0". Only the percentage goes through
            // decimalFormat.
            String perStr = decimalFormat.format(per) + "%";
            ((InfoViewHolder)holder).date.setText(currIndexhis.date);
            ((InfoViewHolder)holder).val.setText("" + currIndexhis.bdi);
            ((InfoViewHolder)holder).move.setText("" + move);
            ((InfoViewHolder)holder).per.setText(perStr);

            // Up, down and unchanged each map to their own colour resource; a move of exactly 0
            // takes colorMoveEquals.
            int bdiColor;
            if(move > 0) {
                bdiColor = mContext.getResources().getColor(R.color.colorMoveUp);
            } else if(move < 0) {
                bdiColor = mContext.getResources().getColor(R.color.colorMoveDown);
            } else {
                bdiColor = mContext.getResources().getColor(R.color.colorMoveEquals);
            }
            ((InfoViewHolder)holder).val.setTextColor( bdiColor);
            ((InfoViewHolder)holder).move.setTextColor( bdiColor);
            ((InfoViewHolder)holder).per.setTextColor( bdiColor);

            ((InfoViewHolder)holder).bdiView.setOnClickListener(new View.OnClickListener() {
                // Opens the BDI web page. The cast after startActivity needs mContext to be an
                // Activity, and overridePendingTransition comes right after the launch so the
                // slide-in applies to it.
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(mContext, BdiWebViewActivity.class);
                    mContext.startActivity(in);
                    ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                }
            });

            // Uses the same current/previous rule as mIndexList: entry 0 is the latest quote and
            // entry 1 the one before.
            BunkerParticular currBunkerParticular = mBunkerList.get( 0);
            BunkerParticular preBunkerParticular = mBunkerList.get( 1);
            // Each price gets its own direction, so WTI and Brent can take different colours, for
            // example WTI up and Brent down.
            float wtiMove = currBunkerParticular.wti - preBunkerParticular.wti;
            float brentMove = currBunkerParticular.brent - preBunkerParticular.brent;

            int wtiColor;
            if(wtiMove > 0) {
                wtiColor = mContext.getResources().getColor(R.color.colorMoveUp);
            } else if(wtiMove < 0) {
                wtiColor = mContext.getResources().getColor(R.color.colorMoveDown);
            } else {
                wtiColor = mContext.getResources().getColor(R.color.colorMoveEquals);
            }

            int brentColor;
            if(brentMove > 0) {
                brentColor = mContext.getResources().getColor(R.color.colorMoveUp);
            } else if(brentMove < 0) {
                brentColor = mContext.getResources().getColor(R.color.colorMoveDown);
            } else {
                brentColor = mContext.getResources().getColor(R.color.colorMoveEquals);
            }

            ((InfoViewHolder)holder).bunkerDate.setText(CommonUtil.formatDate(currBunkerParticular.updateDate));
            ((InfoViewHolder)holder).bunkerWtiVal.setText(decimalFormat.format(currBunkerParticular.wti));
            ((InfoViewHolder)holder).bunkerBrentVal.setText(decimalFormat.format(currBunkerParticular.brent));

            ((InfoViewHolder)holder).bunkerWtiVal.setTextColor( wtiColor);
            ((InfoViewHolder)holder).bunkerBrentVal.setTextColor( brentColor);

            ((InfoViewHolder)holder).oilView.setOnClickListener(new View.OnClickListener() {
                // Like the BDI panel, the oil and weather areas open their own screens with the
                // same transition. All three listeners are set again on each bind, and each call
                // replaces the view's earlier listener.
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(mContext, OilWebViewActivity.class);
                    mContext.startActivity(in);
                    ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                }
            });

            ((InfoViewHolder)holder).weatherView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(mContext, WeatherActivity.class);
                    mContext.startActivity(in);
                    ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                }
            });

        } else {
            // The first two rows are the scroll banner and the info panel
            final News item = mNewsList.get( position - 2);
            ((NewsViewHolder)holder).date.setText(CommonUtil.formatDateTime(item.issueTime));
            ((NewsViewHolder)holder).title.setText(item.title);
            ((NewsViewHolder)holder).readTotal.setText("阅读数 " + item.readTotal);

            // The loader is given this row's own ImageView, so a recycled row shows the new item's
            // image. All four callbacks are empty, so neither success nor failure triggers
            // anything beyond what the loader does with displayOptions.
            ImageLoader.getInstance().displayImage(item.imgUrl, ((NewsViewHolder)holder).img, displayOptions, new ImageLoadingListener() {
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

            ((NewsViewHolder)holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the news model type and the row's News object in one Bundle under the
                    // keys "modelType" and "news". item is final, so the listener captures the
                    // news item bound at this position.
                    Intent in = new Intent(mContext, ModelDetailActivity.class);
                    Bundle bundle =new Bundle();
                    bundle.putInt("modelType", Constants.MODEL_TYPE_NEWS);
                    bundle.putSerializable("news", item);
                    in.putExtras(bundle);
                    mContext.startActivity(in);
                    ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the banner and the info panel, so the list always has at least
        // these two positions even with no news. Their own lists may still be empty.
        return mNewsList.size() + 2;
    }


    /**
     * Looks up each child view once when the holder is made, so binds only set text, images and
     * listeners.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView img;
        public final TextView date;
        public final TextView title;
        public final TextView readTotal;

        public NewsViewHolder(View view) {
            super(view);
            mView = view;
            img = (ImageView) view.findViewById(R.id.img);
            date = (TextView) view.findViewById(R.id.date);
            title = (TextView) view.findViewById(R.id.title);
            readTotal = (TextView) view.findViewById(R.id.readTotal);
        }
    }

    /**
     * Holds the three tappable areas of the info row and the text fields that onBindViewHolder
     * fills for each.
     */
    public class InfoViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        //bdi
        public final View bdiView;
        public final TextView bdi;
        public final TextView date;
        public final TextView val;
        public final TextView move;
        public final TextView per;
        //oil
        public final View oilView;
        public final TextView bunkerDate;
        public final TextView bunkerWtiVal;
        public final TextView bunkerBrentVal;

        //weather
        public final View weatherView;

        public InfoViewHolder(View view) {
            super(view);
            mView = view;
            //bdi
            bdiView = view.findViewById(R.id.bdiView);
            bdi = (TextView) view.findViewById(R.id.bdi);
            date = (TextView) view.findViewById(R.id.date);
            val = (TextView) view.findViewById(R.id.val);
            move = (TextView) view.findViewById(R.id.move);
            per = (TextView) view.findViewById(R.id.per);

            //bunker
            oilView = view.findViewById(R.id.oilView);
            bunkerDate = (TextView) view.findViewById(R.id.bunkerDate);
            bunkerWtiVal = (TextView) view.findViewById(R.id.bunkerWtiVal);
            bunkerBrentVal = (TextView) view.findViewById(R.id.bunkerBrentVal);

            //weather
            weatherView = view.findViewById(R.id.weatherView);
        }
    }

    /**
     * Holds the banner's pager, the container for its dot views and the caption that
     * onPageSelected updates.
     */
    public class ScrollViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public NestedSmartViewPager mPager;
        public LinearLayout viewPagerCountDots;
        public TextView title;

        public ScrollViewHolder(View view) {
            super(view);
            mView = view;
            // Cast to NestedSmartViewPager, so the view with id pager in fragment_news_item_scroll
            // must be of that type.
            mPager = (NestedSmartViewPager) view.findViewById(R.id.pager);
            viewPagerCountDots = (LinearLayout) view.findViewById(R.id.viewPagerCountDots);
            title = (TextView) view.findViewById(R.id.title);
        }
    }
}
