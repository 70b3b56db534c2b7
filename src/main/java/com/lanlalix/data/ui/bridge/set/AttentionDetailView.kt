package com.lanlalix.data.ui.bridge.set

import com.hannesdorfmann.mosby.mvp.MvpView
import com.lanlalix.data.entity.set.MediaContentInfo

/**
 * FileName: AttentionDetailView
 */
interface AttentionDetailView : MvpView {

    /**
     * 展示用户个人媒体主页
     */
    fun showMediaContent(info: MediaContentInfo)

    /**
     * 显示是否关注
     */
    fun showFollowStatus(isFollow: Boolean)

    /**
     * 显示空白数据
     */
    fun showEmptyView()

    /**
     * 关注或取消关注失败
     */
    fun showFollowError()
}
