/*
 * Binds each comment addressed to the user into a row with the commenter's avatar, nickname and
 * time, the title of the commented item, and the comment text. The list field is public and read
 * live, so the owning activity can replace or extend it and then call notifyDataSetChanged.
 * Tapping the title builds a minimal AuthorColumn or News from the comment's fields and opens
 * ModelDetailActivity with it. Avatars load through the Universal Image Loader singleton, using
 * display options built once in the constructor.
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
import com.teltero.mcshippingnews.model.ModelComment;
import com.teltero.mcshippingnews.model.News;
import com.teltero.mcshippingnews.util.CommonUtil;
import com.teltero.mcshippingnews.util.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vdurmont.emoji.EmojiParser;

import java.util.List;

public class ToMeCommentRecyclerViewAdapter extends RecyclerView.Adapter<ToMeCommentRecyclerViewAdapter.ViewHolder> {

    /**
     * Public so the owning activity can swap or append to it directly; getItemCount and
     * onBindViewHolder always read the current reference.
     */
    public List<ModelComment> mModelList;
    private Context mContext;
    private DisplayImageOptions displayOptions;

    public ToMeCommentRecyclerViewAdapter(Context context, List<ModelComment> models) {
        mModelList = models;
        mContext = context;

        // Avatars are drawn with corners rounded by 25dp converted to pixels for the context's
        // density, cached in memory, downsampled by an integer factor, and rotated to follow their
        // EXIF orientation.
        displayOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(CommonUtil.dip2px(mContext, 25.0F)))
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_to_me_comment_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        final ModelComment model = mModelList.get(position);

        if (model != null) {
            holder.nickname.setText(model.nickname);
            // The title line joins a fixed prefix, the display name CommonUtil gives for the model
            // type, and the item's title in quotes.
            holder.modelTitle.setText("评论了" + CommonUtil.getModelTypeName(model.modelType) + ":  \"" + model.modelTitle + "\"");
            // A positive toUserInfoId marks the comment as a reply, so the text is prefixed with
            // the reply target's nickname; in both branches EmojiParser turns emoji aliases in the
            // text into Unicode characters.
            if (model.toUserInfoId > 0) {
                String lastContent = "回复 " + model.toUserNickname + ": " + model.content;
                holder.content.setText(EmojiParser.parseToUnicode(lastContent));
            } else {
                holder.content.setText(EmojiParser.parseToUnicode(model.content));
            }

            holder.createdTime.setText(CommonUtil.formatDateTime(model.createdTime));

            // Every callback of this listener is empty, so loading behaves as displayImage does on
            // its own.
            ImageLoader.getInstance().displayImage(model.profileUrl, holder.img, displayOptions, new ImageLoadingListener() {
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

            // Only the title is clickable, and the listener is reattached on each bind so a
            // recycled row opens the item at its current position.
            holder.modelTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(context, ModelDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The type is written again in each branch; for any type other than a column,
                    // the final value is MODEL_TYPE_NEWS and the item is sent as a News.
                    bundle.putInt("modelType", model.modelType);

                    if (model.modelType == Constants.MODEL_TYPE_COLUMN) {
                        // Only id, title and image URL are copied from the comment; the object's
                        // other fields keep their defaults.
                        AuthorColumn column = new AuthorColumn();
                        column.id = model.modelId;
                        column.title = model.modelTitle;
                        column.imgUrl = model.modelImgUrl;

                        bundle.putInt("modelType", Constants.MODEL_TYPE_COLUMN);
                        bundle.putSerializable("column", column);
                    } else {
                        News news = new News();
                        news.id = model.modelId;
                        news.title = model.modelTitle;
                        news.imgUrl = model.modelImgUrl;

                        bundle.putInt("modelType", Constants.MODEL_TYPE_NEWS);
                        bundle.putSerializable("news", news);
                    }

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
     * Looks up the row's child views once when it is inflated, so binding needs no findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView img;
        public final TextView nickname;
        public final TextView createdTime;
        public final TextView modelTitle;
        public final TextView content;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            img = (ImageView) view.findViewById(R.id.img);
            nickname = (TextView) view.findViewById(R.id.nickname);
            createdTime = (TextView) view.findViewById(R.id.createdTime);
            modelTitle = (TextView) view.findViewById(R.id.modelTitle);
            content = (TextView) view.findViewById(R.id.content);
        }
    }
}
