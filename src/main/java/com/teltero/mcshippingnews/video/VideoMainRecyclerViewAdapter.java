/*
 * Binds a list of videos to recycler rows that show a thumbnail, duration, title, play count and
 * comment count, each with four tap targets. Tapping the frame opens the player with the whole
 * video object. The two comment actions send the same id, title and image extras to the comment
 * form or the comment list. Sharing runs in two steps: the share icon stores the tapped video in
 * currModel and opens the share board, and the board callback later reads currModel to build the
 * content for the chosen platform.
 */
package com.teltero.mcshippingnews.video;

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
import android.widget.Toast;

import com.joanzapata.iconify.widget.IconTextView;
import com.teltero.mcshippingnews.AgentApplication;
import com.teltero.mcshippingnews.CommentAddActivity;
import com.teltero.mcshippingnews.CommentListActivity;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.model.VideoInfo;
import com.teltero.mcshippingnews.user.LoginActivity;
import com.teltero.mcshippingnews.util.CommonUtil;
import com.teltero.mcshippingnews.util.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.List;

public class VideoMainRecyclerViewAdapter extends RecyclerView.Adapter<VideoMainRecyclerViewAdapter.ViewHolder> {

    /**
     * Public and read directly by getItemCount and onBindViewHolder, so any outside change to it
     * must be followed by a notify call before the next layout.
     */
    public List<VideoInfo> mModelList;
    /**
     * Video picked by the latest share-icon tap; the board callback reads it here rather than
     * capturing its own row's model.
     */
    private VideoInfo currModel;
    private DisplayImageOptions displayOptions;
    private Context mContext;
    /**
     * Both share listeners are fields replaced on every bind, so the instances from the most
     * recent bind are the ones handed to the board.
     */
    private UMShareListener shareListener;
    private ShareBoardlistener shareBoardlistener;

