/*
 * Mosby MVP view whose callbacks all default to no-ops; showMoreItems alone carries a more-pages
 * flag.
 */
package com.lanlalix.data.ui.bridge.news

import com.hannesdorfmann.mosby.mvp.MvpView

interface TabNewsView<T> : MvpView {

    fun showItems(items: List<T>) {

    }

    fun showMoreItems(items: List<T>, more: Boolean) {

    }

    fun showError(msg: String, state: Int) {

    }

    fun showActionError(msg: String, state: Int) {

    }
}
