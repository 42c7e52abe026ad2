/*
 * Binds each ModelComment to a row that shows the author's avatar, nickname and time, a line
 * naming the type and title of the item commented on, and the comment text with emoji aliases
 * turned into Unicode characters. The list is a public field that the owning fragment may replace.
 * Each bind and getItemCount read it directly, so a replacement must be followed by
 * notifyDataSetChanged. Tapping the title line opens ModelDetailActivity for the item commented
 * on. The item is packed as an AuthorColumn or a News depending on modelType. Avatars load through
 * Universal Image Loader using one shared set of rounded, memory-cached display options.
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

public class UserCommentListRecyclerViewAdapter extends RecyclerView.Adapter<UserCommentListRecyclerViewAdapter.ViewHolder> {

    /**
     * Constructor context, used only to convert the 25dp avatar corner radius into pixels.
     */
    private Context mContext;
    /**
     * Public so that the fragment can swap in a freshly loaded list; rows and the item count
     * always follow whichever list is current.
     */
    public List<ModelComment> mModelList;
    private DisplayImageOptions displayOptions;

    public UserCommentListRecyclerViewAdapter(Context context, 
            List<ModelComment> modelList) {
        mModelList = modelList;
        mContext = context;
        // Built once and shared by every row: corners rounded by 25dp in pixels, images cached in
        // memory, decoded with an integer subsampling factor, and rotated according to their EXIF
        // orientation.
        displayOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(CommonUtil.dip2px(mContext, 25)))
                .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true).build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_user_comment_list_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The row's own context is used to start the detail screen; the later cast to Activity
        // requires that this context be an Activity.
        final Context context = holder.itemView.getContext();
        // A null entry binds nothing, so a recycled row keeps the text and listener from its
        // previous position.
        final ModelComment model = mModelList.get(position);
        
        if(model != null) {
            holder.nickname.setText(model.nickname);
            // For a title Foo this gives 评论了, then the type name from CommonUtil, then :  "Foo"
            // with two spaces before the quote.
            holder.modelTitle.setText("评论了" + CommonUtil.getModelTypeName(model.modelType) + ":  \"" + model.modelTitle + "\"");
            // A positive toUserInfoId marks the comment as a reply. For example, nickname X and
            // content ok become 回复 X: ok before emoji parsing.
            if(model.toUserInfoId > 0) {
                String lastContent = "回复 " + model.toUserNickname + ": " + model.content;
                holder.content.setText(EmojiParser.parseToUnicode(lastContent));
            } else {
                holder.content.setText(EmojiParser.parseToUnicode(model.content));
            }
            holder.createdTime.setText(CommonUtil.formatDateTime(model.createdTime));
            
            // All four loading callbacks are empty, so loading relies only on displayOptions.
            ImageLoader.getInstance().displayImage(model.profileUrl, holder.img, displayOptions,
                    new ImageLoadingListener() {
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
            
            // The listener is set again on every bind, so that it captures the model at this
            // position instead of a stale one from a recycled row.
            holder.modelTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, ModelDetailActivity.class);
                    Bundle bundle = new Bundle();
                    
                    bundle.putInt("modelType", model.modelType);
                    
                    // A column is sent as an AuthorColumn under "column"; any other type,
                    // including video, is sent as a News under "news". Both carry the id, title
                    // and image URL, and modelType tells the receiver which key to read.
                    if(model.modelType == Constants.MODEL_TYPE_COLUMN) {
                        AuthorColumn column = new AuthorColumn();
                        column.id = model.modelId;
                        column.title = model.modelTitle;
                        column.imgUrl = model.modelImgUrl;
                        bundle.putSerializable("column", column);
                    } else {
                        News news = new News();
                        news.id = model.modelId;
                        news.title = model.modelTitle;
                        news.imgUrl = model.modelImgUrl;
                        bundle.putSerializable("news", news);
                    }

                    in.putExtras(bundle);
                    // After the activity starts, the transition is replaced with a slide in from
                    // the right while the current screen stays put.
                    context.startActivity(in);

                    ((Activity) context).overridePendingTransition(R.anim.in_from_right,
                            R.anim.stay);
                }
            });
            
        }
        
    }

    @Override
    public int getItemCount() {
        // Reads the current list, so the count changes as soon as the fragment swaps the list.
        return mModelList.size();
    }

    /**
     * Looks up the row's five views once when the holder is created, so that binds do not repeat
     * findViewById.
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
