/*
 * Home-page payload filled by IndexContentHelper from JSON: news, index history, bunker prices and
 * scroll images; only newsList starts non-null.
 */
package com.teltero.mcshippingnews.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页所需数据
 */
public class IndexContent {
    /**
     * 新闻列表
     */
    public List<News> newsList = new ArrayList<>();
    /**
     * 波罗的海指数和燃油数据
     */
    public List<Indexhis> bdiList;
    public List<BunkerParticular> bunkerList;
    /**
     * 滚动图片信息列表
     */
    public List<ScrollInfo> scrollList;
}
