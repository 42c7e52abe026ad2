/*
 * Adapts a list of UserFav records to rows of two kinds: rows with an image when imgUrl has
 * visible text, and text-only rows otherwise. getItemViewType picks the kind, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder checks the type again to cast the
 * holder and fill in date, title and type name, loading the image through Universal Image Loader.
 * Tapping a row opens ModelDetailActivity with a Bundle that carries modelType and either an
 * AuthorColumn or a News built from the favourite. The list is a public field that the owning
 * activity replaces or appends to before it calls notifyDataSetChanged.
 */
package com.teltero.mcshippingnews.user;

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

import com.teltero.mcshippingnews.ModelDetailActivity;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.AuthorColumn;
import com.teltero.mcshippingnews.model.News;
import com.teltero.mcshippingnews.model.UserFav;
import com.teltero.mcshippingnews.util.CommonUtil;
import com.teltero.mcshippingnews.util.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MyFavRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public so the owning screen can swap or extend it; getItemCount reads its size on every
     * call, so it must not be null.
     */
    public List<UserFav> mModelList;
    private Context mContext;
    /**
     * No displayer is set, so list images show without the rounded corners used for the avatar;
     * they are cached in memory and downsampled by an integer factor.
     */
    private DisplayImageOptions displayOptions;

    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder.
     */
    public static final int ITEM_IMG = 1;
    public static final int ITEM_NO_IMG = 2;

    public MyFavRecyclerViewAdapter(Context context, List<UserFav> modelList) {
        this.mModelList = modelList;
        this.mContext = context;
        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();
    }


    @Override
    public int getItemViewType(int position) {
        UserFav model = mModelList.get(position);
        // A null entry, or a null, empty or all-blank imgUrl, uses the layout without an image.
        if(model == null || StringUtils.trimToEmpty(model.imgUrl).equals("")){
            return ITEM_NO_IMG;
        }
        return ITEM_IMG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // Any view type other than ITEM_IMG gets the text-only layout and holder.
        if(viewType == ITEM_IMG) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_fav_item, parent, false);
            holder = new ViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_fav_item_no_img, parent, false);
            holder = new ViewHolderNoImg(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        // Recomputed from the item, so it must match the type the holder was created for;
        // otherwise the cast below throws ClassCastException.
        int viewType = getItemViewType(position);
        final UserFav model = mModelList.get(position);
        // A null entry binds nothing and sets no click listener, so a recycled holder keeps the
        // text and listener of its previous item.
        if(model != null){
            if(viewType == ITEM_IMG) {
                ((ViewHolder) holder).date.setText(CommonUtil.formatDateTime(model.createdTime));
                ((ViewHolder)holder).title.setText(model.title);
                ((ViewHolder)holder).modelType.setText(CommonUtil.getModelTypeName(model.favType));
                // All four listener callbacks are empty.
                ImageLoader.getInstance().displayImage(model.imgUrl, ((ViewHolder) holder).img, displayOptions, new ImageLoadingListener() {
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
            } else {
                ((ViewHolderNoImg) holder).date.setText(CommonUtil.formatDateTime(model.createdTime));
                ((ViewHolderNoImg)holder).title.setText(model.title);
                ((ViewHolderNoImg)holder).modelType.setText(CommonUtil.getModelTypeName(model.favType));
            }

            // The listener captures the model bound here; each bind replaces the listener of the
            // recycled view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, ModelDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // This first put is overwritten below: a column favourite is sent as
                    // MODEL_TYPE_COLUMN, and any other favType is sent as MODEL_TYPE_NEWS with a
                    // News object. Only id, title and imgUrl are copied into the new object.
                    bundle.putInt("modelType", model.favType);
                    if(model.favType == Constants.MODEL_TYPE_COLUMN) {
                        AuthorColumn column = new AuthorColumn();
                        column.id = model.favId;
                        column.title = model.title;
                        column.imgUrl = model.imgUrl;
                        bundle.putInt("modelType", Constants.MODEL_TYPE_COLUMN);
                        bundle.putSerializable("column", column);
                    }else{
                        News news = new News();
                        news.id = model.favId;
                        news.title = model.title;
                        news.imgUrl = model.imgUrl;
                        bundle.putInt("modelType", Constants.MODEL_TYPE_NEWS);
                        bundle.putSerializable("news", news);
                    }
                    in.putExtras(bundle);
                    // The cast below requires the item view's context to be an Activity; with any
                    // other context it throws.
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
     * Holder for the image layout; each child view is looked up once, when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView date;
        public final TextView title;
        public final TextView modelType;
        public final ImageView img;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            date = (TextView) view.findViewById(R.id.date);
            title = (TextView) view.findViewById(R.id.title);
            modelType = (TextView) view.findViewById(R.id.modelType);
            img = (ImageView) view.findViewById(R.id.img);
        }
    }

    /**
     * Holder for the text-only layout, with the same ids as ViewHolder except img.
     */
    public class ViewHolderNoImg extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView date;
        public final TextView title;
        public final TextView modelType;

        public ViewHolderNoImg(View view) {
            super(view);
            mView = view;
            date = (TextView) view.findViewById(R.id.date);
            title = (TextView) view.findViewById(R.id.title);
            modelType = (TextView) view.findViewById(R.id.modelType);
        }
    }
}
