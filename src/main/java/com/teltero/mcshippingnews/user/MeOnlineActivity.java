/*
 * Shows the signed-in user's profile screen, with the nickname and avatar taken from the
 * Application's UserInfo, rows that open the edit, favourites, comments and about screens, a share
 * board, and a logout action. onCreate registers a PersonalEditHandler with the Application so
 * that messages posted to it can refresh the nickname or avatar from the same UserInfo object this
 * screen read at creation. onDestroy unregisters that handler only if it is still the registered
 * one. Sharing goes through the Umeng ShareAction: the share row opens a board of eight platforms,
 * and the board callback builds the content for the platform the user taps. Logout clears the
 * Application's user and the saved login preferences, then replaces this screen with
 * MeOfflineActivity.
 */
package com.teltero.mcshippingnews.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.teltero.mcshippingnews.AboutusActivity;
import com.teltero.mcshippingnews.AgentApplication;
import com.teltero.mcshippingnews.BottomTabBarFragment;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.util.CommonUtil;
import com.teltero.mcshippingnews.util.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.apache.commons.lang3.StringUtils;

public class MeOnlineActivity extends AppCompatActivity implements BottomTabBarFragment.OnFragmentInteractionListener {

    private View favClicker;
    private RelativeLayout commentClicker;
    private View shareClicker;
    private RelativeLayout aboutClicker;
    private RelativeLayout infoClicker;
    private IconTextView headMock;
    private ImageView img;
    private TextView nickname;
    /**
     * Read once in onCreate; the handler's refresh messages re-read nickname and profileUrl from
     * this same object, so a change shows here only if it is made on this instance rather than on
     * a new UserInfo set in the Application.
     */
    private UserInfo userInfo;
    private PersonalEditHandler handler;
    /**
     * Built once in onCreate and reused by the handler's avatar reload, so both loads draw the
     * avatar with the same rounded corners.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Private preferences file named by Constants.SharedPreferences_Key; the logout action edits
     * it.
     */
    private SharedPreferences sharedata;//参数记录
    private View quitView;
    private UMShareListener shareListener;
    private ShareBoardlistener shareBoardlistener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_online);
        sharedata = getSharedPreferences(Constants.SharedPreferences_Key, MODE_PRIVATE);

        userInfo = AgentApplication.getInstance().getUserInfo();

        // The Handler is created here on the main thread, so messages sent to it from anywhere run
        // their view updates on the main thread.
        handler = new PersonalEditHandler();
        AgentApplication.getInstance().setPersonalEditHandler(handler);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The corner radius is 35dp converted to pixels by CommonUtil.dip2px; IN_SAMPLE_INT
        // downsamples by an integer factor while decoding, and EXIF orientation is applied.
        displayOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(CommonUtil.dip2px(this, 35)))
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();

        infoClicker = (RelativeLayout) findViewById(R.id.infoClicker);
        img = (ImageView) findViewById(R.id.img);
        headMock = (IconTextView) findViewById(R.id.headMock);
        nickname = (TextView) findViewById(R.id.nickname);
        nickname.setText(userInfo.nickname);
        // trimToEmpty turns a null or whitespace-only URL into an empty string, so only a URL with
        // visible characters swaps the placeholder icon for the image view.
        if(!StringUtils.trimToEmpty(userInfo.profileUrl).equals("")){
            headMock.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
            // All four listener callbacks are empty, so a failed load still leaves headMock hidden
            // and the image view shown.
            ImageLoader.getInstance().displayImage(userInfo.profileUrl, img, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String profileUrl, View view) {
                }

                @Override
                public void onLoadingFailed(String profileUrl, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String profileUrl, View view, Bitmap bitmap) {
                }

                @Override
                public void onLoadingCancelled(String profileUrl, View view) {
                }
            });
        }else{
            img.setVisibility(View.GONE);
            headMock.setVisibility(View.VISIBLE);
        }

        favClicker = findViewById(R.id.favClicker);
        commentClicker = (RelativeLayout) findViewById(R.id.commentClicker);
        shareClicker = findViewById(R.id.shareClicker);
        aboutClicker = (RelativeLayout) findViewById(R.id.aboutClicker);
        // Each row opens its screen sliding in from the right while this one stays put;
        // MyFavActivity plays the matching slide-out when it closes.
        infoClicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MeOnlineActivity.this, PersonalEditActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.in_from_right, R.anim.stay);
            }
        });
        favClicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MeOnlineActivity.this, MyFavActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.in_from_right, R.anim.stay);
            }
        });
        commentClicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MeOnlineActivity.this, ToMeCommentActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.in_from_right, R.anim.stay);
            }
        });

        aboutClicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MeOnlineActivity.this, AboutusActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.in_from_right, R.anim.stay);
            }
        });

        // Every result callback is empty; this listener is set only on the ShareAction that opens
        // the board, and the per-platform ShareActions built in shareBoardlistener set none of
        // their own.
        shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        };

        // Called with the platform the user tapped on the board. Each tap builds a fresh UMWeb
        // link card with a title, the logo as thumbnail and a description, and decodes the logo
        // bitmap from resources again.
        shareBoardlistener = new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                UMWeb web = new UMWeb("http://203.0.113.10:8080/app/m/download.jsp");
                web.setTitle("海运圈聚焦");//标题
                web.setThumb(new UMImage(MeOnlineActivity.this, BitmapFactory.decodeResource(MeOnlineActivity.this.getResources(), R.drawable.mc_news_logo)));  //缩略图
                web.setDescription("...");//描述
                // SHARE_MEDIA.SINA gets plain text carrying the link plus the logo as an image;
                // every other platform gets the link card.
                if(share_media == SHARE_MEDIA.SINA) {
                    new ShareAction(MeOnlineActivity.this)
                            .setPlatform(share_media)
                            .withText("海运圈聚焦 http://203.0.113.10:8080/app/m/download.jsp")
                            .withMedia(new UMImage(MeOnlineActivity.this, BitmapFactory.decodeResource(MeOnlineActivity.this.getResources(), R.drawable.mc_news_logo)))
                            .share();
                }else{
                    new ShareAction(MeOnlineActivity.this)
                            .setPlatform(share_media)
                            .withMedia(web)
                            .share();
                }
            }
        };

        shareClicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The board shows exactly these eight platforms, in this order.
                SHARE_MEDIA[] displaylist= new SHARE_MEDIA[]{
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
                        SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS};
                // open() only shows the board; nothing is shared until a platform is tapped, which
                // routes to shareBoardlistener.
                new ShareAction(MeOnlineActivity.this)
                        .setDisplayList(displaylist)
                        .setCallback(MeOnlineActivity.this.shareListener)
                        .setShareboardclickCallback(MeOnlineActivity.this.shareBoardlistener)
                        .open();
            }
        });

        quitView = findViewById(R.id.quitView);
        quitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout asks for confirmation first; the negative button only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(MeOnlineActivity.this);
                builder.setTitle("确定退出当前账号?");
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The in-memory user is cleared first. The saved mobile and password are
                        // removed only when the login way is LOGIN_BY_MOBILE, and loginWay is
                        // reset to 0 for every login way.
                        SharedPreferences.Editor sharedataEditor = sharedata.edit();
                        AgentApplication.getInstance().setUserInfo(null);
                        int loginWay = AgentApplication.getInstance().getLoginWay();
                        if(loginWay == Constants.LOGIN_BY_MOBILE){
                            sharedataEditor.remove("mobile");
                            sharedataEditor.remove("password");
                        }
                        sharedataEditor.putInt("loginWay", 0);
                        // commit() writes synchronously, so the cleared values are stored before
                        // the offline screen starts.
                        sharedataEditor.commit();
                        Intent in = new Intent(MeOnlineActivity.this, MeOfflineActivity.class);
                        startActivity(in);
                        // finish() removes this signed-in screen, so back from MeOfflineActivity
                        // does not return to it.
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK so it receives the outcome from the platform apps
        // it launched.
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity.
        UMShareAPI.get(this).release();
        // The Application keeps the handler, and so this screen, until it is released here; a
        // newer Me screen's handler is left in place.
        if (AgentApplication.getInstance().getPersonalEditHandler() == handler) {
            AgentApplication.getInstance().setPersonalEditHandler(null);
        }
    }

    /**
     * Required by BottomTabBarFragment.OnFragmentInteractionListener; this screen ignores the
     * callback.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Handles messages posted through the Application: what 11 re-reads the nickname and what 12
     * reloads the avatar, both from the enclosing activity's userInfo. Any other what value is
     * ignored.
     */
    public final class PersonalEditHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 11) {
                MeOnlineActivity.this.nickname.setText(MeOnlineActivity.this.userInfo.nickname);
            } else if (msg.what == 12) {
                // Reloads the avatar from the current profileUrl and shows it in place of the placeholder.
                headMock.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
                // Uses the same rounded displayOptions as the first load in onCreate, and its
                // listener again ignores every callback.
                ImageLoader.getInstance().displayImage(MeOnlineActivity.this.userInfo.profileUrl,
                        MeOnlineActivity.this.img,
                        MeOnlineActivity.this.displayOptions,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String profileUrl, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String profileUrl, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String profileUrl, View view, Bitmap bitmap) {
                            }

                            @Override
                            public void onLoadingCancelled(String profileUrl, View view) {
                            }
                        });
            }
        }
    }
}
