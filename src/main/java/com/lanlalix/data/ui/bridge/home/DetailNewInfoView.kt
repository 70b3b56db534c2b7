/*
 * Mosby MVP view receiving a main object of type T plus order, magazine and statistics data, with
 * separate error callbacks for order and magazine.
 */
package com.lanlalix.data.ui.bridge.home

import com.hannesdorfmann.mosby.mvp.MvpView
import com.lanlalix.data.entity.home.StatisticsInfo
import com.lanlalix.data.entity.news.OrderInfo
import com.lanlalix.data.entity.set.MagazineItem

interface DetailNewInfoView<T> : MvpView {

    fun showObject(obj: T)

    fun showOrder(order: OrderInfo)

    fun showMagazine(magazine: MagazineItem)

    fun showStatistics(info: StatisticsInfo)

    fun showMessage(msg: String)

    fun showMagazineError()

    fun showOrderError()

    fun showError(msg: String, state: Int)
}
