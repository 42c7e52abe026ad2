/*
 * Reads the Android version descriptor as JSON from a fixed text file and returns it, or null when
 * the request fails.
 */
package com.teltero.mcshippingnews.modelhelper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.teltero.mcshippingnews.model.AndroidVersion;
import com.teltero.mcshippingnews.network.OKHttpAPIClient;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 获取新版本信息
 */
public class AndroidVersionHelper extends OKHttpAPIClient {
    public static AndroidVersion getModel() throws IOException {
        // A fresh ObjectMapper is built on each call instead of the inherited one, so settings on
        // the shared mapper do not apply here.
        ObjectMapper mapper = new ObjectMapper();
        AndroidVersion model = null;
        String url = "http://www.shipnews.example/android_version.txt";
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = execute(request);
        if (response.isSuccessful()) {
            model = mapper.readValue(response.body().string(), AndroidVersion.class);
        }
        response.body().close();
        return model;
    }
}
