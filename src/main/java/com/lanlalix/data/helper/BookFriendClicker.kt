/*
 * Callbacks from book-friend and media list rows; onZanClick has an empty default, so implementers
 * may leave it out.
 */
package com.lanlalix.data.helper

/**
 * 书友/自媒体列表条目的点击: 头像(用户), 关注按钮, 点赞
 */
interface BookFriendClicker {

    fun onUserClick(userId: String)

    /** fromHeader: 点击来自列表头部(热门)列表 */
    fun onFollowClick(userId: String, isFollow: Boolean, position: Int, fromHeader: Boolean = false)

    fun onZanClick(contentId: String) {}
}
