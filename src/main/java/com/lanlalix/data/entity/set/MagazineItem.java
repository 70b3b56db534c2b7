/*
 * Serializable record for one magazine issue, keeping display, pricing and identity values as
 * strings plus an int source marker.
 */
package com.lanlalix.data.entity.set;

import java.io.Serializable;

public class MagazineItem implements Serializable{

    public String image;
    public String key;
    public String title;
    public String gold;
    public String price;
    public String publish;
    public String total;
    public String number;
    public String contentid;
    public String eid;
    public String isExchange;
    /**
     * Used as the grouping and filtering key by ChangeMagazineGroupOnClickListener, which compares
     * it by string equality.
     */
    public String year;
    public String mid;
    public int resouce; //判断该杂志属于电子杂志或者实体杂志

    /**
     * Only image, title, gold, price and resouce are stored; des and timeweek are accepted but not
     * kept, and every other field stays null.
     */
    public MagazineItem(String image, String title, String des, String timeweek, String gold, String price, int resouce) {
        this.image = image;
        this.title = title;
        this.gold = gold;
        this.price = price;
        this.resouce = resouce;
    }
}
