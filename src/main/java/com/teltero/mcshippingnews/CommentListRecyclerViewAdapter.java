/*
 * Binds a list of comments to RecyclerView rows, showing each author's avatar, nickname, time,
 * text and like state, and wires taps on a row to profile, reply and like actions.
 * onBindViewHolder takes a ModelComment from mModelList by position and fills the ViewHolder's
 * views. The reply and like handlers first read the logged-in user from AgentApplication and send
 * a guest to LoginActivity. A like tap starts a LikeSaveOrCancelTask that calls ModelCommentHelper
 * off the main thread and, when the result is 1, flips myLike and likeCount on the same model
 * object and updates that row's views, so a later rebind shows the new state.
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

import com.joanzapata.iconify.widget.IconTextView;
import com.teltero.mcshippingnews.model.ModelComment;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.modelhelper.ModelCommentHelper;
import com.teltero.mcshippingnews.user.LoginActivity;
import com.teltero.mcshippingnews.user.ProfileActivity;
import com.teltero.mcshippingnews.util.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vdurmont.emoji.EmojiParser;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CommentListRecyclerViewAdapter extends RecyclerView.Adapter<CommentListRecyclerViewAdapter.ViewHolder> {
    /**
     * The list is stored by reference. Changes the owner makes to it reach the screen only after
     * the RecyclerView is notified.
     */
    public List<ModelComment> mModelList;
    private Context mContext;
    /**
     * Built once in the constructor and passed to every avatar load.
     */
    private DisplayImageOptions displayOptions;

    /**
     * Looks up a row's child views once per inflated row, so rebinding a recycled row does not
     * repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView img;
        public final TextView nickname;
        public final TextView createdTime;
        public final TextView content;
        public final TextView likeCount;
        public final IconTextView likeIcon;
        public final IconTextView replyCommentIcon;
        /**
         * Placeholder shown in place of img when a comment has no profile URL.
         */
        public final View headMock;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            img = (ImageView) view.findViewById(R.id.img);
            nickname = (TextView) view.findViewById(R.id.nickname);
            createdTime = (TextView) view.findViewById(R.id.createdTime);
            content = (TextView) view.findViewById(R.id.content);
            likeCount = (TextView) view.findViewById(R.id.likeCount);
            likeIcon = (IconTextView) view.findViewById(R.id.likeIcon);
            replyCommentIcon = (IconTextView) view.findViewById(R.id.replyCommentIcon);
            headMock = view.findViewById(R.id.headMock);
        }
    }

    public CommentListRecyclerViewAdapter(Context context, List<ModelComment> modelList) {
        mModelList = modelList;
        mContext = context;
        // The rounded corner radius is 25 dp converted to pixels by CommonUtil.dip2px. In-memory
        // caching lets avatars reappear without reloading when rows scroll back. IN_SAMPLE_INT
        // downsamples by an integer factor, and considerExifParams applies EXIF orientation.
        displayOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(CommonUtil.dip2px(mContext, 25.0F)))
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself. Passing parent
        // still lets the layout's params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_comment_list_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // This context starts the profile, login and reply screens. The click handlers cast it to
        // Activity, so the list must be hosted by an Activity.
        final Context context = holder.itemView.getContext();
        final ModelComment model = mModelList.get(position);
        // A null entry leaves the recycled row showing whatever it last held, including its old
        // click listeners.
        if (model != null) {
            holder.nickname.setText(model.nickname);
            // A positive toUserInfoId marks a reply to another user. The text then gets the reply
            // prefix and that user's nickname; for example, target "Ann" and content "hi" give the
            // prefix followed by "Ann: hi". EmojiParser turns emoji aliases into Unicode
            // characters.
            if (model.toUserInfoId > 0) {
                String lastContent = "回复 " + model.toUserNickname + ": " + model.content;
                holder.content.setText(EmojiParser.parseToUnicode(lastContent));
            }
            else {
                holder.content.setText(EmojiParser.parseToUnicode(model.content));
            }
            holder.createdTime.setText(CommonUtil.formatDateTime(model.createdTime));
            // Every branch sets the icon colour because a recycled row keeps the colour from its
            // previous item. With zero likes the count view is removed from the layout.
            if (model.likeCount == 0) {
                holder.likeCount.setVisibility(View.GONE);
                holder.likeIcon.setTextColor(mContext.getResources().getColor(R.color.comment_bar_icon));
            }
            else {
                holder.likeCount.setVisibility(View.VISIBLE);
                holder.likeCount.setText(String.valueOf(model.likeCount));
                // A positive myLike means the current user already liked this comment, so the icon
                // takes the highlight colour.
                if (model.myLike > 0) {
                    holder.likeIcon.setTextColor(mContext.getResources().getColor(R.color.colorSaveLike));
                    holder.likeCount.setText(String.valueOf(model.likeCount));
                }
                else {
                    holder.likeIcon.setTextColor(mContext.getResources().getColor(R.color.comment_bar_icon));
                }
            }
            // trimToEmpty treats a null or whitespace-only URL as absent, so the placeholder is
            // shown. INVISIBLE, rather than GONE, keeps the hidden view's space, so the row layout
            // does not shift.
            if (!StringUtils.trimToEmpty(model.profileUrl).equals("")) {
                holder.headMock.setVisibility(View.INVISIBLE);
                holder.img.setVisibility(View.VISIBLE);
                // Every listener callback is empty; the loader puts the image into holder.img by
                // itself.
                ImageLoader.getInstance().displayImage(model.profileUrl, holder.img, displayOptions, new ImageLoadingListener() {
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
            }
            else {
                holder.img.setVisibility(View.INVISIBLE);
                holder.headMock.setVisibility(View.VISIBLE);
            }
            // An empty listener still makes the whole row clickable, so it consumes taps on the
            // row.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // Opens the comment author's profile by userInfoId and slides the new screen in from
            // the right.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(context, ProfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("userInfoId", model.userInfoId);
                    in.putExtras(bundle);
                    context.startActivity(in);
                    ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                }
            });
            // A guest is sent to login with fromFlag 1. Otherwise the reply screen gets the target
            // user, the comment id and the commented item's type, id, title and image. It starts
            // for result with request code 0, so the hosting Activity is called back when the
            // reply screen closes.
            holder.replyCommentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userInfo = AgentApplication.getInstance().getUserInfo();
                    if (userInfo == null) {
                        Intent in = new Intent(context, LoginActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("fromFlag", 1);
                        in.putExtras(bundle);
                        context.startActivity(in);
                    }
                    else {
                        Intent in = new Intent(context, CommentAddActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("toUserInfoId", model.userInfoId);
                        bundle.putInt("toId", model.id);
                        bundle.putInt("modelType", model.modelType);
                        bundle.putInt("modelId", model.modelId);
                        bundle.putString("modelTitle", model.modelTitle);
                        bundle.putString("modelImgUrl", model.modelImgUrl);
                        in.putExtras(bundle);
                        ((Activity) context).startActivityForResult(in, 0);
                        ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                    }
                }
            });
            // The icon stays unclickable until the task finishes, so repeated taps cannot start
            // two toggles on the same comment. The task receives this row's views and model so it
            // can update them in place.
            holder.likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userInfo = AgentApplication.getInstance().getUserInfo();
                    if (userInfo == null) {
                        Intent in = new Intent(context, LoginActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("fromFlag", 1);
                        in.putExtras(bundle);
                        context.startActivity(in);
                    }
                    else {
                        holder.likeIcon.setClickable(false);
                        currLikeSaveOrCancelTask = new LikeSaveOrCancelTask(model.id);
                        currLikeSaveOrCancelTask.currLikeIcon = holder.likeIcon;
                        currLikeSaveOrCancelTask.currLikeCount = holder.likeCount;
                        currLikeSaveOrCancelTask.currModel = model;
                        currLikeSaveOrCancelTask.execute();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mModelList.size();
    }
    /**
     * Rewritten on every reply or like tap. The like task's background step reads its id.
     */
    private UserInfo userInfo;
    /**
     * The most recently started like task. Only onCancelled clears it.
     */
    private LikeSaveOrCancelTask currLikeSaveOrCancelTask;
    /**
     * doInBackground runs on a worker thread. onPostExecute and onCancelled run on the main
     * thread, so only they touch views.
     */
    private class LikeSaveOrCancelTask extends AsyncTask<Void, Void, Integer> {
        private int commentId;
        // Each task keeps its own row, so a like on another row before this one ends changes
        // neither this comment nor its views.
        private TextView currLikeCount;
        private IconTextView currLikeIcon;
        private ModelComment currModel;
        public LikeSaveOrCancelTask(int commentId) {
            this.commentId = commentId;
        }

        @Override
        protected Integer doInBackground(Void...param) {
            // Stays 0 if the helper throws, which onPostExecute treats as a failure.
            int result = 0;
            try {
                // Toggle: cancel an existing like, otherwise save a new one
                if (currModel.myLike > 0) {
                    result = ModelCommentHelper.cancelLike(commentId, userInfo.id);
                }
                else {
                    result = ModelCommentHelper.saveLike(commentId, userInfo.id);
                }
            }
            catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            // Only 1 counts as success. Any other value, including the 0 left by an exception,
            // shows the failure toast and leaves the model unchanged.
            if (result == 1) {
                // Undoing a like: a count of 3 becomes 2 and is shown, while a count of 1 (or
                // less) becomes 0 and the count view is removed, so the stored count never goes
                // negative.
                if (currModel.myLike > 0) {
                    currModel.myLike = 0;
                    currLikeIcon.setTextColor(mContext.getResources().getColor(R.color.comment_bar_icon));
                    if (currModel.likeCount <= 1) {
                        currLikeCount.setVisibility(View.GONE);
                        currModel.likeCount = 0;
                    }
                    else {
                        currModel.likeCount--;
                        currLikeCount.setText(String.valueOf(currModel.likeCount));
                    }
                }
                else {
                    // Saving a like: a count of 0 becomes 1, and the count view is made visible
                    // again because a zero count had hidden it.
                    currModel.myLike = 1;
                    currModel.likeCount++;
                    currLikeIcon.setTextColor(mContext.getResources().getColor(R.color.colorSaveLike));
                    currLikeCount.setVisibility(View.VISIBLE);
                    currLikeCount.setText(String.valueOf(currModel.likeCount));
                }
            } else {
                Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
            }
            // The icon is re-enabled after both success and failure, matching the
            // setClickable(false) in the like handler.
            currLikeIcon.setClickable(true);
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled, so the icon must be
            // re-enabled here too.
            currLikeIcon.setClickable(true);
            currLikeSaveOrCancelTask = null;
        }
    }
}
