/*
 * Binds a list of authors to rows that show the nickname, description, column count and a round
 * avatar; tapping a row opens ProfileActivity for that author's id. The caller owns mModelList and
 * may replace it, then must notify the adapter. getItemCount reads the list's size directly.
 */
package com.teltero.mcshippingnews.column;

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
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.user.ProfileActivity;
import com.teltero.mcshippingnews.util.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class AuthorMainRecyclerViewAdapter extends RecyclerView.Adapter<AuthorMainRecyclerViewAdapter.ViewHolder> {

    /**
     * Must be non-null, since getItemCount calls size() on it.
     */
    public List<UserInfo> mModelList;
    private Context mContext;
    private DisplayImageOptions displayOptions;

    public AuthorMainRecyclerViewAdapter(Context context, List<UserInfo> modelList) {
        mModelList = modelList;
        mContext = context;
        // The corner radius is 25 dp, converted to pixels for the given context by
        // CommonUtil.dip2px; the options are built once per adapter and shared by all rows.
        displayOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(CommonUtil.dip2px(mContext, 25.0F)))
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_authormain_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The row view's context starts the profile and is then cast to Activity for the
        // transition, so the list must be hosted in an activity.
        final Context context = holder.itemView.getContext();
        final UserInfo model = mModelList.get(position);
        // A null entry leaves the holder's views and click listener untouched.
        if (model != null) {
            holder.nickname.setText(model.nickname);
            holder.desc.setText(model.description);
            holder.columnCount.setText("专栏 " + model.columnCount);
            // Every callback of this listener is empty, so the load behaves as it would without
            // one.
            ImageLoader.getInstance().displayImage(model.profileUrl, holder.img, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {}

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}

                @Override
                public void onLoadingCancelled(String imageUri, View view) {}
            });

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, ProfileActivity.class);
                    Bundle bundle = new Bundle();
                    // Only the id is passed on, as the "userInfoId" extra.
                    bundle.putInt("userInfoId", model.id);
                    in.putExtras(bundle);
                    context.startActivity(in);
                    ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mModelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView img;
        public final TextView nickname;
        public final TextView desc;
        public final TextView columnCount;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            img = (ImageView) view.findViewById(R.id.img);
            nickname = (TextView) view.findViewById(R.id.nickname);
            desc = (TextView) view.findViewById(R.id.desc);
            columnCount = (TextView) view.findViewById(R.id.columnCount);
        }
    }
}
