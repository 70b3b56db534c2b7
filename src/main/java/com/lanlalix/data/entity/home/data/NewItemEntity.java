/*
 * Serializable list item for news or magazine entries; one constructor fills the display fields,
 * the other the key, model and wapurl trio.
 */
package com.lanlalix.data.entity.home.data;

import com.lanlalix.data.entity.set.MagazineItem;

import java.io.Serializable;

public class NewItemEntity implements Serializable {

    public String summary;
    public String thumb;
    public String thumblistbig;
    public String thumblist;
    public String model;
    public String title;
    public String time;//控制显示时间
    public String source;//控制来源显示
    /**
     * Starts as "0". The seven-argument constructor overwrites it with its looks argument even
     * when that is null, while the three-argument one keeps "0".
     */
    public String looks="0";
    public String url;
    public String key;
    public String wapurl;
    public String getTimestamp;

    public String description;
    public String thumb_slider_new;

    /**
     *期刊
     *
     */
    public  String published;
    /**
     * Serializing this object also serializes editionDetail, so any non-null value must be
     * Serializable.
     */
    public  MagazineItem editionDetail;
    public  String thumbig;
    public  String thumbcontentbig;


    public  String pv;
    public String modelid;

    public String contentid;

    /**
     *
     * @param title 文章标题
     * @param summary 文章简介
     * @param thumb 文章图片
     * @param time 文章时间
     * @param model 文章类型
     * @param looks 阅读数
     * @param source 文章来源
     */
    public NewItemEntity(String title, String summary, String thumb, String time, String model, String looks, String source) {
        this.title = title;
        this.summary = summary;
        this.thumb = thumb;
        this.time = time;
        this.model = model;
        this.looks = looks;
        this.source = source;
    }

    /**
     * Leaves title, summary, thumb, time and source null.
     */
    public NewItemEntity(String key,String model,String wapurl) {
        this.key = key;
        this.wapurl = wapurl;
        this.model = model;
    }
}
