/*
 * Stand-in for the social share / third-party sign-in SDK, which no registry serves: only the
 * members this app calls, doing the work locally.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/** Outcome of a third-party sign-in started with UMShareAPI.getPlatformInfo. */
public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    /** data holds "uid", "openid" and "access_token". */
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
