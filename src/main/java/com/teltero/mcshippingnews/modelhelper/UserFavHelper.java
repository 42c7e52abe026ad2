/*
 * Client calls for a user's favorites: add one, look one up, delete one, and list them, optionally
 * paging by creation time. Add and lookup build their query strings from InparamUserFav and read
 * the favorite from a "userFav" field. The list calls parse a bare JSON array through
 * getInternalList. A non-2xx status gives null for single lookups and an empty list for lists.
 * Image URLs are returned exactly as the server sends them.
 */
package com.teltero.mcshippingnews.modelhelper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.teltero.mcshippingnews.model.InparamUserFav;
import com.teltero.mcshippingnews.model.UserFav;
import com.teltero.mcshippingnews.network.OKHttpAPIClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * 阅览收藏信息操作
 */
public class UserFavHelper extends OKHttpAPIClient {

    /**
     * Returns the saved favorite as parsed from the response, or null when the HTTP status is not
     * successful.
     */
    public static UserFav addUserFav(InparamUserFav inparam) throws IOException {
        UserFav model = null;
        StringBuffer urlBf = new StringBuffer("http://www.shipnews.example/app/").append("addUserFav");
        urlBf.append("?userInfoId=").append(inparam.userInfoId).append("&favType=").append(inparam.favType);
        urlBf.append("&favId=").append(inparam.favId).append("&title=")
                .append(URLEncoder.encode(StringUtils.defaultString(inparam.title), "UTF-8"));
        urlBf.append("&imgUrl=").append(URLEncoder.encode(StringUtils.defaultString(inparam.imgUrl), "UTF-8"));

        Request request = new Request.Builder().url(urlBf.toString()).build();
        Response response = execute(request);
        if (response.isSuccessful()) {
            // findValue takes the first "userFav" field found at any depth in the response.
            JsonNode userFavNode = mapper.readTree(response.body().string())
                    .findValue("userFav");

            model = mapper.readValue(userFavNode.toString(), UserFav.class);
        }
        response.body().close();
        return model;
    }

    public static UserFav findModelUserFav(InparamUserFav inparam) throws IOException {
        UserFav model = null;
        StringBuffer urlBf = new StringBuffer("http://www.shipnews.example/app/").append("findModelUserFav");
        urlBf.append("?userInfoId=").append(inparam.userInfoId).append("&favType=").append(inparam.favType);
        urlBf.append("&favId=").append(inparam.favId);

        Request request = new Request.Builder().url(urlBf.toString()).build();
        Response response = execute(request);
        if (response.isSuccessful()) {
            JsonNode userFavNode = mapper.readTree(response.body().string())
                    .findValue("userFav");
            // When the server sends no userFav field, model stays null, and the caller gets null
            // as for an HTTP failure.
            if (userFavNode != null) {
                model = mapper.readValue(userFavNode.toString(), UserFav.class);
            }
        }
        response.body().close();
        return model;
    }

    public static void deleteUserFavById(int id, int userInfoId) throws IOException {
        String url = "http://www.shipnews.example/app/" + "deleteUserFavById?id=" + id + "&userInfoId=" + userInfoId;

        Request request = new Request.Builder().url(url).build();
        // The response is closed without checking its status, so only an IOException from execute
        // signals a problem.
        execute(request).close();
    }

    public static List<UserFav> findFavsForMoreByUser(int userInfoId, String createdTime) throws IOException {
        // createdTime is appended without URL encoding, so it must already be safe to put in a
        // query string.
        return getInternalList("http://www.shipnews.example/app/" + "findFavsForMoreByUser?userInfoId=" + userInfoId +
                "&createdTime=" + createdTime);
    }

    public static List<UserFav> findFavsForByUser(int userInfoId) throws IOException {
        return getInternalList("http://www.shipnews.example/app/" + "findFavsForByUser?userInfoId=" + userInfoId);
    }

    /**
     * Unlike the other list helpers, this one does not rewrite any URLs in the parsed items.
     */
    private static List<UserFav> getInternalList(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = execute(request);
        List<UserFav> responseList;
        if (response.isSuccessful()) {

            responseList = mapper.readValue(response.body().string(),
                    new TypeReference<List<UserFav>>() {
                    });

        } else {
            responseList = new ArrayList<UserFav>();
        }
        response.body().close();
        return responseList;
    }

    public static void main(String[] args) throws Exception {
        // A manual run that lists user 4's favorites, then looks up one favorite and prints it.
        List<UserFav> list = UserFavHelper.findFavsForByUser(4);
        for (UserFav model : list) {
            System.out.println(model.id + ", " + model.title);
        }

        InparamUserFav inparam = new InparamUserFav();
        inparam.userInfoId = 4;
        inparam.favType = 1;
        inparam.favId = 222;
        UserFav model = UserFavHelper.findModelUserFav(inparam);
        // Prints null when no matching favorite is returned.
        System.out.println(model);
    }

}
