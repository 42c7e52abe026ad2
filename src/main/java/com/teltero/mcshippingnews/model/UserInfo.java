package com.teltero.mcshippingnews.model;

import java.io.Serializable;

/**
 * 用户
 */
public class UserInfo implements Serializable{
    /**
     * id
     */
    public int id;
    /**
     * 手机号
     */
    public String mobile = "";
    /**
     * 密码
     */
    public String password = "";
    /**
     * 用于第三方登录的标识
     */
    public String unionid = "";
    /**
     * 微信号id
     */
    public String wexinOpenid = "";
    /**
     * 微博id
     */
    public String weiboId = "";
    /**
     * QQ号id
     */
    public String qqOpenid = "";
    /**
     * 昵称
     */
    public String nickname;
    /**
     * 性别
     */
    public int gender;
    /**
     * 头像链接
     */
    public String profileUrl = "";
    /**
     * 0:普通用户 1:后台用户
     */
    public int type;
    /**
     * 描述
     */
    public String description = "";
    /**
     * 邮箱
     */
    public String email = "";
    /**
     * 上一次登录方式
     */
    public int lastLoginBy;
    /**
     * 创建时间
     */
    public String createdTime = "";
    /**
     * 更新时间
     */
    public String updatedTime = "";
    /**
     * 用户头像是否已更改过(0:未更改过 1:更改过)
     */
    public int profileUrlUpdated;
    /**
     * 用户昵称是否已更改过(0:未更改过 1:更改过)
     */
    public int nicknameUpdated;
    /**
     * 用户性别是否已更改过(0:未更改过 1:更改过)
     */
    public int genderUpdated;
    /**
     * 是否是作者(0:不是 1:是)
     */
    public int isAuthor;
    /**
     * 作者等级(0:荣誉作者 1:优质作者)
     */
    public int authorLevel;
    /**
     * 作者专栏总个数
     */
    public int columnCount;
}
