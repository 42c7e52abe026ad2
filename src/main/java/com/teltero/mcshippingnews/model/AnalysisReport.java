package com.teltero.mcshippingnews.model;

import java.io.Serializable;

/**
 * 分析周报
 */
public class AnalysisReport implements Serializable {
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
     * 缩略图链接
     */
    public String imgUrl;
    /**
     * 有关文章的链接
     */
    public String contentUrl;
    /**
     * 报刊期数
     */
    public String termNum;
    /**
     * 发布日期
     */
    public String issueDate;
    /**
     * 分类号(0:普通分析周报 1:价格预测分析周报)
     */
    public int type;
    /**
     * 创建时间
     */
    public String createdTime;
}
