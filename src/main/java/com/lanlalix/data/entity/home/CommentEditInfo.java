/*
 * Holds a single msg string and has only the default constructor.
 */
package com.lanlalix.data.entity.home;

public class CommentEditInfo {

    public String msg;
}
