package com.teltero.mcshippingnews.modelhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltero.mcshippingnews.model.AnalysisReport;
import com.teltero.mcshippingnews.model.AuthorColumn;
import com.teltero.mcshippingnews.model.InparamModelComment;
import com.teltero.mcshippingnews.model.ModelComment;
import com.teltero.mcshippingnews.model.News;
import com.teltero.mcshippingnews.network.OKHttpAPIClient;
import com.teltero.mcshippingnews.stubserver.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The helpers' calls no screen makes, and their main methods, against the server replacement. */
public class HelperCallsTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void reset() {
        server.reset();
        System.setProperty(OKHttpAPIClient.SERVER_PROPERTY, server.baseUrl());
    }

    @Test
    public void findsReportAndColumnById() throws Exception {
        AnalysisReport report = AnalysisReportHelper.getModelById(3);
        assertEquals("航运市场分析周报 第3期", report.title);
        assertNull(AnalysisReportHelper.getModelById(999));

        AuthorColumn column = AuthorColumnHelper.getModelById(101);
        assertEquals("干散货市场周评", column.title);
        assertEquals("海运老张", column.nickname);
        assertEquals("http://203.0.113.10/resource/column/101.jpg", column.imgUrl);
        assertNull(AuthorColumnHelper.getModelById(999));
    }

    @Test
    public void latestNewsAreNewerThanTheCursorNewestFirst() throws Exception {
        List<News> list = NewsHelper.getLatestList("2017-03-22 08:00:00");
        assertEquals(3, list.size());
        assertEquals(7774, list.get(0).id);
        assertEquals(7772, list.get(2).id);
    }

    @Test
    public void onlyTheOwnerDeletesAComment() throws Exception {
        ModelCommentHelper.deleteModelCommentInfoById(5, 4); // comment 5 is user 2's
        assertEquals(6, ModelCommentHelper.findCommentCountByModel(1, 7769));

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
        assertEquals(0, ModelCommentHelper.findLikeCountByUserId(5, 4));
        assertEquals(1, ModelCommentHelper.saveLike(5, 4));
        assertEquals(1, ModelCommentHelper.findLikeCountByUserId(5, 4));
        assertEquals(0, ModelCommentHelper.findLikeCountByUserId(5, 5));
        assertEquals(1, ModelCommentHelper.cancelLike(5, 4));
        assertEquals(0, ModelCommentHelper.findLikeCountByUserId(5, 4));
    }

    @Test
    public void resetsThePassword() throws Exception {
        assertEquals("-1", UserInfoHelper.getValidateCodeForReset("13999999999").get("flag"));
        Map<String, String> code = UserInfoHelper.getValidateCodeForReset("13800000004");
        assertEquals("1", code.get("flag"));
        assertTrue(code.get("code").matches("\\d{6}"));

        UserInfoHelper.updatePasswordById(4, "newpass1");
        assertEquals(4, UserInfoHelper.loginByMobile("13800000004", "newpass1").id);
        assertNull(UserInfoHelper.loginByMobile("13800000004", "li123456"));
    }

    @Test
    public void mainMethodsPrintSeededRows() throws Exception {
        assertTrue(runMain(() -> AnalysisReportHelper.main(null)).contains("航运市场分析周报 第11期"));
        assertTrue(runMain(() -> NewsHelper.main(null)).contains("长江航运物流持续升温"));
        assertTrue(runMain(() -> SearchRecordHelper.main(null)).contains("上海港集装箱吞吐量再创新高"));
        String favs = runMain(() -> UserFavHelper.main(null));
        assertTrue(favs.contains("船长讲述远洋生活"));
        String comments = runMain(() -> ModelCommentHelper.main(null));
        assertTrue(comments.contains("count=6"));
        assertTrue(comments.contains("上海港的吞吐量真惊人"));
    }

    interface Main {
        void run() throws Exception;
    }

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
