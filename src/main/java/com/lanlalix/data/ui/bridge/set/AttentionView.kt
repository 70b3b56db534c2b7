package com.lanlalix.data.ui.bridge.set

import com.hannesdorfmann.mosby.mvp.MvpView
import com.lanlalix.data.entity.set.WeMediaFollowItem

/**
 * FileName: AttentionView
 */
interface AttentionView : MvpView{

    /**
     * 展示热门和推荐的列表
     */
    fun showHotAndCommendList(hot: MutableList<WeMediaFollowItem>, commend: MutableList<WeMediaFollowItem>, more: Boolean){}

    /**
     * 显示关注列表
     */
    fun showFollowList(items: List<WeMediaFollowItem>, more: Boolean){}

    /**
     * 关注或取消关注失败
     */
    fun showFollowError(){}

    /**
     * 更改显示关注状态
     */
    fun updateFollowState(position: Int, isFollow: Boolean){}

    /**
     * 异常
     */
    fun showError(error: Int, message: String)
}
