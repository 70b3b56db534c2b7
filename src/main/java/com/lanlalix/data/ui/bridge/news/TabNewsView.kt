package com.lanlalix.data.ui.bridge.news

import com.hannesdorfmann.mosby.mvp.MvpView

interface TabNewsView<T> : MvpView {

    /**
     * Every method defaults to a no-op, so implementers override only the callbacks they use.
     */
    fun showItems(t: List<T>) {

    }

    fun showMoreItems(t: List<T>, bool: Boolean) {

    }

    fun showError(msg: String, state: Int) {

    }

    fun showActionError(msg: String, state: Int) {

    }
}
