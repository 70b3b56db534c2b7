/*
 * Realm-persisted navigation item keyed by catid, with a selection flag and a position changed
 * through the two setters. Each constructor fills a different subset of fields, and the rest keep
 * Java defaults.
 */
package com.lanlalix.data.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 导航数据
 */
public class NavData extends RealmObject {

    /**
     * As the primary key, catid lets Realm keep at most one NavData per value.
     */
    @PrimaryKey
    public String catid;
    public String catname;
    public String slider_size;

    public String sort;
    public String name;
    public String style;
    public int isuse = 0;//标记是否选中为导航项
    public String default_display;
    public int position;//保存当前导航栏项所在位置

    public NavData(String catid, String catname) {
        this.catid = catid;
        this.catname = catname;
    }

    public NavData(String catid) {
        this.catid = catid;
    }

    /**
     * This constructor fills name rather than catname, so catname stays null here.
     */
    public NavData(String catid, String name, String sort, String style) {
        this.catid = catid;
        this.name = name;
        this.sort = sort;
        this.style = style;
    }

    /**
     * Realm builds managed objects through a public no-argument constructor, so this one is needed
     * even though it sets nothing.
     */
    public NavData() {
    }

    public void setIsuse(int isuse) {
        this.isuse = isuse;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
