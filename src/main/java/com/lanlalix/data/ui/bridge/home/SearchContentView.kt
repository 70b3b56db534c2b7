/*
 * Mosby MVP view receiving pages of search results or an error, and able to be asked to focus its
 * search box.
 */
package com.lanlalix.data.ui.bridge.home

import com.hannesdorfmann.mosby.mvp.MvpView
import com.lanlalix.data.entity.home.data.NewItemEntity

interface SearchContentView : MvpView {

    fun showSearchResults(items: List<NewItemEntity>, more: Boolean)

    fun showError(msg: String, state: Int)

    fun focusSearchBox()
}
