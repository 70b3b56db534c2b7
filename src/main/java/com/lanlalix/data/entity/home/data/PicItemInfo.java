/*
 * Picture with url, title and note; the constructor maps image to url and summury to note.
 */
package com.lanlalix.data.entity.home.data;

public class PicItemInfo {

    public String title;
    public String url;
    public String note;

    public PicItemInfo(String image, String title,String summury ) {
        this.url = image;
        this.title = title;
        this.note = summury;
    }
}
