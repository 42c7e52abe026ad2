/*
 * Static client calls for the comment endpoints: posting a comment, counting and paging comments
 * on an item or by a user, listing comments aimed at a user, deleting, and liking. Each method
 * builds a URL under the app base path, runs it through the inherited execute, parses the body
 * with the inherited Jackson mapper, and closes the body before returning. A non-2xx status does
 * not throw in these methods; it yields a default such as result "-1", count 0 or an empty list.
 * Relative profileUrl values on parsed comments are made absolute by handleModelUrl or the same
 * inline check.
 */
package com.teltero.mcshippingnews.modelhelper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.teltero.mcshippingnews.model.InparamModelComment;
import com.teltero.mcshippingnews.model.ModelComment;
import com.teltero.mcshippingnews.network.OKHttpAPIClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * 各种资料的评论操作
 */
public class ModelCommentHelper extends OKHttpAPIClient {

    /**
     * Sends the comment as a JSON POST and returns a map holding "result" and, on the normal path,
     * "comment". Only a result of "1" leads to a parsed comment. Any other server result returns
     * at once with just the result key, so callers must not assume "comment" is present. On an
     * HTTP failure, result is "-1" and comment is an empty ModelComment.
     */
    public static Map<String, Object> addModelCommentJson(InparamModelComment inparam)
            throws IOException {
        Map<String, Object> returnMap = new HashMap<String, Object>();
        // The utf-8 charset in the media type matches how the serialized text is encoded into the
        // body.
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        StringBuffer urlBf = new StringBuffer("http://www.shipnews.example/app/").append("addModelCommentJson");
        // The whole inparam object is serialized, so every field Jackson can see goes into the
        // request body.
        String bodyStr = mapper.writeValueAsString(inparam);

        RequestBody jsonPostbody = RequestBody.create(JSON, bodyStr);

        Request request = new Request.Builder().url(urlBf.toString()).post(jsonPostbody).build();
        Response response = execute(request);
        // Starts as an empty object so that the failure branch still puts a non-null comment into
        // the map.
        ModelComment comment = new ModelComment();
        if (response.isSuccessful()) {
            JsonNode node = mapper.readTree(response.body().string());

            // findValue searches nested objects depth-first, so the first "result" at any depth is
            // used. asText gives "1" for both the number 1 and the string "1", so the check below
            // accepts either form.
            String result = node.findValue("result").asText();
            returnMap.put("result", result);

            if (!result.equals("1")) {
                return returnMap;
            }

            JsonNode commentNode = node.findValue("comment");

            comment = mapper.readValue(commentNode.toString(), ModelComment.class);

            // Null or blank URLs are skipped, and any URL containing "http" anywhere, including
            // https, is treated as absolute. For example "upload/p.png" gets the site base
            // prepended, and no separator is inserted.
            if (!StringUtils.trimToEmpty(comment.profileUrl).equals("") && !StringUtils.contains(comment.profileUrl, "http")) {
                comment.profileUrl = "http://www.shipnews.example/" + comment.profileUrl;
            }
        } else {
            returnMap.put("result", "-1");
        }
        // Releases the response on both branches, including the failure branch where the body was
        // never read.
        response.body().close();
        returnMap.put("comment", comment);
        return returnMap;
    }

    /**
     * 资料的评论总数，包括我的评论在内
     */
    public static int findCommentCountByModel(int modelType, int modelId) throws IOException {

        // The ids are appended as plain ints, so no encoding is needed.
        String url = "http://www.shipnews.example/app/" + "findCommentCountByModel?modelType=" + modelType + "&modelId=" + modelId;

        Request request = new Request.Builder().url(url).build();
        Response response = execute(request);
        // On HTTP failure the method returns 0, the same value as an item with no comments.
        int count = 0;
        if (response.isSuccessful()) {
            JsonNode node = mapper.readTree(response.body().string());

            count = node.findValue("count").asInt();
        }
        response.body().close();
        return count;
    }

