package com.teltero.mcshippingnews.model;

/**
 * 用于插入操作
 */
public class InparamModelComment {
    /**
     * 评论模块中的某个模型的 id(如新闻、报告等的 id)
     */
    public int modelId;
    /**
     * 模块标题
     */
    public String modelTitle;
    /**
     * 评论模块中模型的类型(新闻、报告等)
     */
    public int modelType;
    /**
     * 评论发起者用户 Id
     */
    public int userInfoId;
    /**
     * 被评论者在评论中的id(ModelComment 中的id)(0表示对模型本身评论)
     */
    public int toId = 0;
    /**
     * toId 的用户 id
     */
    public int toUserInfoId = 0;
    /**
     * 模块图片链接
     */
    public String modelImgUrl = "";
    /**
     * 模块视频链接
     */
    public String videoContentUrl = "";
    /**
     * 评论内容
     */
    public String content = "";
    /**
     * 创建时间
     */
    public String createdTime = "";
    /**
     * 最大查询结果数
     */
    public int maxResults;
    /**
     * 首次查询结果起始索引(默认为零)
     */
    public int firstResult = 0;
}
