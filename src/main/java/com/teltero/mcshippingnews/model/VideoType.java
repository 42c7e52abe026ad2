package com.teltero.mcshippingnews.model;

import java.io.Serializable;

/**
 * 视频类型
 */
public class VideoType implements Serializable {
    /**
     * id
     */
    public int id;
    /**
     * 名称
     */
    public String name;
    /**
     * 编号
     */
    public int no;
}
