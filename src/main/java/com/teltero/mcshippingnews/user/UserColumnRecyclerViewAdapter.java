/*
 * Shows a user's AuthorColumn list using two row layouts, one with a cover image and one without,
 * chosen per item by whether its image URL is blank. onCreateViewHolder inflates the layout for
 * the type. onBindViewHolder recomputes the type to cast the holder, fills in date, title and read
 * count, and loads the image only in the image layout. Tapping any row opens ModelDetailActivity
 * with the column object itself. The public list field is replaced or appended to by the owning
 * fragment.
 */
package com.teltero.mcshippingnews.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltero.mcshippingnews.ModelDetailActivity;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.AuthorColumn;
import com.teltero.mcshippingnews.util.CommonUtil;
import com.teltero.mcshippingnews.util.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserColumnRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int ITEM_IMG = 1;
    public static final int ITEM_NO_IMG = 2;

    public List<AuthorColumn> mModelList;
    private Context mContext;
    private DisplayImageOptions displayOptions;

    public UserColumnRecyclerViewAdapter(Context context, List<AuthorColumn> models) {
        mModelList = models;
        mContext = context;

        // No displayer is set, so covers are drawn as loaded, with no rounding; they are cached in
        // memory, downsampled by an integer factor and rotated to follow their EXIF orientation.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getItemViewType(int position) {
        final AuthorColumn model = mModelList.get(position);
        // trimToEmpty turns null into "" and strips surrounding whitespace, so a null or "  " URL
        // both give ITEM_NO_IMG.
        String imgUrl = StringUtils.trimToEmpty(model.imgUrl);

        if (!imgUrl.equals("")) {
            return ITEM_IMG;
        } else {
            return ITEM_NO_IMG;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // Any type other than ITEM_IMG gets the layout without an image.
        if (viewType == ITEM_IMG) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_user_column_item, parent, false);
            holder = new ViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_user_column_item_no_img, parent, false);
            holder = new ViewHolderNoImg(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        // Recomputing the type from the same item gives the answer RecyclerView used to pick this
        // holder, which is what makes the casts below match.
        final int viewType = getItemViewType(position);
        final AuthorColumn model = mModelList.get(position);

        if (model != null) {
            if (viewType == ITEM_IMG) {
                ((ViewHolder) holder).date.setText(CommonUtil.formatDateTime(model.updatedTime));
                ((ViewHolder) holder).title.setText(model.title);
                ((ViewHolder) holder).readTotal.setText("阅读数 " + model.readTotal);

                // Success and failure are only logged under the tag "img"; the loader itself fills
                // the image view.
                ImageLoader.getInstance().displayImage(model.imgUrl, ((ViewHolder) holder).img, displayOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        Log.d("img", failReason.toString());
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        Log.d("img", s);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
            } else {
                ((ViewHolderNoImg) holder).date.setText(CommonUtil.formatDateTime(model.updatedTime));
                ((ViewHolderNoImg) holder).title.setText(model.title);
                ((ViewHolderNoImg) holder).readTotal.setText("阅读数 " + model.readTotal);
            }

            // The whole row is clickable, and the listener is reattached on each bind so it
            // carries the current model.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(context, ModelDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("modelType", Constants.MODEL_TYPE_COLUMN);
                    // The column itself goes in as a Serializable extra, together with the column
                    // type code.
                    bundle.putSerializable("column", model);

                    in.putExtras(bundle);
                    context.startActivity(in);

                    ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mModelList.size();
    }

    /**
     * Holder for rows without a cover; it has no ImageView, so binding must never cast it to
     * ViewHolder.
     */
    public class ViewHolderNoImg extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView date;
        public final TextView title;
        public final TextView readTotal;

        public ViewHolderNoImg(View view) {
            super(view);
            mView = view;
            date = (TextView) view.findViewById(R.id.date);
            title = (TextView) view.findViewById(R.id.title);
            readTotal = (TextView) view.findViewById(R.id.readTotal);
        }
    }

    /**
     * Holder for rows with a cover image; it looks up the same three text views plus the image
     * view once, when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView img;
        public final TextView date;
        public final TextView title;
        public final TextView readTotal;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            date = (TextView) view.findViewById(R.id.date);
            title = (TextView) view.findViewById(R.id.title);
            readTotal = (TextView) view.findViewById(R.id.readTotal);
            img = (ImageView) view.findViewById(R.id.img);
        }
    }
}
