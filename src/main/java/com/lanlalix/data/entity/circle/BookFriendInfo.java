/*
 * Profile summary of another user with counts, description and follow state; countMagazine is an
 * int while the other counts are strings.
 */
package com.lanlalix.data.entity.circle;

public class BookFriendInfo {

    public String createdby;
    public String nickName;
    public String avatar;
    public String countSupport;
    public String desc;
    public String countComment;
    public int countMagazine;
    public boolean isFollow;
    //如果访问当前作者则显示关注与取消关注按钮
    public boolean isShowFollow;
}
