/*
 * Fetches advertisement records over HTTP and turns relative image paths into absolute addresses.
 * Requests go through the inherited execute and JSON goes through the inherited mapper. Each fetch
 * reads the body, maps it to AdvInfo objects, then hands them to handleModelUrl, which edits them
 * in place.
 */
package com.teltero.mcshippingnews.modelhelper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.teltero.mcshippingnews.model.AdvInfo;
import com.teltero.mcshippingnews.network.OKHttpAPIClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class AdvInfoHelper extends OKHttpAPIClient {
    /**
     * Returns a map whose "list" key is always set and whose "model" key is set only on a
     * successful response; on failure "list" holds an empty list.
     */
    public static Map<String, Object> findAllAdvInfo() throws IOException {
        Map<String, Object> returnMap = new HashMap<>();

        StringBuffer urlBf = new StringBuffer("http://www.shipnews.example/app/");
        urlBf.append("findAllAdvInfo");
        Request request = new Request.Builder()
                .url(urlBf.toString())
                .build();
        Response response = execute(request);
        List<AdvInfo> modelList = new ArrayList<>();
        if (response.isSuccessful()) {
        	JsonNode node = mapper.readTree(response.body().string());
        	// findValue searches the whole tree for the first field with this name, so the cover
        	// may sit at any depth of the response.
        	JsonNode coverNode = node.findValue("coverAdvInfo");
        	AdvInfo cover = mapper.readValue(coverNode.toString(), AdvInfo.class);
        	// A JSON null cover maps to null, which is still stored under "model".
        	if (cover != null) {
        	    handleModelUrl(Collections.singletonList(cover));
        	}
        	returnMap.put("model", cover);
        	JsonNode listNode = node.findValue("advInfoList");
            modelList = mapper.readValue(listNode.toString(), new TypeReference<List<AdvInfo>> () {});
            modelList = handleModelUrl(modelList);
        }
        response.body().close();
        returnMap.put("list", modelList);
        return returnMap;
    }

    /**
     * 相对路径的图片链接补全为完整地址
     */
    public static List<AdvInfo> handleModelUrl(List<AdvInfo> list ) {
        for (AdvInfo model : list) {
            if (!StringUtils.trimToEmpty(model.imgUrl).equals("")) {
                if (!StringUtils.contains(model.imgUrl, "http")) {
                    model.imgUrl = "http://203.0.113.10" + model.imgUrl;
                }
            }
        }
        return list;
    }

    private static List<AdvInfo> getInternalList(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = execute(request);
        List<AdvInfo> responseList;
        if (response.isSuccessful()) {
            responseList = mapper.readValue(
                    response.body().string(),
                    new TypeReference<List<AdvInfo>> () {}
            );
            responseList = handleModelUrl(responseList);
        } else {
            responseList = new ArrayList<>();
        }
        response.body().close();
        return responseList;
    }
}
