package com.teltero.mcshippingnews.model;

import java.io.Serializable;

/**
 * 专栏
 */
public class AuthorColumn implements Serializable {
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
     * 作者的 id
     */
    public int authorId;
    /**
     * 专栏图标
     */
    public String imgUrl;
    /**
     * 创建时间
     */
    public String createdTime;
    /**
     * 更新时间
     */
    public String updatedTime;
    /**
     * 内容
     */
    public String content;
    /**
     * 用户昵称
     */
    public String nickname;
    /**
     * 用户头像
     */
    public String profileUrl;
    /**
     * 阅读量总计(专栏)
     */
    public int readTotal;
}
