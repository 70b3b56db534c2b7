/*
 * Serializable comment record with author, content, status, counts and reply target, most of them
 * stored as strings.
 */
package com.lanlalix.data.entity.home;

import java.io.Serializable;

public class CommentItem implements Serializable {

    public String supports;
    public String createdby_username;
    public String reports;
    /**
     * commentid and commentId are separate fields, as are topicid and topicId, so set and read
     * whichever one the data actually fills.
     */
    public String commentid;
    public String commentId;
    public String istop;
    public String mcommentid;
    public String ip;
    public String content;
    public String created;
    public String topicid;
    public String createdby;
    public String status;
    public String anonymous;
    public String followid;
    public String sensitive;
    public String sourceid;
    public String sourceinfo;
    public String location;
    public String created_format;
    public String avatar;
    public String topicId;
    public boolean isZaned;
    public int replyCount;
    public String reply_username;
    public String time;

    /**
     * This is the only constructor, so no no-argument construction exists; it fills content and
     * the two usernames and leaves every other field at its default.
     */
    public CommentItem(String content, String createdby_username, String reply_username) {
        this.content = content;
        this.createdby_username = createdby_username;
        this.reply_username = reply_username;
    }
}
