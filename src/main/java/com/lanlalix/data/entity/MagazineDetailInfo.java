/*
 * Plain field holder for one magazine entry's text, image and link strings, plus its list of
 * category items.
 */
package com.lanlalix.data.entity;

import com.lanlalix.data.entity.news.CategoryItem;

import java.util.List;

public class MagazineDetailInfo {
    public String time;

    public String key;
    public String model;
    public String title;
    public String summary;
    public String thumb;
    public String thumbimage;
    public String thumbcontentbig;
    public String thumblist;
    public String getTimestamp;
    public String wapurl;
    public String source;
    /**
     * Starts null, since no code in this class fills it.
     */
    public List<CategoryItem> categorys;

}
