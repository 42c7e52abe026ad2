/*
 * Binds a list of analysis reports into rows that show the title, issue number, formatted issue
 * date and a cover image loaded with Universal Image Loader. Tapping a row opens
 * ReportImgPagerActivity with the report put in the extras under "model", sliding in from the
 * right. The list is public and held by reference, so the adapter shows changes made by callers,
 * and getItemCount reads its size on each call.
 */
package com.teltero.mcshippingnews.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.AnalysisReport;
import com.teltero.mcshippingnews.util.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ReportRecyclerViewAdapter extends RecyclerView.Adapter<ReportRecyclerViewAdapter.ViewHolder> {

    public List<AnalysisReport> mModelList;
    private DisplayImageOptions displayOptions;

    public ReportRecyclerViewAdapter(Context context, List<AnalysisReport> modelList) {
        mModelList = modelList;
        // These options are built once and shared by every row: memory caching, in-sample scaling
        // and EXIF-based orientation.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets RecyclerView attach the row itself while still using the
        // parent's layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_report_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The row's own context is captured for the click handler, which both starts the report
        // screen and casts it to Activity for the animation.
        final Context context = holder.itemView.getContext();
        final AnalysisReport model = mModelList.get(position);
        // A null entry skips every step, so a recycled row keeps the text, image and click
        // listener it last had.
        if (model != null) {
            holder.title.setText(model.title);
            holder.termNum.setText(model.termNum);
            holder.issueDate.setText(CommonUtil.formatDate(model.issueDate));
            // All four listener callbacks are empty, so nothing in the row changes beyond what the
            // loader itself displays.
            ImageLoader.getInstance().displayImage(model.imgUrl, holder.img, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {}

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}

                @Override
                public void onLoadingCancelled(String imageUri, View view) {}
            });

            // A new listener is set on every bind, so a recycled row opens the report now at its
            // position and not the one it showed before.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, ReportImgPagerActivity.class);
                    Bundle bundle = new Bundle();
                    // The report travels as a Serializable, so AnalysisReport and everything it
                    // holds must be serializable.
                    bundle.putSerializable("model", model);
                    in.putExtras(bundle);
                    context.startActivity(in);
                    ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, null ones included, since the list is not filtered.
        return mModelList.size();
    }

    /**
     * Looks up the five row views once per inflated row, so later binds do not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView img;
        public final TextView title;
        public final TextView termNum;
        public final TextView issueDate;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            img = (ImageView) view.findViewById(R.id.img);
            title = (TextView) view.findViewById(R.id.title);
            termNum = (TextView) view.findViewById(R.id.termNum);
            issueDate = (TextView) view.findViewById(R.id.issueDate);
        }
    }
}
