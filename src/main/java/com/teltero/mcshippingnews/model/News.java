package com.teltero.mcshippingnews.model;

import java.io.Serializable;

/**
 * 新闻模块
 */
public class News implements Serializable {
    /**
     * id
     */
    public int id;
    /**
     * 内容标题
     */
    public String title;
    /**
     * 描述标题
     */
    public String newsDesc;
    /**
     * 内容(html)
     */
    public String content;
    /**
     * 新闻源地址
     */
    public String srcUrl;
    /**
     * 缩略图链接
     */
    public String imgUrl;
    /**
     * 发表时间
     */
    public String issueTime;
    /**
     * 阅读量
     */
    public int readTotal;
}
