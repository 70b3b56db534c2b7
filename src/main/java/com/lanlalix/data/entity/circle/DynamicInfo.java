/*
 * One activity entry with type, author details, id, creation time and an InfoBean payload.
 */
package com.lanlalix.data.entity.circle;

public class DynamicInfo {

    public String type;
    public String userId;
    public String avatar;
    public String nickName;
    public String id;
    public InfoBean Info;
    public String createTime;

}
