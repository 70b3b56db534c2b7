/*
 * Loads a user's circle feed page by page, follows or unfollows users, and fetches a user's
 * related info. Each request is posted with the caller's userAuth, and results go to a
 * DetailBookFView. The only paging state is the single page counter, shared by the dynamics and
 * book-friends requests. refreshDynamics resets it to 1, and each successful response with an
 * attached view advances it by one. The follow and related-info calls do not touch paging, and
 * they report failures through their own view methods without passing on the server message.
 */
package com.lanlalix.data.ui.presenter.circle

import android.content.Context
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.FlowDataEntity
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestFlowListener
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.circle.BookFriendInfo
import com.lanlalix.data.entity.circle.DynamicInfo
import com.lanlalix.data.entity.circle.RelatedInfo
import com.lanlalix.data.entity.home.CommentEditInfo
import com.lanlalix.data.ui.bridge.circle.DetailBookFView

/**
 * FileName: DetailBookFPresenter
 */
class DetailBookFPresenter(mContext: Context): MvpBasePresenter<DetailBookFView>(){
    private val context: Context = mContext
    private var isDynamic = true
    /**
     * Sent as the page parameter: the first load sends "1" with pagesize "20", and after that
     * response the next load sends "2".
     */
    private var page = 1
    private val pageSize = 20

    /**
     * Default: isSelf: false
     */
    fun loadDynamics(userId: Int, userAuth: String, isSelf: Boolean = false){
        // isSelf chooses the type parameter, my or other, so the default false requests another
        // user's feed.
        if (isDynamic) requestDynamics(userId, userAuth, isSelf)
        else requestBookFriends(userAuth)
    }

    fun refreshDynamics(userId: Int, userAuth: String, isSelf: Boolean = false){
        // Reset before the request is built, because requestDynamics reads page when it fills its
        // parameters.
        page = 1
        if (isDynamic) requestDynamics(userId, userAuth, isSelf)
        else requestBookFriends(userAuth)
    }

    private fun requestDynamics(userId: Int, userAuth: String, isSelf: Boolean){
        val parame = hashMapOf<String, Any?>()
        parame["userAuth"] = userAuth
        parame["type"] = if (isSelf) "my" else "other"
        parame["userId"] = userId.toString()
        parame["page"] = page.toString()
        parame["pagesize"] = pageSize.toString()
        Lemon.post()
                .url(ApiConfig.circleTrends)
                .params(parame)
                .build()
                .execute(object : OnRequestFlowListener<DynamicInfo>{
                    override fun onSuccess(flow: FlowDataEntity<DynamicInfo>) {
                        view?.let {
                            it.showDynamics(flow.items, flow.isMore)
                            // Advanced only after the view has been given the items; if the view
                            // is detached, the response is dropped and the same page is requested
                            // next time.
                            page++
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        // Feed failures go to showError with the server code and message.
                        view?.showError(errorCode, message)
                    }
                })
    }

    private fun requestBookFriends(userAuth: String){
        val parame = hashMapOf<String, Any?>()
        parame["userAuth"] = userAuth
        parame["page"] = page.toString()
        parame["pagesize"] = pageSize.toString()
        Lemon.post()
                .url(ApiConfig.circleBookFriends)
                .params(parame)
                .build()
                .execute(object : OnRequestFlowListener<BookFriendInfo>{
                    override fun onSuccess(flow: FlowDataEntity<BookFriendInfo>) {
                        view?.let {
                            it.showBookFriends(flow.items, flow.isMore)
                            page++
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        // Book-friend failures go to showActionError instead of showError.
                        view?.showActionError(errorCode, message)
                    }
                })
    }

    /**
     * Default: position = 0
     */
    fun followUser(userAuth: String, userId: Int, isFollow: Boolean, position: Int = 0){
        // position defaults to 0 and is never sent to the server; it is only handed back to
        // updateFollowState so the view can find the row.
        hashMapOf<String, Any?>().apply {
            this["userAuth"] = userAuth
            this["userId"] = userId.toString()
            // isFollow true sends create and false sends cancel.
            this["exec"] = if (isFollow) "create" else "cancel"
            this["type"] = "member"
        }.let {
            Lemon.post()
                    .url(ApiConfig.memberFollow)
                    .params(it)
                    .build()
                    .execute(object : OnRequestObjectListener<CommentEditInfo>{
                        override fun onSuccess(result: CommentEditInfo) {
                            view?.let {
                                // The view learns the new state only after the server accepts the
                                // change, using the isFollow value that was requested.
                                it.updateFollowState(position, isFollow)
                            }
                        }

                        override fun onError(errorCode: Int, message: String?) {
                            view?.showFollowError()
                        }
                    })
        }
    }

    /**
     * isYourSelf maps to type my or other, the same convention as the dynamics feed.
     */
    fun loadRelatedInfo(userAuth: String, userId: Int, isYourSelf: Boolean){
        hashMapOf<String, Any?>().apply {
            this["userAuth"] = userAuth
            this["userId"] = userId.toString()
            this["type"] = if (isYourSelf) "my" else "other"
        }.let {
            Lemon.post()
                    .url(ApiConfig.circleRelatedInfo)
                    .params(it)
                    .build()
                    .execute(object : OnRequestObjectListener<RelatedInfo>{
                        override fun onSuccess(info: RelatedInfo) {
                            view?.let {
                                it.showRelatedInfo(info)
                            }
                        }

                        override fun onError(errorCode: Int, message: String?) {
                            // No error message reaches the view.
                            view?.onRelatedInfoError()
                        }
                    })
        }
    }
}
