/*
 * Mosby MVP view receiving RSS check, detail, magazine and order results. RSS check, magazine and
 * order each have their own failure callback, beside a general showError that takes a message and
 * a state.
 */
package com.lanlalix.data.ui.bridge.news

import com.hannesdorfmann.mosby.mvp.MvpView
import com.lanlalix.data.entity.home.data.DetailNewInfo
import com.lanlalix.data.entity.news.CheckRssInfo
import com.lanlalix.data.entity.news.OrderInfo
import com.lanlalix.data.entity.set.MagazineItem

/**
 * No method has a default, so implementers must handle all nine callbacks, including
 * showOrderError.
 */
interface MagazineDetailView : MvpView {

    fun showRssCheck(rssInfo: CheckRssInfo)

    fun showDetail(detail: DetailNewInfo)

    fun showMagazine(magazine: MagazineItem)

    fun showOrder(order: OrderInfo)

    fun showMessage(msg: String)

    fun showError(msg: String, state: Int)

    fun showMagazineError()

    fun showRssCheckError()

    fun showOrderError()
}
