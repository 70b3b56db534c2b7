/*
 * Serializable slider entry; the constructor sets title, summary, thumb and model, and leaves
 * wapurl, key and time null.
 */
package com.lanlalix.data.entity.home.data;

import java.io.Serializable;

public class SliderItem implements Serializable{

    public SliderItem(String title, String summary, String thumb,String model) {
        this.title = title;
        this.summary = summary;
        this.thumb = thumb;
        this.model = model;

    }

    public String title;
    public String summary;
    public String thumb;
    public String model;
    public String wapurl;
    public String key;
    public String time;


}
