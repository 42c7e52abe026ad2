/*
 * Fetches author columns from the app endpoints, singly, as full lists, per author, or paged by
 * updatedTime, and bumps a column's read count. List calls share getInternalList, which maps the
 * JSON with the inherited mapper and passes the result through handleModelUrl so image and avatar
 * paths become absolute. Single fetches do the same through a one-element list.
 */
package com.teltero.mcshippingnews.modelhelper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.teltero.mcshippingnews.model.AuthorColumn;
import com.teltero.mcshippingnews.network.OKHttpAPIClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class AuthorColumnHelper extends OKHttpAPIClient {
    /**
     * Returns null on a failed status; on success the returned object has already had its URLs
     * completed.
     */
    public static AuthorColumn getModelById(int id) throws IOException {
        AuthorColumn model = null;
        String url = "http://www.shipnews.example/app/findColumnById/" + id;
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = execute(request);
        if (response.isSuccessful()) {
            model = mapper.readValue(response.body().string(), AuthorColumn.class);
            // The singleton list cannot change size, but its element is edited in place, so model
            // itself receives the completed URLs.
            handleModelUrl(Collections.singletonList(model));
        }
        response.body().close();
        return model;
    }

    public static List<AuthorColumn> getLatestList(int authorId, String updatedTime) throws IOException {
        // authorId and updatedTime are concatenated without encoding, so updatedTime must be in
        // the form the server expects.
        String url = "http://www.shipnews.example/app/findColumnListForLatest?authorId=" + authorId
                + "&updatedTime=" + updatedTime;
        return getInternalList(url);
    }

    public static List<AuthorColumn> getMoreList(int authorId, String updatedTime) throws IOException {
        String url = "http://www.shipnews.example/app/findColumnListForMore?authorId=" + authorId
                + "&updatedTime=" + updatedTime;
        return getInternalList(url);
    }

    public static List<AuthorColumn> getList() throws IOException {
        return getInternalList("http://www.shipnews.example/app/findColumnList");
    }

    public static List<AuthorColumn> getList(int authorId) throws IOException {
        return getInternalList("http://www.shipnews.example/app/findColumnList?authorId=" + authorId);
    }

    public static void updateColumnReadTotal(int id) throws IOException {
        String url = "http://www.shipnews.example/app/updateColumnReadTotal/" + id;
        Request request = new Request.Builder()
                .url(url)
                .build();
        // The response is closed at once and its status is not checked, so this call gives no sign
        // whether the count changed.
        execute(request).close();
    }

    private static List<AuthorColumn> getInternalList(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = execute(request);
        List<AuthorColumn> responseList;
        if (response.isSuccessful()) {
            responseList = mapper.readValue(response.body().string(), new TypeReference<List<AuthorColumn>> () {});
            responseList = handleModelUrl(responseList);
        } else {
            responseList = new ArrayList<>();
        }
        response.body().close();
        return responseList;
    }

    /**
     * 相对路径的图片和头像链接补全为完整地址
     */
    public static List<AuthorColumn> handleModelUrl(List<AuthorColumn> list) {
        for (AuthorColumn model : list) {
            if (!StringUtils.trimToEmpty(model.imgUrl).equals("")) {
                if (!StringUtils.contains(model.imgUrl, "http")) {
                    model.imgUrl = "http://203.0.113.10" + model.imgUrl;
                }
            }
            if (!StringUtils.trimToEmpty(model.profileUrl).equals("")) {
                if (!StringUtils.contains(model.profileUrl, "http")) {
                    model.profileUrl = "http://203.0.113.10" + model.profileUrl;
                }
            }
        }
        return list;
    }

    public static void main(String[] args) throws Exception {
    }
}