    /**
     * 资料的评论列表，包括我的评论在内
     */
    public static Map<String, Object> findModelCommentInfoByModel(InparamModelComment inparam) throws IOException {
        Map<String, Object> returnMap = new HashMap<String, Object>();
        StringBuffer urlBf = new StringBuffer("http://www.shipnews.example/app/").append("findModelCommentInfoByModel");
        urlBf.append("?userInfoId=").append(inparam.userInfoId);
        urlBf.append("&modelType=").append(inparam.modelType);
        urlBf.append("&modelId=").append(inparam.modelId);
        urlBf.append("&firstResult=").append(inparam.firstResult);
        // A zero or negative maxResults leaves the parameter out of the query entirely.
        if (inparam.maxResults > 0) {
            urlBf.append("&maxResults=").append(inparam.maxResults);
        }
        urlBf.append("&version=2"); // 返回json后多了一个count——评论数

        Request request = new Request.Builder().url(urlBf.toString()).build();
        Response response = execute(request);

        List<ModelComment> modelList = new ArrayList<>();
        if (response.isSuccessful()) {
            JsonNode node = mapper.readTree(response.body().string());
            // JsonNode.toString returns JSON text, so a numeric count 12 is stored as "12", while
            // a string count would keep its quotes. It is stored as a String to match the "0"
            // fallback.
            returnMap.put("count", node.findValue("count").toString());

            JsonNode listNode = node.findValue("list");

            // The anonymous TypeReference keeps the generic element type, so the elements come
            // back as ModelComment objects rather than maps.
            modelList = mapper.readValue(listNode.toString(), new TypeReference<List<ModelComment>>() {
            });

            // handleModelUrl changes the items in place and returns the same list.
            modelList = handleModelUrl(modelList);
        } else {
            returnMap.put("count", "0");
        }
        response.body().close();
        returnMap.put("list", modelList);
        return returnMap;
    }

    /**
     * 资料的评论列表，不包括我的评论
     */
    public static List<ModelComment> findCommentListForMoreByModel(InparamModelComment inparam) throws IOException {
        StringBuffer urlBf = new StringBuffer("http://www.shipnews.example/app/").append("findCommentListForMoreByModel");
        urlBf.append("?userInfoId=").append(inparam.userInfoId);
        urlBf.append("&modelType=").append(inparam.modelType);
        urlBf.append("&modelId=").append(inparam.modelId);
        // createdTime is appended without URL encoding, so it must already be safe to put in a
        // query string.
        urlBf.append("&createdTime=").append(inparam.createdTime);
        urlBf.append("&firstResult=").append(inparam.firstResult);
        if (inparam.maxResults > 0) {
            urlBf.append("&maxResults=").append(inparam.maxResults);
        }
        // getInternalList expects the body to be a bare JSON array, not an object with a "list"
        // field.
        return getInternalList(urlBf.toString());
    }

    /**
     * 我参与过的(包括我的评论和回复别人的评论)评论
     */
    public static Map<String, Object> findModelCommentInfoByUser(InparamModelComment inparam) throws IOException {
        // This follows the same map shape as findModelCommentInfoByModel, but filters only by user
        // and page.
        Map<String, Object> returnMap = new HashMap<String, Object>();

        StringBuffer urlBf = new StringBuffer("http://www.shipnews.example/app/").append("findModelCommentInfoByUser");
        urlBf.append("?userInfoId=").append(inparam.userInfoId);
        urlBf.append("&firstResult=").append(inparam.firstResult);
        if (inparam.maxResults > 0) {
            urlBf.append("&maxResults=").append(inparam.maxResults);
        }

        Request request = new Request.Builder().url(urlBf.toString()).build();
        Response response = execute(request);

        List<ModelComment> modelList = new ArrayList<>();
        if (response.isSuccessful()) {
            JsonNode node = mapper.readTree(response.body().string());
            returnMap.put("count", node.findValue("count").toString());

            JsonNode listNode = node.findValue("list");

            modelList = mapper.readValue(listNode.toString(), new TypeReference<List<ModelComment>>() {
            });

            modelList = handleModelUrl(modelList);
        } else {
            returnMap.put("count", "0");
        }
        response.body().close();
        returnMap.put("list", modelList);
        return returnMap;
    }

    /**
     * 删除我的评论
     */
    public static void deleteModelCommentInfoById(int id, int userInfoId) throws IOException {
        String url = "http://www.shipnews.example/app/" + "deleteModelCommentInfoById?id=" + id + "&userInfoId=" + userInfoId;

        Request request = new Request.Builder().url(url).build();
        // The response is closed without checking its status, so a server-side failure goes
        // unnoticed here. Only an IOException from execute reaches the caller.
        execute(request).close();
    }

