package com.lanlalix.data.ui.bridge.set

import com.hannesdorfmann.mosby.mvp.MvpView
import com.lanlalix.data.entity.news.OrderInfo

/**
 * FileName: PaySeclectView
 */
interface PaySeclectView : MvpView{

    /**
     * 显示充值信息
     */
    fun showPayInfo(info: OrderInfo, type: String)

    /**
     * 操作结束
     */
    fun onPayFinished()

    /**
     * 显示异常
     */
    fun showError(error: String)
}
