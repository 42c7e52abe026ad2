/*
 * Fetches news lists from the app server and bumps a news item's read counter. The three list
 * methods differ only in endpoint and in the optional issueTime parameter. All of them go through
 * getInternalList, which parses a bare JSON array into News objects and prefixes relative imgUrl
 * values with the numeric host. A non-2xx status yields an empty list rather than an exception.
 */
package com.teltero.mcshippingnews.modelhelper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.teltero.mcshippingnews.model.News;
import com.teltero.mcshippingnews.network.OKHttpAPIClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class NewsHelper extends OKHttpAPIClient {
    public static List<News> getLatestList(String issueTime) throws IOException {
        // issueTime is concatenated without URL encoding, so it must already be safe to put in a
        // query string.
        String url = "http://www.shipnews.example/app/" + "findNewsListForLatest?issueTime=" + issueTime;
        return getInternalList(url);
    }

    public static List<News> getMoreList(String issueTime) throws IOException {
        String url = "http://www.shipnews.example/app/" + "findNewsListForMore?issueTime=" + issueTime;
        return getInternalList(url);
    }

    public static List<News> getList() throws IOException {
        return getInternalList("http://www.shipnews.example/app/" + "findNewsList");
    }

    public static void updateReadTotal(int id) throws IOException {
        // The id is sent as a path segment. The response is closed without checking its status.
        String url = "http://www.shipnews.example/app/" + "updateNewsReadTotal/" + id;
        Request request = new Request.Builder().url(url).build();
        execute(request).close();
    }

    private static List<News> getInternalList(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = execute(request);
        List<News> responseList;
        if (response.isSuccessful()) {

            responseList = mapper.readValue(response.body().string(),
                    new TypeReference<List<News>>() {
                    });

            responseList = handleModelUrl(responseList);
        } else {
            responseList = new ArrayList<News>();
        }
        response.body().close();
        // The second pass changes nothing, because prefixed URLs now contain "http". An empty
        // fallback list also passes through unchanged.
        return handleModelUrl(responseList);
    }

    public static List<News> handleModelUrl(List<News> list) {
        for (News model : list) {
            if (!StringUtils.trimToEmpty(model.imgUrl).equals("") && !StringUtils.contains(model.imgUrl, "http")) {
                // Null, blank, or any URL containing "http" is skipped. The path is appended
                // directly after the host, with no separator added.
                model.imgUrl = "http://203.0.113.10" + model.imgUrl;
            }
        }
        return list;
    }

    public static void main(String[] args) throws Exception {
        List<News> list = NewsHelper.getList();
        // Throws IndexOutOfBoundsException if the list comes back empty.
        System.out.print(list.get(0).title);
    }
}
