/*
 * Drives the circle tab: it pages either the dynamics feed or the book-friends list into a
 * TabCircleiew, follows or unfollows users, and sends a support request for a content item.
 * isDynamic, set through setDynamic, chooses which list loads. Both lists share one page counter,
 * which refreshDynamics resets to 1 and each delivered response advances. Since setDynamic leaves
 * page unchanged, switching lists should be followed by refreshDynamics so the new list starts at
 * page 1.
 */
package com.lanlalix.data.ui.presenter.circle

import android.content.Context
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.FlowDataEntity
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestFlowListener
import com.lanlalix.data.Lemon.listener.OnRequestNullListener
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.circle.BookFriendInfo
import com.lanlalix.data.entity.circle.DynamicInfo
import com.lanlalix.data.entity.home.CommentEditInfo
import com.lanlalix.data.ui.bridge.circle.TabCircleiew

/**
 * FileName: TabCirclePresenter
 */
class TabCirclePresenter(mContext: Context): MvpBasePresenter<TabCircleiew>(){
    private val context: Context = mContext
    private var isDynamic = true
    /**
     * Shared by both lists and advanced in the success callbacks only when a view is attached, so
     * a response that arrives after detach leaves the page unchanged for a retry.
     */
    private var page = 1
    private val pageSize = 20

    /**
     * Only stores the flag: no request is sent here, and the next load or refresh reads it.
     */
    fun setDynamic(isDynamic: Boolean){
        this.isDynamic = isDynamic
    }

    fun loadDynamics(userId: Int, userAuth: String){
        if (isDynamic) requestDynamics(userId, userAuth)
        else requestBookFriends(userAuth)
    }

    fun refreshDynamics(userId: Int, userAuth: String){
        page = 1
        if (isDynamic) requestDynamics(userId, userAuth)
        else requestBookFriends(userAuth)
    }

    private fun requestDynamics(userId: Int, userAuth: String){
        val parame = hashMapOf<String, Any?>()
        parame["userAuth"] = userAuth
        // The params are userAuth plus paging, for example page "3" and pagesize "20" on the third
        // load after a refresh.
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
                            page++
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        // Feed errors reach showError and book-friend errors reach
                        // showActionError, both with code and message.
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
                        view?.showActionError(errorCode, message)
                    }
                })
    }

    /**
     * exec is create or cancel according to isFollow, and on success position is echoed to
     * updateFollowState so the view can update that row.
     */
    fun followUser(userAuth: String, userId: Int, isFollow: Boolean, position: Int){
        hashMapOf<String, Any?>().apply {
            this["userAuth"] = userAuth
            this["userId"] = userId.toString()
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
                                it.updateFollowState(position, isFollow)
                            }
                        }

                        // The server code and message are dropped, so the view only learns that
                        // the follow change failed.
                        override fun onError(errorCode: Int, message: String?) {
                            view?.showFollowError()
                        }
                    })
        }
    }

    /**
     * contentid is appended directly to statSupportPrefix and sent as a GET with no parameters and
     * no progress indicator; neither outcome is passed to the view.
     */
    fun support(contentid: String) {
        val parame = hashMapOf<String, Any?>()
        Lemon.get()
                .url(ApiConfig.statSupportPrefix + contentid)
                .params(parame)
                .showProgress(false)
                .build()
                .execute(object : OnRequestNullListener{
                    override fun onSuccess() {

                    }

                    override fun onError(errorCode: Int, message: String) {
                    }
                })
    }
}
