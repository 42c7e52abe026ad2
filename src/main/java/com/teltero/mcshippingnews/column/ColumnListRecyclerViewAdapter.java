/*
 * Binds a list of AuthorColumn items to one of two row layouts, chosen by whether the item has a
 * non-blank imgUrl. Image rows load their picture through Universal Image Loader with one shared
 * set of display options. Tapping a row starts ModelDetailActivity with the column model and the
 * column model-type constant, then plays a slide-in transition. The list field is public:
 * ColumnListFragment replaces it or adds to it directly and then calls notifyDataSetChanged
 * itself.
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

/**
 * {@link RecyclerView.Adapter} that can display a {@link AuthorColumn}.
 */
public class ColumnListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and checked when creating and binding holders.
     */
    public static final int ITEM_IMG = 1;
    public static final int ITEM_NO_IMG = 2;

    /**
     * Read on every count and bind, so replacing or changing it affects the display only after the
     * caller notifies the adapter.
     */
    public List<AuthorColumn> mModelList;
    private Context mContext;
    private DisplayImageOptions displayOptions;
    private final ColumnListFragment.OnFragmentInteractionListener mListener;


    public ColumnListRecyclerViewAdapter(Context context, List<AuthorColumn> modelList, ColumnListFragment.OnFragmentInteractionListener listener) {
        mModelList = modelList;
        mContext = context;
        mListener = listener;
        // Built once per adapter and shared by every image row. It caches images in memory, scales
        // decoded bitmaps down by an integer sample factor, and applies the EXIF orientation.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getItemViewType(int position) {
        AuthorColumn model = mModelList.get(position);
        // trimToEmpty makes null, empty and whitespace-only URLs equal "", so an imgUrl of "  "
        // gives ITEM_NO_IMG.
        return (StringUtils.trimToEmpty(model.imgUrl).equals("") ? ITEM_NO_IMG : ITEM_IMG);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // Any view type other than ITEM_IMG gets the no-image layout and holder.
        if (viewType == ITEM_IMG) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_column_item, parent, false);
            holder = new ViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_column_item_no_img, parent, false);
            holder = new ViewHolderNoImg(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        // The type is worked out again from the same model, so each cast below matches the holder
        // class created for that type.
        final int viewType = getItemViewType(position);
        final AuthorColumn model = mModelList.get(position);

        if (model != null) {
            if (viewType == ITEM_IMG) {

                ((ViewHolder) holder).nickname.setText(model.nickname);
                ((ViewHolder) holder).date.setText(CommonUtil.formatDate(model.updatedTime));
                ((ViewHolder) holder).title.setText(model.title);
                ((ViewHolder) holder).readTotal.setText("阅读数 " + model.readTotal);

                // Loads the image into the row's ImageView with the shared options; all four
                // listener callbacks are empty.
                ImageLoader.getInstance().displayImage(model.imgUrl, ((ViewHolder) holder).img, displayOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {}

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {}
                });

            } else {

                ((ViewHolderNoImg) holder).nickname.setText(model.nickname);
                ((ViewHolderNoImg) holder).date.setText(CommonUtil.formatDate(model.updatedTime));
                ((ViewHolderNoImg) holder).title.setText(model.title);
                ((ViewHolderNoImg) holder).readTotal.setText("阅读数 " + model.readTotal);

            }

            // A new listener is set on every bind, so a recycled row opens the model it currently
            // shows; the final model is captured by the listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, ModelDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // bundle.putSerializable accepts only Serializable values, so AuthorColumn
                    // must implement Serializable for the model to be passed this way.
                    bundle.putInt("modelType", Constants.MODEL_TYPE_COLUMN);
                    bundle.putSerializable("column", model);
                    in.putExtras(bundle);
                    // The transition that follows casts the row's context to Activity, so the
                    // RecyclerView must be hosted in an Activity context.
                    context.startActivity(in);
                    ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the current list each time, which is why the fragment can replace the list
        // reference.
        return mModelList.size();
    }

    /**
     * Holds the views of the image layout, including the ImageView that displayImage fills.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView nickname;
        public final TextView date;
        public final TextView title;
        public final TextView readTotal;
        public final ImageView img;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            nickname = (TextView) view.findViewById(R.id.nickname);
            date = (TextView) view.findViewById(R.id.date);
            title = (TextView) view.findViewById(R.id.title);
            readTotal = (TextView) view.findViewById(R.id.readTotal);
            img = (ImageView) view.findViewById(R.id.img);
        }

    }

    /**
     * Holds the same text views as ViewHolder, for the layout without an image.
     */
    public class ViewHolderNoImg extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView nickname;
        public final TextView date;
        public final TextView title;
        public final TextView readTotal;

        public ViewHolderNoImg(View view) {
            super(view);
            mView = view;
            nickname = (TextView) view.findViewById(R.id.nickname);
            date = (TextView) view.findViewById(R.id.date);
            title = (TextView) view.findViewById(R.id.title);
            readTotal = (TextView) view.findViewById(R.id.readTotal);
        }

    }
}
