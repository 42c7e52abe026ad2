/*
 * Checks OKHttpAPIClient.redirect, which rewrites a request according to the server system
 * property. With the property set, scheme, host and port are replaced while path, query, method
 * and body stay as they were; with the property cleared, the URL is left alone.
 */
package com.teltero.mcshippingnews.network;

import static org.junit.Assert.*;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OKHttpAPIClientTest {

    /**
     * Cleared both before and after each test, so a value set here or by another class cannot
     * carry over.
     */
    @Before
    @After
    public void clearServer() {
        System.clearProperty(OKHttpAPIClient.SERVER_PROPERTY);
    }

    private static String redirected(String url) {
        return OKHttpAPIClient.redirect(new Request.Builder().url(url).build()).url().toString();
    }

    @Test
    public void theServerSettingReplacesSchemeHostAndPortOnly() {
        System.setProperty(OKHttpAPIClient.SERVER_PROPERTY, "http://127.0.0.1:4567");
        assertEquals("http://127.0.0.1:4567/app/findUserInfo?id=4",
                redirected("http://www.shippingnews.example/app/findUserInfo?id=4"));
        assertEquals("http://127.0.0.1:4567/2/users/show.json?access_token=t&uid=u",
                redirected("https://api.weibo.com/2/users/show.json?access_token=t&uid=u"));
        // Non-ASCII query text comes out percent-encoded as UTF-8, which is the form OkHttp's
        // HttpUrl prints.
        assertEquals("http://127.0.0.1:4567/app/loginByWeibo?nickname=%E5%BE%AE%E5%8D%9A",
                redirected("http://www.shippingnews.example/app/loginByWeibo?nickname=微博"));

        RequestBody body = RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2});
        Request upload = OKHttpAPIClient.redirect(new Request.Builder()
                .url("http://www.shippingnews.example/app/uploadProfileImg?id=4").post(body).build());
        assertEquals("POST", upload.method());
        // The body must be the very object passed in, not a rebuilt one.
        assertSame(body, upload.body());
    }

    @Test
    public void unsetTheRequestGoesWhereTheHelperSaid() {
        String url = "https://graph.qq.com/user/get_user_info?openid=o&format=json";
        assertEquals(url, redirected(url));
    }
}
