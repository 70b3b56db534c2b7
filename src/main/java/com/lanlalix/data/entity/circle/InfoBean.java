/*
 * Pairs a news entity with a comment; either field may be left null.
 */
package com.lanlalix.data.entity.circle;

import com.lanlalix.data.entity.home.CommentItem;
import com.lanlalix.data.entity.home.data.NewItemEntity;

public class InfoBean {

    public NewItemEntity content;
    public CommentItem comment;
}
