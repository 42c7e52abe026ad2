/*
 * Stand-in for the social share / third-party sign-in SDK, which no registry serves: only the
 * members this app calls, doing the work locally.
 */
package com.umeng.socialize.media;

/** A link card: address, title, thumbnail and description. */
public class UMWeb {
    public final String url;
    public String title;
    public String description;
    public UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
