/*
 * Runs a keyword search and returns the records found under the response's "docs" field, with
 * relative image URLs made absolute. The base address depends on each record's model_type: news
 * and video records get the numeric host, and all other types get the site base. A non-2xx status
 * yields an empty list.
 */
package com.teltero.mcshippingnews.modelhelper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.teltero.mcshippingnews.model.SearchRecord;
import com.teltero.mcshippingnews.network.OKHttpAPIClient;
import com.teltero.mcshippingnews.util.Constants;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class SearchRecordHelper extends OKHttpAPIClient {
    public static List<SearchRecord> getList(String words) throws IOException {
        // URLEncoder form-encodes the words as UTF-8, so spaces become "+" and each Chinese
        // character becomes three %XX escapes.
        String url = "http://www.shipnews.example/app/" + "search?words=" + URLEncoder.encode(words, "UTF-8");
        // A new ObjectMapper is created on every call and used for both parsing steps below.
        ObjectMapper mapper = new ObjectMapper();
        Request request = new Request.Builder().url(url).build();
        Response response = execute(request);
        List<SearchRecord> responseList;
        if (response.isSuccessful()) {
            // findValue returns the first "docs" field found at any depth.
            JsonNode docsNode = mapper.readTree(response.body().string()).findValue("docs");

            responseList = mapper.readValue(docsNode.toString(),
                    new TypeReference<List<SearchRecord>>() {
                    });

            responseList = handleModelUrl(responseList);
        } else {
            responseList = new ArrayList<SearchRecord>();
        }
        response.body().close();
        return responseList;
    }

    public static List<SearchRecord> handleModelUrl(List<SearchRecord> list) {
        for (SearchRecord model : list) {
            if (!StringUtils.trimToEmpty(model.model_imgUrl).equals("") && !StringUtils.contains(model.model_imgUrl, "http")) {
                // Any model_type other than the two constants, including unknown ones, uses the
                // site base.
                if(model.model_type != Constants.MODEL_TYPE_NEWS && model.model_type != Constants.MODEL_TYPE_VIDEO) {
                    model.model_imgUrl = "http://www.shipnews.example/" + model.model_imgUrl;
                }else{
                    model.model_imgUrl = "http://203.0.113.10" + model.model_imgUrl;
                }
            }
        }
        return list;
    }

    public static void main(String[] args) throws Exception {
        // A manual search run that prints the first title and throws if no records come back.
        List<SearchRecord> list = SearchRecordHelper.getList("上海");
        System.out.print(list.get(0).model_title);
    }
}
