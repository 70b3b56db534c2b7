/*
 * Holds the link, title, summary and thumbnail of shared content; the constructor assigns all four
 * as given, nulls included.
 */
package com.lanlalix.data.entity;

/**
 * 分享内容: 链接、标题、简介、缩略图
 */
public class Share {
    public String url;
    public String title;
    public String info;
    public String thumb;

    public Share(String url, String title, String info, String thumb) {
        this.url = url;
        this.title = title;
        this.info = info;
        this.thumb = thumb;
    }
}
