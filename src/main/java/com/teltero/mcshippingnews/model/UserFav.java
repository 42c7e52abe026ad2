package com.teltero.mcshippingnews.model;

/**
 * 用户收藏的内容
 */
public class UserFav {
    /**
     * id
     */
    public int id;
    /**
     * 收藏的内容 id
     */
    public int favId;
    /**
     * 用户 id
     */
    public int userInfoId;
    /**
     * 收藏内容类型
     * 0:新闻 1:视频 2:报告 3:专栏
     */
    public int favType;
    /**
     * 标题字符串
     */
    public String title;
    /**
     * 图片链接
     */
    public String imgUrl;
    /**
     * 创建时间
     */
    public String createdTime;
}
