package com.lanlalix.data.ui.bridge.set

import com.hannesdorfmann.mosby.mvp.MvpView

/**
 * FileName: DetailInfoView
 */
interface DetailInfoView<in T> : MvpView {

    /**
     * 显示详细数据
     */
    fun showData(data: T)

    /**
     * 显示上传后的头像
     */
    fun showAvatar(avatar: String)

    /**
     * 显示错误信息, 带code
     */
    fun showErrorWithCode(error: String, code: Int)
}
