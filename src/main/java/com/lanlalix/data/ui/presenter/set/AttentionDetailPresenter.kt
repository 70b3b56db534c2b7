/*
 * Loads one media account's detail and follows or unfollows it, sending each outcome to the
 * attached view. Each method builds a parameter map, posts it through Lemon to an ApiConfig
 * endpoint and handles the asynchronous reply in a listener. Every view call goes through `view?`,
 * so a reply that arrives after the view detaches updates nothing.
 */
package com.lanlalix.data.ui.presenter.set

import android.content.Context
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.home.CommentEditInfo
import com.lanlalix.data.entity.set.MediaContentInfo
import com.lanlalix.data.ui.bridge.set.AttentionDetailView

class AttentionDetailPresenter(private val context: Context) : MvpBasePresenter<AttentionDetailView>() {

    private var page = 1
    private val pageSize = 10

    /**
     * The account id is sent under the key "weMediaId". Any error, whatever its code, shows the
     * empty view rather than a message.
     */
    fun loadMediaInfo(userAuth: String, userId: String) {
        val params = hashMapOf<String, Any>()
        params["userAuth"] = userAuth
        params["weMediaId"] = userId
        Lemon.post().url(ApiConfig.weMediaDetail)
                .params(params)
                .build()
                .execute(object : OnRequestObjectListener<MediaContentInfo> {
                    override fun onSuccess(info: MediaContentInfo) {
                        view?.showMediaContent(info)
                    }

                    override fun onError(errorCode: Int, message: String) {
                        view?.showEmptyView()
                    }
                })
    }

    fun changeFollow(userAuth: String, userId: String, isFollow: Boolean) {
        val params = hashMapOf<String, Any>()
        params["userAuth"] = userAuth
        params["userId"] = userId
        // isFollow is the current state, so the request asks for the opposite: true sends "cancel"
        // and false sends "create".
        params["exec"] = if (isFollow) "cancel" else "create"
        params["type"] = "weMedia"
        Lemon.post().url(ApiConfig.memberFollow)
                .params(params)
                .build()
                .execute(object : OnRequestObjectListener<CommentEditInfo> {
                    override fun onSuccess(result: CommentEditInfo) {
                        // The view gets the inverted flag, which is the new state; for example,
                        // isFollow true leads to "cancel" and then showFollowStatus(false).
                        view?.showFollowStatus(!isFollow)
                    }

                    // On failure the view's follow state stays as it was.
                    override fun onError(errorCode: Int, message: String?) {
                        view?.showFollowError()
                    }
                })
    }

}
