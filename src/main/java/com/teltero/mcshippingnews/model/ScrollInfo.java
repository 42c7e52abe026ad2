package com.teltero.mcshippingnews.model;

/**
 * 滚动图片的信息
 */
public class ScrollInfo {
    /**
     * id
     */
    public int id;
    /**
     * 滚动图片序号
     */
    public int scrollFlag;
    /**
     * 滚动图片链接
     */
    public String img;
    /**
     * 滚动图片的文字描述
     */
    public String title;
    /**
     * 该滚动图片的点击链接
     */
    public String linkUrl;
    /**
     * 标签
     */
    public String tag;
    /**
     * 图片更新时间
     */
    public String updateTime;
    /**
     * 图片创建时间
     */
    public String createTime;
    /**
     * 是否点击后显示在 APP 上(1:是 0:否)
     */
    public int isToApp;
}
