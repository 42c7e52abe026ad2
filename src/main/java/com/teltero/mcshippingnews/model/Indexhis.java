package com.teltero.mcshippingnews.model;

/**
 * 指数
 */
public class Indexhis {
    /**
     * id
     */
    public int id;
    /**
     * BCI 好望角型指数
     */
    public int bci;
    /**
     * BDI 波罗的海干散货运价指数
     */
    public int bdi;
    /**
     * BPI 波罗的海巴拿马型指数
     */
    public int bpi;
    /**
     * BSI 超灵便型指数
     */
    public int bsi;
    /**
     * 数据日期
     */
    public String date;
}
