package com.teltero.mcshippingnews.model;

import java.io.Serializable;

/**
 * 广告信息
 */
public class AdvInfo implements Serializable {
    /**
     * id
     */
    public int id;
    /**
     * 对应的图片链接地址
     */
    public String imgUrl = "";
    /**
     * 点击后跳转链接地址
     */
    public String linkUrl = "";
    /**
     * 点击后跳转链接类型
     * 0:直接点击后显示该信息的 content 信息
     * 1:跳转网页
     * 2:跳转 APP
     */
    public int linkType;
    /**
     * 标题
     */
    public String title;
    /**
     * 发表时间
     */
    public String issueTime;
    /**
     * 是否发布 0 否 1 是
     */
    public int pubFlag;
    /**
     * 内容
     */
    public String content = "";
    /**
     * 是否封面
     */
    public int coverFlag;
}
