package com.teltero.mcshippingnews.network;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base of the model helpers: one OkHttp client and one Jackson mapper for every request.
 * When the system property "mcshippingnews.server" holds a base address, each request goes there,
 * keeping its own path and query.
 */
public class OKHttpAPIClient {
    public static final String SERVER_PROPERTY = "mcshippingnews.server";

    protected static final ObjectMapper mapper = new ObjectMapper();

    private static final OkHttpClient client = new OkHttpClient();

    public static Response execute(Request request) throws IOException {
        return client.newCall(redirect(request)).execute();
    }

    static Request redirect(Request request) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return request;
        }
        HttpUrl base = HttpUrl.get(server);
        HttpUrl url = request.url().newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port())
                .build();
        return request.newBuilder().url(url).build();
    }
}
