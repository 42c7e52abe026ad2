package com.teltero.mcshippingnews.model;

import java.io.Serializable;

/**
 * 各个模块下的评论
 */
public class ModelComment implements Serializable {
    /**
     * id
     */
    public int id;
    /**
     * 评论模块中的某个模型的 id(如新闻、报告等的 id)
     */
    public int modelId;
    /**
     * 模块标题
     */
    public String modelTitle;
    /**
     * 模块图片链接
     */
    public String modelImgUrl = "";
    /**
     * 模块视频链接
     */
    public String videoContentUrl = "";
    /**
     * 那个模块的评论(新闻、报告等)
     */
    public int modelType;
    /**
     * 评论内容
     */
    public String content = "";
    /**
     * 评论发起者用户 Id
     */
    public int userInfoId;
    /**
     * 被评论者在评论中的id(ModelComment 中的id)(0表示对模型本身评论)
     */
    public int toId;
    /**
     * toId 的用户 id
     */
    public int toUserInfoId;
    /**
     * 创建时间
     */
    public String createdTime = "";
    /**
     * 用户昵称
     */
    public String nickname = "";
    /**
     * 用户头像链接
     */
    public String profileUrl = "";
    /**
     * toId 的用户昵称
     */
    public String toUserNickname = "";
    /**
     * 修饰内容
     */
    public String topContent = "";
    /**
     * 点赞数
     */
    public int likeCount;
    /**
     * 我是否点过赞
     */
    public int myLike;
}
