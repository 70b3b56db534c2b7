/*
 * Mosby MVP view receiving paged items with a more-pages flag, or an error; showNewItems is an
 * optional no-op.
 */
package com.lanlalix.data.ui.bridge

import com.hannesdorfmann.mosby.mvp.MvpView
import com.lanlalix.data.entity.home.data.NewItemEntity

interface ResultFlowsView<T> : MvpView {

    fun showItems(items: List<T>, more: Boolean)

    fun showError(msg: String, state: Int)

    fun showNewItems(items: List<NewItemEntity>, more: Boolean) {

    }
}
