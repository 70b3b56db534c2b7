/*
 * Two click callbacks for a detail screen's bottom bar, like and share.
 */
package com.lanlalix.data.helper

/**
 * 详情页底部栏: 点赞, 分享
 */
interface DetailBottomListener {
    fun onLike()

    fun onShare()
}
