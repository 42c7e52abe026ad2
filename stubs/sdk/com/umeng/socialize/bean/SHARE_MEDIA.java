/*
 * Stand-in for the social share / third-party sign-in SDK, which no registry serves: only the
 * members this app calls, doing the work locally.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, SINA, QQ, QZONE, EMAIL, SMS
}
