/*
 * Mosby MVP view receiving paged items of type T, or a single CommentsInfo tied to a list
 * position.
 */
package com.lanlalix.data.ui.bridge.home

import com.hannesdorfmann.mosby.mvp.MvpView
import com.lanlalix.data.entity.home.CommentsInfo

interface CommentView<T> : MvpView {

    fun showComment(comment: CommentsInfo, position: Int)

    fun showMessage(msg: String)

    fun showError(msg: String, state: Int)

    fun showItems(items: List<T>, more: Boolean)
}
