package com.lanlalix.data.ui.bridge.set

import com.hannesdorfmann.mosby.mvp.MvpView

/**
 * FileName: OrderRecordView
 */
interface OrderRecordView<in T> : MvpView {

    /**
     * 显示订单记录列表
     */
    fun showOrderList(orders: List<T>, more: Boolean)

    /**
     * 显示异常信息
     */
    fun showError(error: String)

    /**
     * 显示异常信息
     */
    fun showErrorWithCode(error: String, code: Int)

    /**
     * 订单已删除
     */
    fun onOrderDeleted(msg: String, position: Int)
}
