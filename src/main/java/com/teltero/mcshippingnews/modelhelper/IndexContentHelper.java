/*
 * Fetches the home-page bundle in one request and completes relative URLs in its news and scroll
 * lists; returns null when the request fails.
 */
package com.teltero.mcshippingnews.modelhelper;

import com.teltero.mcshippingnews.model.IndexContent;
import com.teltero.mcshippingnews.network.OKHttpAPIClient;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class IndexContentHelper extends OKHttpAPIClient {
    public static IndexContent getIndexContent(String latestIssueTime, String moreIssueTime) throws IOException {
        IndexContent indexContent = null;
        StringBuffer urlBf = new StringBuffer("http://www.shipnews.example/app/");
        // trimToEmpty turns null into an empty value, so with no times the query reads
        // latestIssueTime=&moreIssueTime= instead of carrying the text null.
        urlBf.append("findIndexContent_2")
                .append("?latestIssueTime=").append(StringUtils.trimToEmpty(latestIssueTime))
                .append("&moreIssueTime=").append(StringUtils.trimToEmpty(moreIssueTime));
        Request request = new Request.Builder()
                .url(urlBf.toString())
                .build();
        Response response = execute(request);
        if (response.isSuccessful()) {
            indexContent = mapper.readValue(response.body().string(), IndexContent.class);
            // Only the news and scroll lists are post-processed and reassigned; the index and
            // bunker lists are returned as received.
            indexContent.newsList = NewsHelper.handleModelUrl(indexContent.newsList);
            indexContent.scrollList = ScrollInfoHelper.handleModelUrl(indexContent.scrollList);
        }
        response.body().close();
        return indexContent;
    }

    public static void main(String[] args) throws Exception {
    }
}
