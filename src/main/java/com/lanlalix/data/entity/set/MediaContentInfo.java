package com.lanlalix.data.entity.set;

/**
 * Account header data with follow button visibility, follow state and two follow counts.
 */
public class MediaContentInfo {

    public String avatar;
    public String name;
    public boolean isShowFollowButton;
    public boolean isFollow;
    public String desc;
    public int followMy;
    public int myFollow;
}