    public VideoMainRecyclerViewAdapter(Context context, List<VideoInfo> modelList) {
        this.mModelList = modelList;
        this.mContext = context;
        // Keeps decoded thumbnails in the image loader's memory cache, downsamples them by an
        // integer factor to fit the view, and honours EXIF orientation when decoding.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params without adding it; the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_video_main_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Intents and toasts use the row's own context; the Activity casts further down need this
        // context to be an Activity.
        final Context context = holder.itemView.getContext();
        final VideoInfo model = mModelList.get(position);

        // A null entry leaves the holder with the text, image and listeners of whatever row it
        // last showed.
        if(model != null){
            holder.duration.setText(CommonUtil.formatVideoDuration(model.duration));
            holder.title.setText(model.title);
            holder.playTimes.setText(String.valueOf(model.playTimes));
            holder.commentCount.setText(String.valueOf(model.commentCount));
            // load image
            ImageLoader.getInstance().displayImage(model.imgUrl, holder.img, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {}

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {}

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Only a finished load is logged, with the image URI; start, failure and
                    // cancel are ignored.
                    Log.d("img", s);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {}
            });

            holder.playFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, PlayerActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole VideoInfo goes to the player under "model", so it must stay
                    // Serializable.
                    bundle.putSerializable("model", model);
                    in.putExtras(bundle);
                    // The slide-in animation is set right after startActivity so it replaces the
                    // default transition for this launch.
                    context.startActivity(in);
                    ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                }
            });


            holder.goComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in;
                    // A null user is treated as logged out and sent to login without passing the
                    // video. The user is read at click time, so it follows the login state.
                    UserInfo userInfo = AgentApplication.getInstance().getUserInfo();
                    if(userInfo == null){
                        // if not login, go to login activity
                        in = new Intent(context, LoginActivity.class);
                        context.startActivity(in);
                    }else{
                        // if login, go to comment add activity
                        in = new Intent(context, CommentAddActivity.class);
                        Bundle bundle = new Bundle();
                        // These four keys match the ones the comment-list tap sends, with the
                        // model type marking the target as a video.
                        bundle.putInt("modelType", Constants.MODEL_TYPE_VIDEO);
                        bundle.putInt("modelId", model.id);
                        bundle.putString("modelTitle", model.title);
                        bundle.putString("modelImgUrl", model.imgUrl);
                        in.putExtras(bundle);
                        context.startActivity(in);
                        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                    }
                }
            });

            holder.commentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the comment list with no login check, unlike the add-comment action
                    // above.
                    Intent in = new Intent(context, CommentListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("modelType", Constants.MODEL_TYPE_VIDEO);
                    bundle.putInt("modelId", model.id);
                    bundle.putString("modelTitle", model.title);
                    bundle.putString("modelImgUrl", model.imgUrl);
                    in.putExtras(bundle);
                    context.startActivity(in);
                    ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                }
            });

            // share
            shareListener = new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                // Each outcome toast shows the platform enum name followed by a fixed message for
                // success, failure or cancel.
                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Toast.makeText(context, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
                }
            };

            shareBoardlistener = new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    // Builds a web card from currModel, not the bound model, so it reflects
                    // whichever row's share icon was tapped last.
                    UMWeb web = new UMWeb("http://www.shipnews.example/m/video_share.jsp?id=" + currModel.id);
                    web.setTitle(currModel.title);//标题
                    web.setThumb(new UMImage(context, currModel.imgUrl));  //缩略图
                    web.setDescription("...");//描述

                    // Sina gets the title plus link as plain text and a separate thumbnail image
                    // instead of the web card; every other platform gets the card.
                    if(share_media == SHARE_MEDIA.SINA){
                        new ShareAction((Activity) context).setPlatform(share_media)
                                .withText(currModel.title + " http://www.shipnews.example/m/video_share.jsp?id=" + currModel.id)
                                .withMedia(new UMImage(context, currModel.imgUrl))
                                .share();
                    }else{
                        new ShareAction((Activity) context).setPlatform(share_media)
                                .withMedia(web)
                                .share();
                    }

                }
            };
            holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must be set before open(), because the board callback reads currModel only
                    // when a platform is picked.
                    currModel = model;
                    // Eight platforms are offered on the board, in this order.
                    SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                            SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.WEIXIN_CIRCLE,
                            SHARE_MEDIA.WEIXIN_FAVORITE,
                            SHARE_MEDIA.SINA,
                            SHARE_MEDIA.QQ,
                            SHARE_MEDIA.QZONE,
                            SHARE_MEDIA.EMAIL,
                            SHARE_MEDIA.SMS
                    };
                    // shareListener reports the result as toasts, and shareBoardlistener builds
                    // and sends the content for the platform picked on the board.
                    new ShareAction((Activity) context).setDisplayList(displaylist)
                            .setCallback(shareListener)
                            .setShareboardclickCallback(shareBoardlistener)
                            .open();
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // Null entries still count as rows; they reach onBindViewHolder and are skipped there.
        return mModelList.size();
    }

    /**
     * Looks up each child view once when the row is created, so binding only sets values and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final View playFrame;
        public final ImageView img;
        public final TextView duration;
        public final TextView title;
        public final TextView playTimes;
        public final TextView commentCount;
        public final IconTextView commentIcon;
        public final IconTextView shareIcon;
        public final IconTextView goComment;
        public ViewHolder(View view) {
            super(view);
            mView = view;
            playFrame = view.findViewById(R.id.playFrame);
            img = (ImageView) view.findViewById(R.id.img);
            duration = (TextView) view.findViewById(R.id.duration);
            title = (TextView) view.findViewById(R.id.title);
            playTimes = (TextView) view.findViewById(R.id.playTimes);
            commentIcon = (IconTextView) view.findViewById(R.id.commentIcon);
            commentCount = (TextView) view.findViewById(R.id.commentCount);
            shareIcon = (IconTextView) view.findViewById(R.id.shareIcon);
            goComment = (IconTextView) view.findViewById(R.id.goComment);
        }
    }
}
