/*
 * Plain public-field holder for one notice: its id, title, publish time and content.
 */
package com.ixtezo.xycr.net.bean;

public class Notice {
    /**
     * 公告id
     */
    public int id;
    /**
     * 公告标题
     */
    public String title;
    /**
     * 发布时间
     */
    public String time;
    /**
     * 内容
     */
    public String content;
}
