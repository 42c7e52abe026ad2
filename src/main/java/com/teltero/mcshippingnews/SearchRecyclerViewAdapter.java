/*
 * Binds SearchRecord results to rows that show a title, a type name, a date and an image. A tap is
 * routed by record type. News and columns open ModelDetailActivity with a small model object built
 * from the record. Any other type first fetches a VideoInfo in a GetVideoModelTask and then opens
 * PlayerActivity. SearchActivity swaps in new results by assigning mModelList and calling
 * notifyDataSetChanged.
 */
package com.teltero.mcshippingnews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltero.mcshippingnews.model.AuthorColumn;
import com.teltero.mcshippingnews.model.News;
import com.teltero.mcshippingnews.model.SearchRecord;
import com.teltero.mcshippingnews.model.VideoInfo;
import com.teltero.mcshippingnews.modelhelper.VideoInfoHelper;
import com.teltero.mcshippingnews.util.CommonUtil;
import com.teltero.mcshippingnews.util.Constants;
import com.teltero.mcshippingnews.video.PlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchRecyclerViewAdapter extends RecyclerView.Adapter<SearchRecyclerViewAdapter.ViewHolder> {

    /**
     * Public so the owning screen can replace it; binding and getItemCount read it directly, so it
     * must not be null.
     */
    public List<SearchRecord> mModelList;
    private Context mContext;
    /**
     * Most recent video fetch; it is cleared when that fetch finishes or is cancelled, and a new
     * tap replaces the reference.
     */
    private GetVideoModelTask getVideoModelTask;
    private DisplayImageOptions displayOptions;

    public SearchRecyclerViewAdapter(Context context, List<SearchRecord> modelList) {
        mModelList = modelList;
        mContext = context;
        // Images are cached in memory, decoded with an integer subsampling factor, and rotated
        // according to their EXIF data.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_result_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Row context, used to start the detail screen and cast to Activity for the transition, so
        // the row must live in an Activity.
        final Context context = holder.itemView.getContext();
        final SearchRecord model = mModelList.get(position);
        if (model != null) {
            holder.title.setText(model.model_title);
            holder.modelType.setText(CommonUtil.getModelTypeName(model.model_type));
            if (model.model_type == Constants.MODEL_TYPE_NEWS) {
                holder.modelDate.setText(CommonUtil.formatDate(model.model_datatime));
            } else {
                // Non-news records keep only the text before the first space, so "a b" shows as
                // "a".
                holder.modelDate.setText(StringUtils.split(model.model_datatime, " ")[0]);
            }
            // Each loading callback is left empty, so the image view simply shows whatever the
            // loader delivers.
            ImageLoader.getInstance().displayImage(model.model_imgUrl, holder.img, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String uri, View view) {
                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {
                }
            });
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.model_type == Constants.MODEL_TYPE_NEWS) {
                        Intent in = new Intent(context, ModelDetailActivity.class);
                        // Only id, title and image URL are copied; the bundle carries the type
                        // under "modelType" and the object under "news".
                        News news = new News();
                        news.id = model.model_id;
                        news.title = model.model_title;
                        news.imgUrl = model.model_imgUrl;
                        Bundle bundle = new Bundle();
                        bundle.putInt("modelType", Constants.MODEL_TYPE_NEWS);
                        bundle.putSerializable("news", news);
                        in.putExtras(bundle);
                        context.startActivity(in);
                        ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                    } else if (model.model_type == Constants.MODEL_TYPE_COLUMN) {
                        Intent in = new Intent(context, ModelDetailActivity.class);
                        AuthorColumn column = new AuthorColumn();
                        column.id = model.model_id;
                        column.title = model.model_title;
                        column.imgUrl = model.model_imgUrl;
                        Bundle bundle = new Bundle();
                        bundle.putInt("modelType", Constants.MODEL_TYPE_COLUMN);
                        // Same layout as the news branch, except the object goes under the key
                        // "column".
                        bundle.putSerializable("column", column);
                        in.putExtras(bundle);
                        context.startActivity(in);
                        ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                    } else {
                        // Any type other than news or column is treated as a video and needs its
                        // full VideoInfo fetched by id before playing.
                        getVideoModelTask = new GetVideoModelTask();
                        getVideoModelTask.execute(model.model_id);
                    }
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
        public final TextView title;
        public final TextView modelType;
        public final TextView modelDate;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            img = (ImageView) view.findViewById(R.id.img);
            title = (TextView) view.findViewById(R.id.title);
            modelType = (TextView) view.findViewById(R.id.modelType);
            modelDate = (TextView) view.findViewById(R.id.modelDate);
        }
    }

    /**
     * Loads one VideoInfo by id on a worker thread; any exception becomes a null result.
     */
    private class GetVideoModelTask extends AsyncTask<Integer, Void, VideoInfo> {
        @Override
        protected VideoInfo doInBackground(Integer... params) {
            VideoInfo videoInfo = null;
            try {
                videoInfo = VideoInfoHelper.getModelById(params[0]);
            } catch (Exception e){
            }
            return videoInfo;
        }

        @Override
        protected void onPostExecute(VideoInfo result) {
            // A failed fetch (null) starts no player and says so.
            getVideoModelTask = null;
            if (result == null) {
                Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // Uses the constructor's context, not the row's, and casts it to Activity for the
            // transition.
            Intent in = new Intent(mContext, PlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("model", result);
            in.putExtras(bundle);
            mContext.startActivity(in);
            ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.stay);
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Drops the reference so the field only ever points at a fetch still running.
            getVideoModelTask = null;
        }
    }
}
