/*
 * Combines a slider list and a news list with an isMore flag; neither constructor sets the flag,
 * so it stays false.
 */
package com.lanlalix.data.entity.home.data;

import java.util.List;

public class CommentNewsInfo {
    public boolean isMore;
    public List<SliderItem> sliders;
    public List<NewItemEntity> news;

    public CommentNewsInfo(List<SliderItem> sliders, List<NewItemEntity> news) {
        this.sliders = sliders;
        this.news = news;
    }

    public CommentNewsInfo() {
    }
}
