/*
 * Drives the detail, comment list and comment entry screens end to end against the seeded stub
 * server. It uses AppTestBase to start activities, run queued tasks and switch requests between
 * the live server and a closed port. After each UI action, a test reads the server's state back
 * through the same model helpers the app calls, such as read totals, favourites, per-user likes
 * and comment lists. A user 4 is logged in by mobile "13800000004", as the like and favourite
 * queries show. News 7769 has six seeded comments and column 101 has two.
 */
package com.teltero.mcshippingnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.teltero.mcshippingnews.model.AuthorColumn;
import com.teltero.mcshippingnews.model.InparamModelComment;
import com.teltero.mcshippingnews.model.InparamUserFav;
import com.teltero.mcshippingnews.model.ModelComment;
import com.teltero.mcshippingnews.model.News;
import com.teltero.mcshippingnews.model.UserFav;
import com.teltero.mcshippingnews.modelhelper.AuthorColumnHelper;
import com.teltero.mcshippingnews.modelhelper.ModelCommentHelper;
import com.teltero.mcshippingnews.modelhelper.NewsHelper;
import com.teltero.mcshippingnews.modelhelper.UserFavHelper;
import com.teltero.mcshippingnews.user.LoginActivity;
import com.teltero.mcshippingnews.user.ProfileActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailAndCommentsTest extends AppTestBase {
    /**
     * Used both as the news title on the detail screen and as modelTitle for the comment list.
     */
    private static final String TITLE = "上海港集装箱吞吐量再创新高";

    /**
     * No login is done, so every action that needs a user must lead to LoginActivity.
     */
    @Test
    public void newsDetailLoggedOut() throws Exception {
        News news = new News();
        news.id = 7769;
        news.title = TITLE;
        Bundle extras = new Bundle();
        extras.putInt("modelType", 1);
        extras.putSerializable("news", news);
        // modelType 1 selects the news branch, which reads its model from the "news" extra.
        ModelDetailActivity a = start(ModelDetailActivity.class, extras);
        WebView web = (WebView) a.findViewById(R.id.webView);
        String page = "http://www.shipnews.example/m/news_detail.jsp?id=7769";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The six comments seeded for news 7769.
        assertEquals("6", text(a, R.id.commentCount));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The WebView loads nothing under Robolectric, so page events are fired by hand; the first
        // finish shows the page and counts a read.
        client.onPageFinished(web, page);
        settle();
        assertEquals(View.VISIBLE, web.getVisibility());
        client.onPageStarted(web, page + "&p=2", null); // a link followed inside counts no second read
        client.onPageFinished(web, page + "&p=2");
        settle();
        // Reading the news back from the server shows whether the followed link added a second
        // read.
        assertEquals(234, NewsHelper.getMoreList("2017-03-20 08:00:01").get(0).readTotal);
        client.onPageStarted(web, page, null); // a page that fails to load stays hidden
        // The error arrives between start and finish, and this is what keeps the view GONE after
        // the finish.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
        client.onPageFinished(web, page);
        assertEquals(View.GONE, web.getVisibility());

        // Logged out, bookmarking and writing both go to login, while the comment list still
        // opens, carrying the type and id.
        a.findViewById(R.id.bookmarkIcon).performClick();
        nextStarted(a, LoginActivity.class);
        a.findViewById(R.id.goCommentView).performClick();
        nextStarted(a, LoginActivity.class);
        a.findViewById(R.id.commentView).performClick();
        Intent list = nextStarted(a, CommentListActivity.class);
        assertEquals(1, list.getIntExtra("modelType", 0));
        assertEquals(7769, list.getIntExtra("modelId", 0));

        a.findViewById(R.id.shareIcon).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The share board offers 8 targets; picking the first reports success through a toast.
        assertEquals(8, shadowOf(board).getItems().length);
        shadowOf(board).clickOnItem(0);
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void columnDetailLoggedInBookmarksAndComments() throws Exception {
        // Logs in as user 4, who holds a seeded favourite of column 101, so the bookmark starts in
        // the accent colour.
        login("13800000004", "li123456");
        AuthorColumn column = new AuthorColumn();
        column.id = 101;
        column.title = "干散货市场周评";
        column.imgUrl = "/resource/column/101.jpg";
        Bundle extras = new Bundle();
        extras.putInt("modelType", 2);
        extras.putSerializable("column", column);
        ModelDetailActivity a = start(ModelDetailActivity.class, extras);
        WebView web = (WebView) a.findViewById(R.id.webView);
        String page = "http://www.shipnews.example/m/column_detail.jsp?id=101";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The two comments seeded for column 101.
        assertEquals("2", text(a, R.id.commentCount));
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        settle();
        // The count after the single read from the finish above.
        assertEquals(21, AuthorColumnHelper.getModelById(101).readTotal);

        TextView mark = (TextView) a.findViewById(R.id.bookmarkIcon);
        int grey = a.getResources().getColor(R.color.comment_bar_icon);
        int accent = a.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, mark.getCurrentTextColor());
        useDeadServer(); // a failed delete keeps the bookmark
        mark.performClick();
        settle();
        // With the delete failed, the icon keeps its colour instead of changing optimistically.
        assertEquals(accent, mark.getCurrentTextColor());
        useServer();
        // The three clicks run delete, add, delete, and each is checked on screen and on the
        // server. The re-added favourite takes its title from the column extra.
        mark.performClick();
        settle();
        assertEquals(grey, mark.getCurrentTextColor());
        assertNull(columnFav());
        mark.performClick();
        settle();
        assertEquals(accent, mark.getCurrentTextColor());
        assertEquals("干散货市场周评", columnFav().title);
        mark.performClick();
        settle();
        assertEquals(grey, mark.getCurrentTextColor());
        assertNull(columnFav());

        // Logged in, writing opens the entry screen directly, passing the type, id and image path
        // of the column.
        a.findViewById(R.id.goCommentView).performClick();
        Intent add = nextStarted(a, CommentAddActivity.class);
        assertEquals(2, add.getIntExtra("modelType", 0));
        assertEquals(101, add.getIntExtra("modelId", 0));
        assertEquals("/resource/column/101.jpg", add.getStringExtra("modelImgUrl"));
    }

    /**
     * Adds 15 comments by user 2 on top of the six seeded ones, 21 in all, which is more than one
     * page.
     */
    @Test
    public void commentListShowsCountRepliesMoreAndProfile() throws Exception {
        for (int i = 0; i < 15; i++) {
            InparamModelComment in = commentOn(1, 7769);
            in.userInfoId = 2;
            in.content = "评论" + i;
            ModelCommentHelper.addModelCommentJson(in);
        }
        data().users.get(1).profileUrl = ""; // user 2's rows show the placeholder icon
        CommentListActivity a = openList();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.list);
        assertEquals("共 21 条评论", text(a, R.id.commentCount));
        // Row 0 is the newest added comment, whose author now has an empty profileUrl. The
        // placeholder must show and contain no brace, so the icon markup was rendered.
        assertEquals(View.VISIBLE, row(rv, 0).headMock.getVisibility());
        assertFalse(text(row(rv, 0).headMock, R.id.headMock).contains("{"));
        // The first page holds 20 of the 21 comments.
        assertEquals(20, rv.getAdapter().getItemCount());
        // Rows 0 to 14 are the added comments and rows 15 to 19 the five newest seeded ones, so
        // row 18 is a seeded reply rendered with its target's name.
        assertEquals("回复 船长王: 短期看涨，注意运力投放", row(rv, 18).content.getText().toString());

        // A 300 px list is shorter than its rows, so scrolling to the end triggers a load-more
        // that brings in the 21st, oldest comment.
        layOut(rv, 300);
        rv.scrollBy(0, 100000);
        settle();
        assertEquals(21, rv.getAdapter().getItemCount());
        CommentListRecyclerViewAdapter.ViewHolder first = row(rv, 20);
        assertEquals("上海港的吞吐量真惊人", first.content.getText().toString());

        // The avatar opens the author's profile. A like while logged out opens login with fromFlag
        // 1.
        first.img.performClick();
        assertEquals(4, nextStarted(a, ProfileActivity.class).getIntExtra("userInfoId", 0));
        first.likeIcon.performClick();
        assertEquals(1, nextStarted(a, LoginActivity.class).getIntExtra("fromFlag", 0));

        useDeadServer(); // failed loads, more and first, say so
        layOut(rv, 300);
        // Scrolling up a little and back down reaches the end again, so one more load-more is
        // attempted against the closed port.
        rv.scrollBy(0, -10);
        rv.scrollBy(0, 100000);
        settle();
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        // A fresh list with the server down fails its first load as well; two toasts in all means
        // the load-more and the first load each reported once.
        openList();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * Row 5 is seeded comment 1 with two likes, and row 4 is comment 2 with one like. Each like or
     * unlike is checked in the row and as per-user counts on the server.
     */
    @Test
    public void likeAndUnlikeCountForThatUserOnly() throws Exception {
        login("13800000004", "li123456");
        CommentListActivity a = openList();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.list);
        int grey = a.getResources().getColor(R.color.comment_bar_icon);
        int red = a.getResources().getColor(R.color.colorSaveLike);
        CommentListRecyclerViewAdapter.ViewHolder c1 = row(rv, 5);
        assertEquals("2", c1.likeCount.getText().toString());
        c1.likeIcon.performClick();
        settle();
        assertEquals("3", c1.likeCount.getText().toString());
        assertEquals(red, c1.likeIcon.getCurrentTextColor());
        // User 4's like is recorded for comment 1, and user 2 has none there.
        assertEquals(1, ModelCommentHelper.findLikeCountByUserId(1, 4));
        assertEquals(0, ModelCommentHelper.findLikeCountByUserId(1, 2));
        c1.likeIcon.performClick();
        settle();
        assertEquals("2", c1.likeCount.getText().toString());
        assertEquals(grey, c1.likeIcon.getCurrentTextColor());
        assertEquals(0, ModelCommentHelper.findLikeCountByUserId(1, 4));
        // The unlike removes only user 4's like; the earlier like by user 5 stays.
        assertEquals(1, ModelCommentHelper.findLikeCountByUserId(1, 5));

        CommentListRecyclerViewAdapter.ViewHolder c2 = row(rv, 4);
        assertEquals("1", c2.likeCount.getText().toString());
        // User 4 had already liked comment 2, so this click unlikes it. A count of zero hides the
        // label rather than showing "0".
        c2.likeIcon.performClick();
        settle();
        assertEquals(View.GONE, c2.likeCount.getVisibility());
        assertEquals(0, ModelCommentHelper.findLikeCountByUserId(2, 4));

        // Both requests are queued before settle runs either, and each answer must update only its
        // own row. The icon is clickable again once answered.
        c1.likeIcon.performClick(); // two rows liked before either answers each keep their own
        c2.likeIcon.performClick();
        settle();
        assertEquals("3", c1.likeCount.getText().toString());
        assertEquals("1", c2.likeCount.getText().toString());
        assertTrue(c1.likeIcon.isClickable());
        useDeadServer();
        // A failed like toasts and leaves the count as it was.
        c1.likeIcon.performClick();
        settle();
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        assertEquals("3", c1.likeCount.getText().toString());
    }

    @Test
    public void replyIsSentAndTheListReloads() throws Exception {
        login("13800000004", "li123456");
        CommentListActivity a = openList();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.list);
        // Row 4 is comment 2, written by user 5, so the reply targets both ids.
        row(rv, 4).replyCommentIcon.performClick();
        // The reply screen is opened for a result, which is what later triggers the reload.
        Intent reply = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CommentAddActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(2, reply.getIntExtra("toId", 0));
        assertEquals(5, reply.getIntExtra("toUserInfoId", 0));

        // Robolectric only records the started intent, so the reply screen is built here from it.
        CommentAddActivity add = Robolectric.buildActivity(CommentAddActivity.class, reply).setup().get();
        assertEquals("回复", add.getSupportActionBar().getTitle());
        ((EditText) add.findViewById(R.id.content)).setText("同意\uD83D\uDE04");
        add.findViewById(R.id.sendBtn).performClick();
        settle();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The newest comment comes first, so get(0) is the reply just sent. The surrogate pair in
        // the text is stored on the server as ":smile:".
        ModelComment sent = serverList(1, 7769).get(0);
        assertEquals("同意:smile:", sent.content);
        assertEquals(2, sent.toId);
        assertEquals(5, sent.toUserInfoId);

        // Handing back RESULT_OK reloads the list: 7 comments, with the new reply on top and the
        // original characters restored.
        shadowOf(a).receiveResult(reply, Activity.RESULT_OK, null);
        settle();
        assertEquals("共 7 条评论", text(a, R.id.commentCount));
        assertEquals("回复 船长王: 同意\uD83D\uDE04", row(rv, 0).content.getText().toString());
    }

    @Test
    public void commentIsSentOnlyWithTextAndRetriedAfterFailure() throws Exception {
        login("13800000005", "wang5555");
        Bundle extras = new Bundle();
        extras.putInt("modelType", 2);
        extras.putInt("modelId", 101);
        extras.putString("modelTitle", "干散货市场周评");
        CommentAddActivity a = start(CommentAddActivity.class, extras);
        EditText content = (EditText) a.findViewById(R.id.content);
        // Whitespace alone counts as empty: the field shows an error, and the server count stays
        // at the seeded 2.
        content.setText("  ");
        a.findViewById(R.id.sendBtn).performClick();
        settle();
        assertEquals("请输入评论内容", content.getError());
        assertEquals(2, ModelCommentHelper.findCommentCountByModel(2, 101));

        content.setText("好文章");
        // A failed send toasts and keeps the screen open with its text, so the same click can
        // retry.
        useDeadServer();
        a.findViewById(R.id.sendBtn).performClick();
        settle();
        assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        useServer();
        a.findViewById(R.id.sendBtn).performClick();
        settle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(3, ModelCommentHelper.findCommentCountByModel(2, 101));
        ModelComment sent = serverList(2, 101).get(0);
        assertEquals("好文章", sent.content);
        // The comment is stored for the logged-in user 5, and toId 0 marks it as a plain comment,
        // not a reply.
        assertEquals(5, sent.userInfoId);
        assertEquals(0, sent.toId);
    }

    /**
     * Looks up user 4's favourite of type 2 (column) for id 101; null means no such favourite
     * exists.
     */
    private static UserFav columnFav() throws Exception {
        InparamUserFav in = new InparamUserFav();
        in.userInfoId = 4;
        in.favType = 2;
        in.favId = 101;
        return UserFavHelper.findModelUserFav(in);
    }

    /**
     * Opens the comment list of news 7769, the model that carries the six seeded comments.
     */
    private CommentListActivity openList() {
        Bundle extras = new Bundle();
        extras.putInt("modelType", 1);
        extras.putInt("modelId", 7769);
        extras.putString("modelTitle", TITLE);
        return start(CommentListActivity.class, extras);
    }

    private static InparamModelComment commentOn(int modelType, int modelId) {
        InparamModelComment in = new InparamModelComment();
        in.modelType = modelType;
        in.modelId = modelId;
        return in;
    }

    /**
     * The helper returns a map, and its "list" entry holds the comments, newest first.
     */
    @SuppressWarnings("unchecked")
    private static List<ModelComment> serverList(int modelType, int modelId) throws Exception {
        Map<String, Object> info = ModelCommentHelper.findModelCommentInfoByModel(commentOn(modelType, modelId));
        return (List<ModelComment>) info.get("list");
    }

    /** The bound row at a position, after laying the list out tall enough to hold it. */
    private static CommentListRecyclerViewAdapter.ViewHolder row(RecyclerView rv, int position) {
        // A 10000 px tall layout binds every loaded row, so the lookup is non-null for any loaded
        // position. It also replaces any short layout, so scroll steps lay the list out at 300
        // again first.
        layOut(rv, 10000);
        return (CommentListRecyclerViewAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    private static void layOut(RecyclerView rv, int height) {
        // Measuring with exact specs and then laying out does what a parent would, which these
        // detached lists otherwise never get.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, height);
    }
}
