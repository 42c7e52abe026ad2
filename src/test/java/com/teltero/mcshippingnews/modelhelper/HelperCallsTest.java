/*
 * Calls the model helpers directly, with no activity, against one StubServer that serves the whole
 * class. Before each test the server's data is reset and the OKHttpAPIClient server property is
 * pointed at it, so every test starts from the seed rows. The tests cover lookups by id, comment
 * deletion and likes tied to their user, password reset, and text and links with URL-reserved
 * characters arriving intact. They also cover which image links get the host prefixed, connections
 * going back to the pool after each call, and what the helpers' main methods print.
 */
package com.teltero.mcshippingnews.modelhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltero.mcshippingnews.model.AdvInfo;
import com.teltero.mcshippingnews.model.AnalysisReport;
import com.teltero.mcshippingnews.model.AuthorColumn;
import com.teltero.mcshippingnews.model.InparamModelComment;
import com.teltero.mcshippingnews.model.InparamUserFav;
import com.teltero.mcshippingnews.model.ModelComment;
import com.teltero.mcshippingnews.model.News;
import com.teltero.mcshippingnews.model.UserFav;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.network.OKHttpAPIClient;
import com.teltero.mcshippingnews.stubserver.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/** The helpers' calls no screen makes, and their main methods, against the server replacement. */
public class HelperCallsTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started with 0, so its address is read back through baseUrl instead of being fixed in
        // the test.
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void reset() {
        // Restores seed rows changed by an earlier test, such as a deleted comment or a new
        // password.
        server.reset();
        // Set before every test so the helpers send their requests to this server.
        System.setProperty(OKHttpAPIClient.SERVER_PROPERTY, server.baseUrl());
    }

    @Test
    public void findsReportAndColumnById() throws Exception {
        AnalysisReport report = AnalysisReportHelper.getModelById(3);
        assertEquals("航运市场分析周报 第3期", report.title);
        // An unknown id yields null, not an exception.
        assertNull(AnalysisReportHelper.getModelById(999));

        AuthorColumn column = AuthorColumnHelper.getModelById(101);
        assertEquals("干散货市场周评", column.title);
        assertEquals("海运老张", column.nickname);
        assertEquals("http://203.0.113.10/resource/column/101.jpg", column.imgUrl);
        assertNull(AuthorColumnHelper.getModelById(999));
    }

    @Test
    public void latestNewsAreNewerThanTheCursorNewestFirst() throws Exception {
        // Only news after the given time come back, newest first: 7774 down to 7772, three rows.
        List<News> list = NewsHelper.getLatestList("2017-03-22 08:00:00");
        assertEquals(3, list.size());
        assertEquals(7774, list.get(0).id);
        assertEquals(7772, list.get(2).id);
    }

    @Test
    public void onlyTheOwnerDeletesAComment() throws Exception {
        ModelCommentHelper.deleteModelCommentInfoById(5, 4); // comment 5 is user 2's
        // A delete by a user who is not the author leaves the count at 6.
        assertEquals(6, ModelCommentHelper.findCommentCountByModel(1, 7769));

        // The owner's delete drops the count to 5. The full comment query agrees: its count
        // arrives as the string 5, and comment 5 is missing from its list.
        ModelCommentHelper.deleteModelCommentInfoById(5, 2);
        assertEquals(5, ModelCommentHelper.findCommentCountByModel(1, 7769));
        InparamModelComment in = new InparamModelComment();
        in.modelType = 1;
        in.modelId = 7769;
        Map<String, Object> map = ModelCommentHelper.findModelCommentInfoByModel(in);
        assertEquals("5", map.get("count"));
        for (ModelComment c : (List<ModelComment>) map.get("list")) {
            assertTrue(c.id != 5);
        }
    }

    @Test
    public void likeIsSeenForItsUserOnlyAndCanBeCancelled() throws Exception {
        // Likes are counted per comment and user: user 4's like on comment 5 is not seen for user
        // 5, and each save or cancel reports 1.
        assertEquals(0, ModelCommentHelper.findLikeCountByUserId(5, 4));
        assertEquals(1, ModelCommentHelper.saveLike(5, 4));
        assertEquals(1, ModelCommentHelper.findLikeCountByUserId(5, 4));
        assertEquals(0, ModelCommentHelper.findLikeCountByUserId(5, 5));
        assertEquals(1, ModelCommentHelper.cancelLike(5, 4));
        assertEquals(0, ModelCommentHelper.findLikeCountByUserId(5, 4));
    }

    @Test
    public void resetsThePassword() throws Exception {
        // An unknown mobile number gets flag -1; a known one gets flag 1 and a six-digit code.
        assertEquals("-1", UserInfoHelper.getValidateCodeForReset("13999999999").get("flag"));
        Map<String, String> code = UserInfoHelper.getValidateCodeForReset("13800000004");
        assertEquals("1", code.get("flag"));
        assertTrue(code.get("code").matches("\\d{6}"));

        // After the update only the new password logs user 4 in, and the old one yields null.
        UserInfoHelper.updatePasswordById(4, "newpass1");
        assertEquals(4, UserInfoHelper.loginByMobile("13800000004", "newpass1").id);
        assertNull(UserInfoHelper.loginByMobile("13800000004", "li123456"));
    }

    @Test
    public void userTextPasswordsAndLinksArriveWhole() throws Exception {
        // The text holds &, # and +, and the link has a query joined by &. Sent unencoded in a
        // query, these would split parameters, start a fragment or turn into a space; each must
        // come back unchanged.
        String text = "A&B #1+2", link = "http://203.0.113.10/a.png?w=1&h=2";
        assertEquals("1", UserInfoHelper.editUserInfoBase(4, text, text));
        UserInfo user = UserInfoHelper.findUserInfo(4);
        assertEquals(text, user.nickname);
        assertEquals(text, user.description);
        UserInfoHelper.updatePasswordById(4, text);
        assertEquals(4, UserInfoHelper.loginByMobile("13800000004", text).id);
        // The link passed to the Weibo login must come back whole as profileUrl.
        assertEquals(link, UserInfoHelper.loginByWeibo("w1", link, 0, text).profileUrl);

        InparamUserFav fav = new InparamUserFav();
        fav.userInfoId = 4;
        fav.favType = 1;
        fav.favId = 7750;
        fav.title = text;
        fav.imgUrl = link;
        UserFav saved = UserFavHelper.addUserFav(fav);
        assertEquals(text, saved.title);
        assertEquals(link, saved.imgUrl);
        assertTrue(SearchRecordHelper.getList("航运&物流").isEmpty()); // no title holds these words
    }

    @Test
    public void onlyRelativeImageLinksGetTheHost() throws Exception {
        // Seed rows are edited in place through reflection, so the helpers see the edits on their
        // next request, and reset() puts them back before the next test.
        StubServer.Data d = data();
        d.ads.get(0).imgUrl = "/resource/adv/1.jpg"; // the cover ad
        d.news.forEach(n -> n.imgUrl = null);
        d.scroll.get(0).img = null;
        d.columns.get(0).imgUrl = "";
        d.videos.get(0).imgUrl = null;
        // Only the relative cover link gains the host. The null and empty links set above must
        // pass through the other helpers unchanged.
        assertEquals("http://203.0.113.10/resource/adv/1.jpg",
                ((AdvInfo) AdvInfoHelper.findAllAdvInfo().get("model")).imgUrl);
        assertNull(NewsHelper.getList().get(0).imgUrl);
        assertNull(IndexContentHelper.getIndexContent("", "").scrollList.get(0).img);
        assertNull(SearchRecordHelper.getList("吞吐量").get(0).model_imgUrl);
        assertEquals("", AuthorColumnHelper.getModelById(101).imgUrl);
        assertNull(VideoInfoHelper.getModelById(d.videos.get(0).id).imgUrl);
    }

    @Test
    public void callsReleaseTheirConnections() throws Exception {
        // calls whose answer is dropped, and error statuses (unknown ids answer 404, a wrong password 401)
        Main[] calls = {() -> NewsHelper.updateReadTotal(7750), () -> AuthorColumnHelper.updateColumnReadTotal(101),
                () -> VideoInfoHelper.updatePlayTimes(211), () -> ModelCommentHelper.deleteModelCommentInfoById(5, 4),
                () -> UserFavHelper.deleteUserFavById(1, 4), () -> UserInfoHelper.updatePasswordById(4, "newpass1"),
                () -> AnalysisReportHelper.getModelById(999), () -> AnalysisReportHelper.getImgList("999"),
                () -> AuthorColumnHelper.getModelById(999), () -> ModelCommentHelper.saveLike(999, 4),
                () -> UserFavHelper.addUserFav(new InparamUserFav()), () -> UserInfoHelper.findUserInfo(999),
                () -> UserInfoHelper.loginByMobile("13800000004", "wrong"), () -> UserInfoHelper.authAndLoginByQQ("q1", "")};
        // client is a static field, so field.get(null) reads the shared OkHttpClient, whose pool
        // the loop watches.
        Field field = OKHttpAPIClient.class.getDeclaredField("client");
        field.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) field.get(null)).connectionPool();
        // held is total minus idle connections. A call that leaves a response body unclosed keeps
        // a connection in use, which raises the count after it returns; the message names the
        // index of the failing call.
        for (int i = 0; i < calls.length; i++) {
            int held = pool.connectionCount() - pool.idleConnectionCount();
            calls[i].run();
            assertEquals("call " + i, held, pool.connectionCount() - pool.idleConnectionCount());
        }
    }

    @Test
    public void mainMethodsPrintSeededRows() throws Exception {
        // Each main prints seeded rows, so a known title or count in the captured text shows the
        // call reached the server and its result was printed.
        assertTrue(runMain(() -> AnalysisReportHelper.main(null)).contains("航运市场分析周报 第11期"));
        assertTrue(runMain(() -> NewsHelper.main(null)).contains("长江航运物流持续升温"));
        assertTrue(runMain(() -> SearchRecordHelper.main(null)).contains("上海港集装箱吞吐量再创新高"));
        String favs = runMain(() -> UserFavHelper.main(null));
        assertTrue(favs.contains("船长讲述远洋生活"));
        String comments = runMain(() -> ModelCommentHelper.main(null));
        assertTrue(comments.contains("count=6"));
        assertTrue(comments.contains("上海港的吞吐量真惊人"));
    }

    /**
     * Reaches the server's private field d so tests can edit seed rows in place.
     */
    private static StubServer.Data data() throws Exception {
        Field field = StubServer.class.getDeclaredField("d");
        field.setAccessible(true);
        return (StubServer.Data) field.get(server);
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so helper calls and main methods fit
     * into lambdas.
     */
    interface Main {
        void run() throws Exception;
    }

    /**
     * Swaps System.out for an autoflushing UTF-8 stream and restores the old stream in finally,
     * even if the call throws. The bytes are decoded as UTF-8 so Chinese titles compare correctly.
     */
    private static String runMain(Main main) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
