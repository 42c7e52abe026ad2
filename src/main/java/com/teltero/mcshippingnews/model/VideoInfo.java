package com.teltero.mcshippingnews.model;

import java.io.Serializable;

/**
 * 视频信息
 */
public class VideoInfo implements Serializable {
    /**
     * id
     */
    public int id;
    /**
     * 标题
     */
    public String title;
    /**
     * 描述
     */
    public String description;
    /**
     * 类型
     */
    public int type;
    /**
     * 是否精选
     */
    public int featured;
    /**
     * 时长(单位:秒)
     */
    public int duration;
    /**
     * 封面图片链接
     */
    public String imgUrl;
    /**
     * 视频链接
     */
    public String contentUrl;
    /**
     * 名称
     */
    public String name;
    /**
     * 评论数
     */
    public int commentCount;
    /**
     * 创建时间
     */
    public String createdTime;
    /**
     * 该视频的播放次数
     */
    public int playTimes;
}