    /**
     * 评论@我，被赞了我，回复我;评论或回复指向我自己
     */
    public static List<ModelComment> findToMeList(InparamModelComment inparam) throws IOException {
        StringBuffer urlBf = new StringBuffer("http://www.shipnews.example/app/").append("findToMeListByUserId");
        // Filters on the target user, so this endpoint takes toUserInfoId rather than userInfoId.
        urlBf.append("?toUserInfoId=").append(inparam.toUserInfoId);
        urlBf.append("&firstResult=").append(inparam.firstResult);
        if (inparam.maxResults > 0) {
            urlBf.append("&maxResults=").append(inparam.maxResults);
        }
        return getInternalList(urlBf.toString());
    }


    /**
     * Changes each element's profileUrl in place, using the same rule as addModelCommentJson.
     * Elements that are already absolute or blank are left unchanged.
     */
    public static List<ModelComment> handleModelUrl(List<ModelComment> list) {
        for (ModelComment model : list) {
            if (!StringUtils.trimToEmpty(model.profileUrl).equals("") && !StringUtils.contains(model.profileUrl, "http")) {
                model.profileUrl = "http://www.shipnews.example/" + model.profileUrl;
            }
        }
        return list;
    }

    /**
     * Shared by the list methods that return the parsed array directly. On a non-2xx status it
     * returns an empty list.
     */
    private static List<ModelComment> getInternalList(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = execute(request);
        List<ModelComment> responseList;
        if (response.isSuccessful()) {

            responseList = mapper.readValue(response.body().string(),
                    new TypeReference<List<ModelComment>>() {
                    });

            responseList = handleModelUrl(responseList);
        } else {
            responseList = new ArrayList<ModelComment>();
        }
        response.body().close();
        return responseList;
    }

    /**
     * 保存点赞
     */
    public static int saveLike(int commentId, int userInfoId) throws IOException {
        String url = "http://www.shipnews.example/app/" + "saveLike?commentId=" + commentId + "&userInfoId=" + userInfoId;

        Request request = new Request.Builder().url(url).build();
        Response response = execute(request);
        // -1 marks an HTTP failure, separate from whatever value the server puts in result.
        int result = -1; // 未成功
        if (response.isSuccessful()) {
            JsonNode node = mapper.readTree(response.body().string());
            result = node.findValue("result").asInt();
        }
        response.body().close();
        return result;
    }

    /**
     * 取消点赞
     */
    public static int cancelLike(int commentId, int userInfoId) throws IOException {
        String url = "http://www.shipnews.example/app/" + "cancelLike?commentId=" + commentId + "&userInfoId=" + userInfoId;

        Request request = new Request.Builder().url(url).build();
        Response response = execute(request);
        int result = -1; // 未成功
        if (response.isSuccessful()) {
            JsonNode node = mapper.readTree(response.body().string());
            result = node.findValue("result").asInt();
        }
        response.body().close();
        return result;
    }


    /**
     * 判断用户是否已点赞此评论
     */
    public static int findLikeCountByUserId(int commentId, int userInfoId) throws IOException {
        String url = "http://www.shipnews.example/app/" + "findLikeCountByUserId?commentId=" + commentId + "&userInfoId=" + userInfoId;

        Request request = new Request.Builder().url(url).build();
        Response response = execute(request);
        // An HTTP failure also reads as not liked.
        int result = 0; // 0未赞，1已赞
        if (response.isSuccessful()) {
            JsonNode node = mapper.readTree(response.body().string());
            result = node.findValue("result").asInt();
        }
        response.body().close();
        return result;
    }

    /**
     * A manual run against the live server that fills in only the item type and id, then prints
     * the count and each comment.
     */
    public static void main(String[] args) throws Exception {
        InparamModelComment in = new InparamModelComment();
        in.modelType = 1;
        in.modelId = 7769;
        Map<String, Object> map = ModelCommentHelper.findModelCommentInfoByModel(in);
        System.out.println("count=" + map.get("count"));

        // The unchecked cast depends on findModelCommentInfoByModel always storing a List under
        // "list".
        List<ModelComment> list = (List<ModelComment>) map.get("list");
        for (ModelComment model : list) {
            System.out.println(model.id + ", " + model.content);
        }
    }
}
