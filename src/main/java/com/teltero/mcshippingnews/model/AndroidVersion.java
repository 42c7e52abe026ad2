package com.teltero.mcshippingnews.model;

import java.io.Serializable;

/**
 * Android 版本信息
 */
public class AndroidVersion implements Serializable {
    /**
     * 版本编号
     */
    public int versionCode;

    /**
     * 更新信息
     */
    public String updateMessage;

    /**
     * 下载地址
     */
    public String url;

    /**
     * 是否强制更新
     */
    public int isForce;
}
