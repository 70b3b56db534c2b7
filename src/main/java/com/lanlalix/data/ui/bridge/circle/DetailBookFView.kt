/*
 * Mosby MVP view that a presenter feeds with pages of DynamicInfo and BookFriendInfo, each with a
 * more-pages flag, plus RelatedInfo and follow or action failures.
 */
package com.lanlalix.data.ui.bridge.circle

import com.hannesdorfmann.mosby.mvp.MvpView
import com.lanlalix.data.entity.circle.BookFriendInfo
import com.lanlalix.data.entity.circle.DynamicInfo
import com.lanlalix.data.entity.circle.RelatedInfo

interface DetailBookFView : MvpView {

    fun showFollowError()

    /**
     * onRelatedInfoError, showError, updateFollowState and showBookFriends default to no-ops when
     * not overridden.
     */
    fun onRelatedInfoError() {

    }

    fun showError(error: Int, msg: String) {

    }

    fun updateFollowState(position: Int, isFollow: Boolean) {

    }

    /**
     * showActionError has the same signature as showError, but only showActionError must be
     * implemented.
     */
    fun showActionError(error: Int, msg: String)

    fun showDynamics(dynamics: List<DynamicInfo>, more: Boolean)

    fun showBookFriends(friends: List<BookFriendInfo>, more: Boolean) {

    }

    fun showRelatedInfo(info: RelatedInfo)


}
