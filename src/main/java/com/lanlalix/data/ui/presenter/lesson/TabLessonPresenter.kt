/*
 * Loads a paged list of hot and commended we-media entries for an attached view and sends follow
 * or unfollow requests for single entries. Both refresh and loadNextPage go through
 * fetchWeMediaPage, which sends the current page number. The page counter moves on only after a
 * successful answer reaches an attached view. The last list request built is kept so that refresh
 * can cancel it before starting again from page 1.
 */
package com.lanlalix.data.ui.presenter.lesson

import android.content.Context
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.Request
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.home.CommentEditInfo
import com.lanlalix.data.entity.lesson.WeMediaLists
import com.lanlalix.data.ui.bridge.set.AttentionView

class TabLessonPresenter(private val context: Context) : MvpBasePresenter<AttentionView>() {
    /**
     * Holds only the most recently built list request, because each fetch overwrites it, so
     * refresh can cancel only that one.
     */
    private var request: Request? = null
    /**
     * The next page to ask for, starting at 1. It goes to the server as a string.
     */
    private var page = 1
    private val pageSize = 20

    /**
     * Sends the current page without changing it, so two calls made before an answer arrives both
     * ask for the same page.
     */
    fun loadNextPage(userAuth: String, keyword: String = "") {
        fetchWeMediaPage(userAuth, keyword)
    }

    fun followWeMedia(userAuth: String, userId: Int, isFollow: Boolean, position: Int) {
        val params = HashMap<String, String>().apply {
            put("userAuth", userAuth)
            put("userId", userId.toString())
            put("exec", if (isFollow) "create" else "cancel")
            put("type", "weMedia")
        }

        Lemon.post().url(ApiConfig.memberFollow)
                .params(params)
                .build()
                .execute(object : OnRequestObjectListener<CommentEditInfo> {
                    // The answer body is not read. The row at position is set to the requested
                    // state only once the server accepts the request.
                    override fun onSuccess(result: CommentEditInfo) {
                        view?.updateFollowState(position, isFollow)
                    }

                    override fun onError(errorCode: Int, message: String?) {
                        view?.showFollowError()
                    }
                })
    }

    fun refresh(userAuth: String, keyword: String = "") {
        // Resetting before fetching makes the next request ask for the first page again; the page
        // still in flight is dropped, so its answer neither shows nor moves the page on.
        request?.cancel()
        page = 1
        fetchWeMediaPage(userAuth, keyword)
    }

    private fun fetchWeMediaPage(userAuth: String, keyword: String) {

        val parame = HashMap<String, Any>()
        parame["keyword"] = keyword
        parame["userAuth"] = userAuth
        parame["page"] = page.toString()
        parame["pagesize"] = pageSize.toString()
        Lemon.post()
                .url(ApiConfig.weMediaLists)
                .params(parame)
                .build().also { request = it }
                .execute(object : OnRequestObjectListener<WeMediaLists> {
                    override fun onSuccess(info: WeMediaLists) {
                        view?.let { view ->
                            view.showHotAndCommendList(info.hot, info.commend, info.isNextPage)
                            // This is skipped when no view is attached, so a detached view leaves
                            // the page unchanged and the next fetch asks for the same page again.
                            page++
                        }
                    }
                    override fun onError(errorCode: Int, message: String) {
                        view?.showError(errorCode, message)
                    }
                })
    }


}
