/*
 * Serializable top-level comment with the same core fields as CommentItem, plus a list of child
 * CommentItem replies.
 */
package com.lanlalix.data.entity.home;

import java.io.Serializable;
import java.util.List;

public class CommentsInfo implements Serializable{

    public String supports;
    public String createdby_username;
    public String reports;
    public String commentid;
    public String commentId;
    public String istop;
    public String content;
    public String created;
    public String topicid;
    public String createdby;
    public String status;
    public String followid;
    public String mcommentid;
    public String ip;
    public String anonymous;
    public String sensitive;
    public String sourceid;
    public String sourceinfo;
    public String location;
    public String created_format;
    public String avatar;
    public boolean isZaned;
    /**
     * Serializing this object also serializes the list, so the List implementation must itself be
     * Serializable; CommentItem already is.
     */
    public List<CommentItem> children;

    /**
     * Stores the childReply reference as children without copying it, so later changes to that
     * list show up here.
     */
    public CommentsInfo(String content, String createdby_username, String created_format, String avatar, List<CommentItem> childReply) {
        this.content = content;
        this.createdby_username = createdby_username;
        this.created_format = created_format;
        this.avatar = avatar;
        this.children = childReply;
    }
}
