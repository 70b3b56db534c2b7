/*
 * Mosby MVP view fed pages of DynamicInfo and BookFriendInfo with a more-pages flag;
 * updateFollowState passes a list position with the new follow state.
 */
package com.lanlalix.data.ui.bridge.circle

import com.hannesdorfmann.mosby.mvp.MvpView
import com.lanlalix.data.entity.circle.BookFriendInfo
import com.lanlalix.data.entity.circle.DynamicInfo

interface TabCircleiew : MvpView {

    fun showDynamics(dynamics: List<DynamicInfo>, more: Boolean) {

    }

    fun showFollowError()

    fun showError(error: Int, msg: String) {

    }

    fun updateFollowState(position: Int, isFollow: Boolean)

    fun showBookFriends(items: List<BookFriendInfo>, more: Boolean)

    fun showActionError(error: Int, msg: String)


}
