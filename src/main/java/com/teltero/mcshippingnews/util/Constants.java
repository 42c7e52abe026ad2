package com.teltero.mcshippingnews.util;

public final class Constants {

    // About load model list data
    public static final int LOAD_DATA_RELOAD = 1;
    /**
     * Load modes passed to the list screens' GetDataTask: RELOAD replaces the list, REFRESH
     * prepends newer items.
     */
    public static final int LOAD_DATA_REFRESH = 2;
    public static final int LOAD_DATA_MORE = 3;

    // About load model list type
    public static final int MODEL_TYPE_NEWS = 1;
    /**
     * Compared against ModelComment.modelType to choose which detail extra to send.
     */
    public static final int MODEL_TYPE_COLUMN = 2;
    public static final int MODEL_TYPE_VIDEO = 3;

    public static final int LOGIN_BY_MOBILE = 1;
    public static final int LOGIN_BY_WEIBO = 2;
    public static final int LOGIN_BY_WEXIN = 3;
    public static final int LOGIN_BY_QQ = 4;

    // About App Share
    public static final String SHARE_APP_TEXT = "\n海运圈聚焦是海运圈商务网(TelteRo)为海运圈的朋友们打造的航运业免费的移动资讯平台";
    public static final String SHARE_APP_LINK = "http://203.0.113.10:8080/app/m/download.jsp";

    // About SharedPreferences data persists
    public static final String SharedPreferences_Key = "settings";
    
    /**
     * Holds only static values.
     */
    private Constants() {
        // cannot be instantiated
    }

}
