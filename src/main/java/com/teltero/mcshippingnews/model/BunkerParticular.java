package com.teltero.mcshippingnews.model;

import java.io.Serializable;

/**
 * 燃油
 */
public class BunkerParticular implements Serializable {
    /**
     * id
     */
    public int id;
    /**
     * 布伦特（原油）
     */
    public float brent;
    /**
     * 美国 WTI 原油
     */
    public float wti;
    /**
     * 数据更新日期
     */
    public String updateDate;
}
