/*
 * Pages through the media accounts the user follows and follows or unfollows a single row. The
 * page counter is the shared state. refresh resets it to 1, loadMore requests whatever page it
 * holds, and each success delivered to an attached view moves it forward by one. changeFollow is
 * independent of paging and reports the result against a list position.
 */
package com.lanlalix.data.ui.presenter.set

import android.content.Context
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.FlowDataEntity
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestFlowListener
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.home.CommentEditInfo
import com.lanlalix.data.entity.set.WeMediaFollowItem
import com.lanlalix.data.ui.bridge.set.AttentionView

class AttentionPresenter(private val context: Context) : MvpBasePresenter<AttentionView>() {

    /**
     * Holds the next page to request. It starts at 1 and changes only in refresh and in a
     * successful callback.
     */
    private var page = 1
    private val pageSize = 20

    /**
     * The page does not advance until a response arrives, so two calls made before the first reply
     * both request the same page.
     */
    fun loadMore(userAuth: String) {
        loadPage(userAuth)
    }

    fun refresh(userAuth: String) {
        page = 1
        loadPage(userAuth)
    }

    private fun loadPage(userAuth: String) {
        val params = hashMapOf<String, Any>()
        params["userAuth"] = userAuth
        // Paging values are sent as strings; page 3 with size 20 sends "3" and "20".
        params["page"] = page.toString()
        params["pagesize"] = pageSize.toString()
        Lemon.post().url(ApiConfig.weMediaFollow)
                .params(params)
                .build()
                .execute(object : OnRequestFlowListener<WeMediaFollowItem> {
                    override fun onSuccess(flow: FlowDataEntity<WeMediaFollowItem>) {
                        view?.let {
                            it.showFollowList(flow.items, flow.isMore)
                            // The increment is inside the view check, so a reply that arrives
                            // after the view detaches leaves the page unchanged.
                            page++
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        view?.showError(errorCode, message)
                    }
                })
    }

    fun changeFollow(userAuth: String, userId: Int, isFollow: Boolean, position: Int) {
        val params = hashMapOf<String, Any>()
        params["userAuth"] = userAuth
        params["userId"] = userId.toString()
        // Unlike the detail screen, isFollow is the target state here: true sends "create" and
        // false sends "cancel". The same value goes to updateFollowState for the row at position
        // once the request succeeds.
        params["exec"] = if (isFollow) "create" else "cancel"
        params["type"] = "weMedia"
        Lemon.post().url(ApiConfig.memberFollow)
                .params(params)
                .build()
                .execute(object : OnRequestObjectListener<CommentEditInfo> {
                    override fun onSuccess(result: CommentEditInfo) {
                        view?.updateFollowState(position, isFollow)
                    }

                    // On failure the row keeps its old state.
                    override fun onError(errorCode: Int, message: String?) {
                        view?.showFollowError()
                    }
                })
    }
}
