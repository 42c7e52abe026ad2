/*
 * Shows a single news item or author column in a WebView, with a bottom bar for comments,
 * bookmarking and sharing. onCreate reads the item from the intent extras and derives its id,
 * title, image and two page addresses. It then loads the page and starts background tasks for the
 * comment count and, when a user is logged in, for the existing bookmark. These AsyncTasks write
 * their results into shared fields such as userFav on the main thread, and each clears its own
 * task field when done, so the bookmark click handler can tell whether a request is still running.
 * The first page load that finishes also fires a task that raises the item's read total.
 */
package com.teltero.mcshippingnews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.teltero.mcshippingnews.model.AuthorColumn;
import com.teltero.mcshippingnews.model.InparamModelComment;
import com.teltero.mcshippingnews.model.InparamUserFav;
import com.teltero.mcshippingnews.model.News;
import com.teltero.mcshippingnews.model.UserFav;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.modelhelper.AuthorColumnHelper;
import com.teltero.mcshippingnews.modelhelper.ModelCommentHelper;
import com.teltero.mcshippingnews.modelhelper.NewsHelper;
import com.teltero.mcshippingnews.modelhelper.UserFavHelper;
import com.teltero.mcshippingnews.user.LoginActivity;
import com.teltero.mcshippingnews.util.Constants;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ModelDetailActivity extends AppCompatActivity {

    /**
     * Selects the kind of item: 1 means a News item, and any other value means an AuthorColumn.
     * The same value is passed on as favType and as the comment modelType.
     */
    private int modelType;

    private News news;
    private AuthorColumn column;

    private View goCommentView;
    private View commentView;

    /**
     * Copied from whichever of news or column was supplied, so the rest of the class never needs
     * to check modelType to get id, title or image.
     */
    private int modelId;
    private String modelTitle;
    private String modelImgUrl;
    private int commentCount;
    /**
     * Address loaded into the WebView; shareModelPage is the separate address sent to share
     * targets. Both stay null when modelType is not 1 and no column extra is present.
     */
    private String modelPage;
    private String shareModelPage;

    private IconTextView bookmarkIcon;
    private IconTextView shareIcon;

    /**
     * Each task field is non-null only while its task runs, because onPostExecute and onCancelled
     * reset it. The bookmark handler relies on this to ignore clicks during a request.
     */
    private GetDataTaskForCommentCount getDataTaskForCommentCount;
    private GetDataTaskForFav getDataTaskForFav;
    private FavAddTask favAddTask;
    private FavDeleteTask favDeleteTask;

    private UserInfo userInfo;
    /**
     * Non-null exactly when the current user has this item bookmarked, as far as the last lookup,
     * add or delete knows. It decides whether a bookmark click deletes or adds.
     */
    private UserFav userFav;
    private WebView webView;

    private TextView commentCountTV;
    private UMShareListener shareListener;
    private ShareBoardlistener shareBoardlistener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here to decide whether to look up the bookmark; the click handlers re-read it
        // because the user may log in through LoginActivity while this screen stays open.
        userInfo = AgentApplication.getInstance().getUserInfo();

        setContentView(R.layout.activity_model_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Back Icon
        IconDrawable backIcon = new IconDrawable(ModelDetailActivity.this, FontAwesomeIcons.fa_chevron_left).colorRes(R.color.toolbar_icon).actionBarSize();
        actionBar.setHomeAsUpIndicator(backIcon);

        Bundle bundle = getIntent().getExtras();

        // Only "modelType" and one of "news" or "column" are read from the extras; callers must
        // supply the matching serialized object.
        modelType = bundle.getInt("modelType");
        if (modelType == Constants.MODEL_TYPE_NEWS) {
            news = (News)bundle.getSerializable("news");

            this.modelId = news.id;
            this.modelTitle = news.title;
            this.modelImgUrl = news.imgUrl;
            modelPage = "http://www.shipnews.example/m/news_detail.jsp?id=" + news.id;
            shareModelPage = "http://www.shipnews.example/m/news_detail_share.jsp?id=" + news.id;
        } else {
            column = (AuthorColumn)bundle.getSerializable("column");

            if (column != null) {
                this.modelId = column.id;
                this.modelTitle = column.title;
                this.modelImgUrl = column.imgUrl;
                modelPage = "http://www.shipnews.example/m/column_detail.jsp?id=" + column.id;
                shareModelPage = "http://www.shipnews.example/m/column_detail_share.jsp?id=" + column.id;
            }
        }

        webView = (WebView)findViewById(R.id.webView);

        // Removing JavaScript interfaces
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        // Use remote resource
        webView.loadUrl(modelPage);

        // Every page load passes through InnerWebViewClient, which hides the view while loading
        // and reveals it with a fade when loading finishes.
        webView.setWebViewClient(new InnerWebViewClient());

        // The tasks start before the views below are looked up. This still works because
        // onPostExecute runs on the main thread, after onCreate has returned and commentCountTV
        // and bookmarkIcon are set.
        getDataTaskForCommentCount = new GetDataTaskForCommentCount();
        InparamModelComment inComment = new InparamModelComment();
        inComment.modelId = modelId;
        inComment.modelType = modelType;
        getDataTaskForCommentCount.execute(inComment);

        // Without a logged-in user, getDataTaskForFav stays null and userFav stays null, so a
        // later bookmark click after login goes straight to adding.
        if (userInfo != null) {
            InparamUserFav in = new InparamUserFav();
            in.userInfoId = userInfo.id;
            in.favType = modelType;
            in.favId = modelId;
            getDataTaskForFav = new GetDataTaskForFav();
            getDataTaskForFav.execute(in);
        }

        goCommentView = findViewById(R.id.goCommentView);
        commentView = findViewById(R.id.commentView);
        commentCountTV = (TextView)findViewById(R.id.commentCount);
        bookmarkIcon = (IconTextView)findViewById(R.id.bookmarkIcon);
        shareIcon = (IconTextView)findViewById(R.id.shareIcon);

        goCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commenting requires login. Without a user, LoginActivity opens and this screen
                // stays as it was.
                userInfo = AgentApplication.getInstance().getUserInfo();
                if (userInfo == null) {
                    Intent in = new Intent(ModelDetailActivity.this, LoginActivity.class);
                    startActivity(in);
                } else {
                    Intent in = new Intent(ModelDetailActivity.this, CommentAddActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("modelType", modelType);
                    bundle.putInt("modelId", modelId);
                    bundle.putString("modelTitle", modelTitle);
                    bundle.putString("modelImgUrl", modelImgUrl);
                    in.putExtras(bundle);
                    startActivity(in);
                    overridePendingTransition(R.anim.in_from_right, R.anim.stay);
                }
            }
        });

        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(ModelDetailActivity.this, CommentListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("modelType", modelType);
                bundle.putInt("modelId", modelId);
                bundle.putString("modelTitle", modelTitle);
                bundle.putString("modelImgUrl", modelImgUrl);
                in.putExtras(bundle);
                startActivity(in);
                overridePendingTransition(R.anim.in_from_right, R.anim.stay);
            }
        });

        // Reports the outcome of a share to the user with a short toast per platform. The
        // callbacks can only arrive if onActivityResult forwards results to UMShareAPI.
        shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {

                Toast.makeText(ModelDetailActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {

                Toast.makeText(ModelDetailActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

                Toast.makeText(ModelDetailActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
            }
        };

        shareBoardlistener = new ShareBoardlistener() {

            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                // The web card carries the share address, title and thumbnail. It is built on
                // every board click even though the SINA branch below does not use it.
                UMWeb web = new UMWeb(shareModelPage);
                web.setTitle(modelTitle);//标题
                web.setThumb(new UMImage(ModelDetailActivity.this, modelImgUrl));  //缩略图
                web.setDescription("...");//描述

                // SINA gets a plain text post, title plus share address, with the image attached.
                // Every other platform gets the link card.
                if (share_media == SHARE_MEDIA.SINA) {
                    new ShareAction(ModelDetailActivity.this)
                            .setPlatform(share_media)
                            .withText(modelTitle + " " + shareModelPage)
                            .withMedia(new UMImage(ModelDetailActivity.this, modelImgUrl))
                            .share();

                } else {
                    new ShareAction(ModelDetailActivity.this)
                            .setPlatform(share_media)
                            .withMedia(web)
                            .share();
                }
            }
        };

        shareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Fixed set and order of targets offered on the share board. A tap on one goes to
                // shareBoardlistener, and the outcome goes to shareListener.
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.WEIXIN_FAVORITE,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.EMAIL,
                        SHARE_MEDIA.SMS};

                new ShareAction(ModelDetailActivity.this).setDisplayList(displaylist)
                        .setShareboardclickCallback(shareBoardlistener)
                        .setCallback(shareListener)
                        .open();
            }
        });

        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userInfo = AgentApplication.getInstance().getUserInfo();

                if (userInfo == null) {
                    Intent in = new Intent(ModelDetailActivity.this, LoginActivity.class);
                    startActivity(in);
                } else if (favAddTask == null
                        && favDeleteTask == null
                        && getDataTaskForFav == null) {
                    // Toggle: an existing bookmark is deleted by its id, otherwise a new one is
                    // created with title and image for display in the user's favourites.
                    if (userFav != null) {
                        favDeleteTask = new FavDeleteTask();
                        favDeleteTask.execute();
                    } else {
                        InparamUserFav in = new InparamUserFav();
                        in.userInfoId = userInfo.id;
                        in.favType = modelType;
                        in.favId = modelId;
                        in.title = modelTitle;
                        in.imgUrl = modelImgUrl;
                        favAddTask = new FavAddTask();
                        favAddTask.execute(in);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share library can finish platform logins and shares that return through
        // an activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share library's hold on this activity so it is not kept after destruction.
        UMShareAPI.get(this).release();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow behaves like the back button, finishing with the same slide-out
        // transition.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.out_to_right);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fades the WebView in. InnerWebViewClient calls it just before making the view visible.
     */
    private void animate(WebView view) {
        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_in);
        view.startAnimation(anim);
    }

    /**
     * Removes the current bookmark, using userFav.id and userInfo.id as they are when the task
     * runs.
     */
    private class FavDeleteTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                UserFavHelper.deleteUserFavById(userFav.id, userInfo.id);
            } catch (Exception e) {
                // The bookmark still stands: null leaves the icon and userFav as they are.
                return null;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            favDeleteTask = null;

            if (result != null) {
                bookmarkIcon.setTextColor(getResources().getColor(R.color.comment_bar_icon));
                userFav = null;
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            favDeleteTask = null;
        }
    }

    /**
     * Creates a bookmark from the prepared input. It returns null when the helper throws, and the
     * icon and userFav are then left unchanged.
     */
    private class FavAddTask extends AsyncTask<InparamUserFav, Void, UserFav> {

        @Override
        protected UserFav doInBackground(InparamUserFav... params) {
            UserFav model = null;
            try {
                model = UserFavHelper.addUserFav(params[0]);
            } catch (Exception e) {

            }
            return model;
        }

        @Override
        protected void onPostExecute(final UserFav result) {
            // Clearing the field first lets the bookmark icon accept clicks again, whether or not
            // the add succeeded.
            favAddTask = null;

            if (result != null) {
                bookmarkIcon.setTextColor(getResources().getColor(R.color.colorAccent));
                userFav = result;
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            favAddTask = null;
        }
    }

    /**
     * Looks up whether this user has already bookmarked this item. A null result, whether nothing
     * was found or a failure, leaves the icon in its default colour.
     */
    private class GetDataTaskForFav extends AsyncTask<InparamUserFav, Void, UserFav> {

        @Override
        protected UserFav doInBackground(InparamUserFav... params) {
            UserFav model = null;
            try {
                model = UserFavHelper.findModelUserFav(params[0]);
            } catch (Exception e) {

            }
            return model;
        }

        @Override
        protected void onPostExecute(final UserFav result) {
            getDataTaskForFav = null;

            if (result != null) {
                bookmarkIcon.setTextColor(getResources().getColor(R.color.colorAccent));

                userFav = result;
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            getDataTaskForFav = null;
        }
    }

    /**
     * Raises the read total of the current item on the server, choosing the news or column helper
     * by modelType. Failures are swallowed and nothing is shown.
     */
    private class ReadCountSubmitTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                if (modelType == Constants.MODEL_TYPE_NEWS) {
                    NewsHelper.updateReadTotal(modelId);
                } else {
                    AuthorColumnHelper.updateColumnReadTotal(modelId);
                }
            } catch (Exception e) {

            }
            return 0;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            super.onPostExecute(result);
        }
    }

    private class GetDataTaskForCommentCount extends AsyncTask<InparamModelComment, Void, Integer> {

        @Override
        protected Integer doInBackground(InparamModelComment... params) {
            // Starts at 0, so a failed lookup shows "0" rather than leaving the text unchanged.
            int count = 0;
            try {
                count = ModelCommentHelper.findCommentCountByModel(params[0].modelType, params[0].modelId);
            } catch (Exception e) {

            }
            return count;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            // The boxed int is never null here, so the count text is always written once the task
            // finishes.
            if (result != null) {
                commentCountTV.setText(String.valueOf(result));
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Keeps the WebView hidden from the start of each load until it finishes, then shows it with a
     * fade and records the visit's one read.
     */
    private class InnerWebViewClient extends WebViewClient {
        private boolean hasError;
        private boolean hasRead;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Hidden on every page start, including links followed inside the WebView, so
            // partially drawn pages never show.
            view.setVisibility(View.GONE); // 隐藏网页
            hasError = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hasError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // hasError is set by an error of the page's own load and cleared when the next load
            // starts.
            if(this.hasError){ //如果有错误页面，则不显示webview，内容为空。
                view.setVisibility(View.GONE);
            }else{
                animate(view);
                view.setVisibility(View.VISIBLE);
                // Only the first finished load counts a read of this item, not links followed
                // inside the page or a load that finishes again.
                if (!hasRead) {
                    hasRead = true;
                    ReadCountSubmitTask readCountSubmitTask = new ReadCountSubmitTask();
                    readCountSubmitTask.execute();
                }
            }
            super.onPageFinished(view, url);
        }

    }

}
