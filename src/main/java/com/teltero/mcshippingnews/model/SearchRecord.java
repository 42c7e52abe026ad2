package com.teltero.mcshippingnews.model;

import java.io.Serializable;

/**
 * solr 搜索记录
 */
public class SearchRecord implements Serializable {
    /**
     * id
     */
    public String id;
    /**
     * 模块标题
     */
    public String model_title;
    /**
     * 模块图片链接
     */
    public String model_imgUrl;
    /**
     * 模块类型(新闻、报告等)
     */
    public int model_type;
    /**
     * 模块日期
     */
    public String model_datatime;
    /**
     * 模块 id(如新闻、报告等的 id)
     */
    public int model_id;
    /**
     * _version_
     */
    public String _version_;
}
