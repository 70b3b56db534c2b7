/*
 * Holds one media account's id, owner id, profile text, follow state and follower counts.
 */
package com.lanlalix.data.entity.set;

public class WeMediaFollowItem {

    public String id;
    public String userId;
    public String avatar;
    public String name;
    public boolean isFollow;
    public String desc;
    public int followMy;
    public int myFollow;
}
