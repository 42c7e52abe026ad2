/*
 * Covers the logged-in user's screens: me, personal edit, nickname edit, favourites, replies to
 * the user and another user's profile. Each test starts from the login done in logIn. Screens are
 * started with the base class's helpers and queued requests are run with settle. Several tests
 * switch to the failing server with useDeadServer to check each screen's failure toast, then back
 * with useServer. Rows are fetched through row, which lays a list out at a fixed size so the
 * holder for a scrolled-to position exists. Some tests reach into private fields or adapter lists
 * by reflection to replace the share listener or to append entries.
 */
package com.teltero.mcshippingnews.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltero.mcshippingnews.AboutusActivity;
import com.teltero.mcshippingnews.AgentApplication;
import com.teltero.mcshippingnews.AppTestBase;
import com.teltero.mcshippingnews.ModelDetailActivity;
import com.teltero.mcshippingnews.R;
import com.teltero.mcshippingnews.model.AuthorColumn;
import com.teltero.mcshippingnews.model.InparamModelComment;
import com.teltero.mcshippingnews.model.InparamUserFav;
import com.teltero.mcshippingnews.model.News;
import com.teltero.mcshippingnews.modelhelper.ModelCommentHelper;
import com.teltero.mcshippingnews.modelhelper.UserFavHelper;
import com.teltero.mcshippingnews.modelhelper.UserInfoHelper;
import com.teltero.mcshippingnews.util.Constants;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MeTest extends AppTestBase {

    /**
     * Runs before every test, so each one begins with the account whose id is 4 logged in; the id
     * 4 looked up in later tests is this user.
     */
    @Before
    public void logIn() throws Exception {
        login("13800000004", "li123456");
    }

    /**
     * Scrolls first, then measures and lays the list out at exactly 800 by 800 pixels. Without a
     * layout pass the holder for the scrolled-to position would not exist, and itemView would be
     * read from null.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        int size = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 800, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void meShowsTheUserOpensItsEntriesAboutAndSharesTheApp() {
        MeOnlineActivity me = start(MeOnlineActivity.class, null);
        assertEquals("小李", text(me, R.id.nickname));
        assertEquals(View.VISIBLE, me.findViewById(R.id.img).getVisibility());
        me.findViewById(R.id.favClicker).performClick();
        nextStarted(me, MyFavActivity.class);
        me.findViewById(R.id.commentClicker).performClick();
        nextStarted(me, ToMeCommentActivity.class);
        me.findViewById(R.id.aboutClicker).performClick();
        AboutusActivity about = follow(nextStarted(me, AboutusActivity.class), AboutusActivity.class);
        assertEquals("海运圈聚焦", text(about, R.id.appName));
        assertEquals("版本 1.0", text(about, R.id.version));
        // The about text is compared with the trimmed share text, so whitespace around the
        // constant does not matter.
        assertEquals(Constants.SHARE_APP_TEXT.trim(), text(about, R.id.desc));
        me.findViewById(R.id.infoClicker).performClick();
        nextStarted(me, PersonalEditActivity.class);

        final List<SHARE_MEDIA> shared = new ArrayList<>();
        // Replaces the activity's private share listener with one that records only successful
        // results, so the order of completed shares can be checked.
        ReflectionHelpers.setField(me, "shareListener", new UMShareListener() {
            public void onStart(SHARE_MEDIA platform) { }
            public void onResult(SHARE_MEDIA platform) { shared.add(platform); }
            public void onError(SHARE_MEDIA platform, Throwable t) { }
            public void onCancel(SHARE_MEDIA platform) { }
        });
        me.findViewById(R.id.shareClicker).performClick();
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The share board is expected to list eight items. Clicking item 3 and then item 0 must
        // give Sina and then WeChat, so the items are mapped to platforms by position.
        assertEquals(8, board.getItems().length);
        board.clickOnItem(3);
        board.clickOnItem(0);
        assertEquals(List.of(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN), shared);
    }

    @Test
    public void logOutClearsTheUserAndStoredLoginAndOpensOfflineMe() {
        // Seeds a stored mobile login so the logout has preferences to clear.
        AgentApplication.getInstance().getSharedPreferences("settings", 0).edit().putInt("loginWay", 1)
                .putString("mobile", "13800000004").putString("password", "li123456").commit();
        MeOnlineActivity me = start(MeOnlineActivity.class, null);
        me.findViewById(R.id.quitView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertNull(AgentApplication.getInstance().getUserInfo());
        SharedPreferences prefs = me.getSharedPreferences("settings", 0);
        // Reading with a default of -1 tells a stored 0 apart from a removed key, so the login way
        // must be reset to 0 while mobile and password are removed.
        assertEquals(0, prefs.getInt("loginWay", -1));
        assertFalse(prefs.contains("mobile") || prefs.contains("password"));
        nextStarted(me, MeOfflineActivity.class);
        assertTrue(me.isFinishing());
    }

    @Test
    public void newNicknameReachesTheServerTheEditScreenAndMe() throws Exception {
        MeOnlineActivity me = start(MeOnlineActivity.class, null);
        me.findViewById(R.id.infoClicker).performClick();
        PersonalEditActivity edit = follow(nextStarted(me, PersonalEditActivity.class), PersonalEditActivity.class);
        edit.findViewById(R.id.nicknameClicker).performClick();
        // The nickname screen is opened for a result, and the request intent is kept so the result
        // can be delivered back to the edit screen later.
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        NicknameEditActivity nickname = follow(request, NicknameEditActivity.class);
        EditText field = (EditText) nickname.findViewById(R.id.nicknameEdit);
        field.setText("李");
        nickname.findViewById(R.id.okBtn).performClick();
        // A one-character nickname is rejected on the device with a field error, and no request is
        // queued.
        assertEquals("昵称格式不正确", String.valueOf(field.getError()));
        assertFalse(executor.hasQueuedTasks());

        field.setText("李船长");
        useDeadServer();
        nickname.findViewById(R.id.okBtn).performClick();
        settle();
        // A failed update must show its toast and keep the nickname screen open for another try.
        assertEquals("昵称修改失败", ShadowToast.getTextOfLatestToast());
        assertFalse(nickname.isFinishing());
        useServer();
        nickname.findViewById(R.id.okBtn).performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(nickname).getResultCode());
        assertEquals("李船长", UserInfoHelper.findUserInfo(4).nickname);
        // The me screen, already running, must show the new nickname without being restarted,
        // while the edit screen only shows it once the result is delivered below.
        assertEquals("李船长", text(me, R.id.nickname));
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, shadowOf(nickname).getResultIntent());
        assertEquals("李船长", text(edit, R.id.nickname));
    }

    @Test
    public void destroyedMeReleasesItsHandlerAndEditsStillWork() throws Exception {
        // Two me screens are alive at once, and the application holds one personal-edit handler
        // for them.
        ActivityController<MeOnlineActivity> older = Robolectric.buildActivity(MeOnlineActivity.class).setup();
        ActivityController<MeOnlineActivity> newer = Robolectric.buildActivity(MeOnlineActivity.class).setup();
        Handler handler = AgentApplication.getInstance().getPersonalEditHandler();
        older.destroy();
        // Destroying the older screen must leave the handler in place; only destroying the newer
        // one clears it to null.
        assertSame(handler, AgentApplication.getInstance().getPersonalEditHandler());
        newer.destroy();
        assertNull(AgentApplication.getInstance().getPersonalEditHandler());

        // With no me screen and no handler left, both a nickname change and an avatar pick must
        // still complete.
        NicknameEditActivity nickname = start(NicknameEditActivity.class, null);
        ((EditText) nickname.findViewById(R.id.nicknameEdit)).setText("李船长");
        nickname.findViewById(R.id.okBtn).performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(nickname).getResultCode());
        PersonalEditActivity edit = start(PersonalEditActivity.class, null);
        edit.findViewById(R.id.headClicker).performClick();
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        File picked = new File(edit.getFilesDir(), "picked.png");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settle();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.img).getVisibility());
    }

    // the image loader's key for the avatar view is "address_WxH"
    private static String loading(Activity a) {
        String key = ImageLoader.getInstance().getLoadingUriForView((ImageView) a.findViewById(R.id.img));
        // Cuts at the last underscore, so underscores inside the address survive:
        // "pic_1.png_80x80" gives "pic_1.png".
        return key.substring(0, key.lastIndexOf('_'));
    }

    @Test
    public void pickedAvatarIsUploadedAndShownOnMe() throws Exception {
        AgentApplication.getInstance().getUserInfo().profileUrl = ""; // no avatar yet: the icon shows
        MeOnlineActivity me = start(MeOnlineActivity.class, null);
        assertEquals(View.VISIBLE, me.findViewById(R.id.headMock).getVisibility());
        assertFalse(text(me, R.id.headMock).contains("{"));
        PersonalEditActivity edit = start(PersonalEditActivity.class, null);
        edit.findViewById(R.id.headClicker).performClick();
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Choosing a new avatar is expected to launch a system content picker with
        // ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        File picked = new File(edit.getFilesDir(), "picked.png");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});

        ImageLoader.getInstance().pause(); // keeps loads pending, so their addresses stay readable
        try {
            shadowOf(edit).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            settle();
            String url = UserInfoHelper.findUserInfo(4).profileUrl;
            // The uploaded address is expected to sit under the profile upload path, beginning
            // with the user id 4 and a dash.
            assertTrue(url, url.startsWith("http://www.shippingnews.example/upload/profile/4-"));
            assertEquals(url, AgentApplication.getInstance().getUserInfo().profileUrl);
            // The same address must reach the server record, the application's user and the
            // pending image loads of both screens.
            assertEquals(url, loading(edit));
            assertEquals(url, loading(me));
            assertEquals(View.VISIBLE, me.findViewById(R.id.img).getVisibility());
            assertEquals(View.GONE, me.findViewById(R.id.headMock).getVisibility());
        } finally {
            // Resuming in finally keeps a failed assertion from leaving the shared image loader
            // paused for later tests.
            ImageLoader.getInstance().resume();
        }
    }

    @Test
    public void favouritesListMoreOnScrollOpenAndShowEmpty() throws Exception {
        String created = null;
        // Adds five news favourites with ids 7750 to 7754 and then one column favourite with id
        // 105. Only the last creation time is kept, since that favourite is expected first in the
        // list.
        for (int i = 0; i < 6; i++) {
            InparamUserFav in = new InparamUserFav();
            in.userInfoId = 4;
            in.favType = i < 5 ? 1 : 2;
            in.favId = i < 5 ? 7750 + i : 105;
            in.title = "收藏" + i;
            created = UserFavHelper.addUserFav(in).createdTime;
        }
        MyFavActivity favs = start(MyFavActivity.class, null);
        RecyclerView list = (RecyclerView) favs.findViewById(R.id.list);
        // Only ten favourites are expected in the first page, the page size.
        assertEquals(10, list.getAdapter().getItemCount());
        // Row 0 is the column added last, so the list runs newest first.
        View column = row(list, 0);
        assertEquals("专栏", text(column, R.id.modelType));
        // The date shown is the first 16 characters of the creation time.
        assertEquals(created.substring(0, 16), text(column, R.id.date));
        column.performClick();
        Bundle extras = nextStarted(favs, ModelDetailActivity.class).getExtras();
        assertEquals(2, extras.getInt("modelType"));
        // A column favourite opens the detail screen with model type 2 and the column under
        // "column". The news favourite below uses model type 1 and "news".
        assertEquals(105, ((AuthorColumn) extras.getSerializable("column")).id);
        View news = row(list, 1);
        assertEquals("新闻", text(news, R.id.modelType));
        news.performClick();
        extras = nextStarted(favs, ModelDetailActivity.class).getExtras();
        assertEquals(1, extras.getInt("modelType"));
        // Row 1 is the news favourite added just before the column, which is id 7754.
        assertEquals(7754, ((News) extras.getSerializable("news")).id);

        list.scrollBy(0, 10000);
        list.scrollBy(0, -50);
        list.scrollBy(0, 50); // a second scroll to the end before the load has run
        settle();
        // Only one more item arrives, so the repeated end-of-list scroll did not start a second
        // load of the same page.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("干散货市场周评", text(row(list, 10), R.id.title));
        ((MyFavRecyclerViewAdapter) list.getAdapter()).mModelList.add(null);
        list.getAdapter().notifyDataSetChanged();
        row(list, 11); // a null entry draws as an empty row

        // Another account with no favourites must get the empty view instead of an empty list.
        login("13800000001", "zhang001");
        favs = start(MyFavActivity.class, null);
        assertEquals(View.VISIBLE, favs.findViewById(R.id.emptyList).getVisibility());
        useDeadServer();
        start(MyFavActivity.class, null);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsToMeListRepliesAndTheirTitlesOpenTheItem() throws Exception {
        InparamModelComment in = new InparamModelComment();
        in.modelType = 2;
        in.modelId = 101;
        in.modelTitle = "干散货市场周评";
        in.userInfoId = 5;
        in.toId = 10;
        in.toUserInfoId = 4;
        in.content = "同意";
        // Adds a reply to user 4 on column 101, on top of the replies already in the test data.
        ModelCommentHelper.addModelCommentJson(in);
        ToMeCommentActivity toMe = start(ToMeCommentActivity.class, null);
        RecyclerView list = (RecyclerView) toMe.findViewById(R.id.list);
        // Three replies are expected, with the one just added in row 0.
        assertEquals(3, list.getAdapter().getItemCount());
        View reply = row(list, 1);
        assertEquals("回复 小李: 同感", text(reply, R.id.content));
        // The title line names the kind of item that was commented on and quotes its title.
        assertEquals("评论了新闻:  \"上海港集装箱吞吐量再创新高\"", text(reply, R.id.modelTitle));
        // Tapping the title of a reply on a news item must open that news item, with model type 1.
        reply.findViewById(R.id.modelTitle).performClick();
        Bundle extras = nextStarted(toMe, ModelDetailActivity.class).getExtras();
        assertEquals(1, extras.getInt("modelType"));
        assertEquals(7769, ((News) extras.getSerializable("news")).id);
        // The reply just added is in row 0, and its title opens column 101 with model type 2.
        row(list, 0).findViewById(R.id.modelTitle).performClick();
        extras = nextStarted(toMe, ModelDetailActivity.class).getExtras();
        assertEquals(2, extras.getInt("modelType"));
        assertEquals(101, ((AuthorColumn) extras.getSerializable("column")).id);
        useDeadServer();
        start(ToMeCommentActivity.class, null);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsTheUserTheAuthorBadgeAndTabsOfCommentsAndColumns() {
        Bundle extras = new Bundle();
        extras.putInt("userInfoId", 1);
        ProfileActivity profile = start(ProfileActivity.class, extras);
        assertEquals("海运老张", text(profile, R.id.nickname));
        assertEquals("资深干散货分析师", text(profile, R.id.desc));
        // isShown also checks the view's parents, so the badge must really be visible and not just
        // have VISIBLE set.
        assertTrue(profile.findViewById(R.id.isAuthor).isShown());
        assertEquals("专栏作者", text(profile, R.id.isAuthor));
        TabLayout tabs = (TabLayout) profile.findViewById(R.id.tabs);
        assertEquals("动态", tabs.getTabAt(0).getText());
        assertEquals("专栏", tabs.getTabAt(1).getText());
        // The fragments are expected in tab order: the comments list first and the columns list
        // second.
        List<Fragment> pages = profile.getSupportFragmentManager().getFragments();
        assertEquals(2, ((RecyclerView) pages.get(0).getView().findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) pages.get(1).getView().findViewById(R.id.list)).getAdapter().getItemCount());

        // The same extras are reused with the logged-in user's id, who is expected to have no
        // author badge.
        extras.putInt("userInfoId", 4);
        profile = start(ProfileActivity.class, extras);
        assertFalse(profile.findViewById(R.id.isAuthor).isShown());

        useDeadServer();
        profile = start(ProfileActivity.class, extras);
        assertEquals("", text(profile, R.id.nickname));
        // The toast count covers the whole test, so it equals 3 only because the earlier,
        // successful starts showed no toasts.
        assertEquals(3, ShadowToast.shownToastCount()); // the header, the comments and the columns
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileColumnsLoadMoreOncePerPageAndSayWhenItFails() throws Exception {
        data().columns.forEach(c -> c.authorId = 1); // 12 columns: a page of 10, then 2
        Bundle extras = new Bundle();
        extras.putInt("userInfoId", 1);
        RecyclerView list = list(start(ProfileActivity.class, extras), 1);
        useDeadServer();
        list.scrollBy(0, 10000);
        settle();
        // A failed load of the second page must show the failure toast and must not block a later
        // retry.
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        useServer();
        list.scrollBy(0, -50);
        list.scrollBy(0, 50);
        list.scrollBy(0, -50);
        list.scrollBy(0, 50); // two scrolls to the end before the load has run
        settle();
        // Twelve items means the ten of the first page plus the two of the second, loaded only
        // once.
        assertEquals(12, list.getAdapter().getItemCount());
    }
}
