/*
 * Profile of a person with follow counts, address, support count, follow flags and a list of
 * magazine items.
 */
package com.lanlalix.data.entity.circle;

import com.lanlalix.data.entity.set.MagazineItem;

import java.util.List;

/**
 * 各种人的基本信息
 */
public class RelatedInfo {
    public String nickName;
    public String followMy;
    public String avatar;
    /**
     * isFollow holds the follow relation, while isShowFollowButton separately decides whether the
     * button is shown.
     */
    public boolean isFollow;
    //如果访问当前作者则显示关注与关注者按钮设置
    public boolean isShowFollowButton;
    public String myFollow;
    public String address;
    public String countSupports;
    public List<MagazineItem> magazine;
}
