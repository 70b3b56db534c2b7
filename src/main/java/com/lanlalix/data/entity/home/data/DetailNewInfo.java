/*
 * Full article data with header fields, categories, content and textContent, image lists and
 * identifiers, and no behavior.
 */
package com.lanlalix.data.entity.home.data;

import com.lanlalix.data.entity.news.CategoryItem;

import java.util.List;

public class DetailNewInfo {
    public String title;//标题
    public String thumb;//标题图
    public String summary;//标题描述
    public String contentid;//文章ID
    public String wapurl;//文章详情页地址
    public String getTimestamp;//更新标记时间戳
    public List<CategoryItem> categorys;//分类信息
    public String content;//文章详情
    public String key;
    public String textContent;
    /**
     * images carries PicItemInfo objects with url, title and note, while pictures holds plain
     * strings.
     */
    public List<PicItemInfo> images;
    public List<String> pictures;
    public String thumbcontentbig;
    public String thumblist;
    public String topicid;
    public String model;
    public String time;
}
