/*
 * Loads a topic's comments page by page and records likes on single comments, reporting both to
 * CommentView. It keeps a page counter of 20 comments per page, which refreshComments resets to 1
 * and each success advances. Only the list request is stored, so cancelRequest aborts a pending
 * page load but not a like request.
 */
package com.lanlalix.data.ui.presenter.home.detail

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.FlowDataEntity
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.Request
import com.lanlalix.data.Lemon.listener.OnRequestFlowListener
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.home.CommentsInfo
import com.lanlalix.data.entity.home.Support
import com.lanlalix.data.ui.bridge.home.CommentView
import java.util.HashMap

class CommentsPresenter : MvpBasePresenter<CommentView<CommentsInfo>>() {

    private var request: Request?=null
    /**
     * Advanced after any success with a view attached, whether or not flow is null.
     */
    private var page = 1
    private val pageSize = 20

    fun loadComments(topicId: String) {
        requestComments(topicId)
    }

    fun refreshComments(topicId: String) {
        page = 1
        requestComments(topicId)
    }

    private fun requestComments(topicId: String) {
        val parame = HashMap<String, Any>()
        parame["topicId"] = topicId
        parame["page"] = page.toString()
        parame["pagesize"] = pageSize.toString()
        Lemon.post().url(ApiConfig.commentLists)
                .params(parame)
                .build().also { request = it }
                .execute(object : OnRequestFlowListener<CommentsInfo> {
                    override fun onSuccess(flow: FlowDataEntity<CommentsInfo>?) {
                        view?.run {
                            flow?.apply {
                                // isMore comes from the server response, not from counting the
                                // returned items.
                                showItems(items, flow.isMore)
                            }
                            page++
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        view?.run {
                            showError(message, errorCode)
                        }
                    }
                })
    }

    /**
     *  用户点赞评论
     */
    fun supportComment(userAuth: String, comment: CommentsInfo, index: Int) {
        // The like is tied to the user by userAuth and to the comment by its commentid.
        val parame = HashMap<String, Any>()
        parame["userAuth"] = userAuth
        parame["commentId"] = comment.commentid
        Lemon.post().url(ApiConfig.commentSupport)
                .params(parame)
                .build()
                .execute(object : OnRequestObjectListener<Support> {
                    override fun onSuccess(support: Support?) {
                        view?.run {
                            support?.apply {
                                // The count returned by the server replaces the comment's own
                                // supports, then showComment redraws position index with that
                                // value.
                                comment.supports = this.supports
                                showComment(comment, index)
                            }

                        }
                    }

                    override fun onError(errorCode: Int, message: String?) {
                        view?.run {
                            // A null message falls back to a fixed failure text.
                            showMessage(message ?: "赞失败! ")
                        }
                    }
                })
    }

    fun cancelRequest() {
        request?.run {
            cancel()
        }
    }

}
