/*
 * Mosby MVP view receiving home data in one call: slider items, news items and a more-pages flag,
 * or an error.
 */
package com.lanlalix.data.ui.bridge.home

import com.hannesdorfmann.mosby.mvp.MvpView
import com.lanlalix.data.entity.home.data.NewItemEntity
import com.lanlalix.data.entity.home.data.SliderItem

interface ResultHomeView : MvpView {

    fun showHomeData(sliders: List<SliderItem>, items: List<NewItemEntity>, more: Boolean)

    fun showError(msg: String, state: Int)
}
