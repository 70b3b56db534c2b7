/*
 * Pages magazine records from the magazineMyRss endpoint, either for the caller or for another
 * user named by id. It uses the same paging scheme as the other list presenters: refresh resets
 * page to 1, loadMore reuses the counter, and only a success delivered to an attached view
 * advances it. isExchange is passed through unchanged as a request filter.
 */
package com.lanlalix.data.ui.presenter.set

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.FlowDataEntity
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestFlowListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.set.MagazineItem
import com.lanlalix.data.ui.bridge.ResultFlowsView

class CoinRecordPresenter : MvpBasePresenter<ResultFlowsView<in MagazineItem>>() {

    private var page = 1
    private val pageSize = 20

    /**
     * userId defaults to empty, so a loadMore call without it asks for the caller's own records
     * even if refresh was called with another user's id.
     */
    fun loadMore(userAuth: String, isExchange: String, userId: String = "") {
        loadRecords(userAuth, isExchange, userId)
    }

    fun refresh(userAuth: String, isExchange: String, userId: String) {
        page = 1
        loadRecords(userAuth, isExchange, userId)
    }

    private fun loadRecords(userAuth: String, isExchange: String, userId: String) {
        val params = hashMapOf<String, String>()
        params["userAuth"] = userAuth
        // Records of another user are requested with that user's id
        if (userId.isNotEmpty()) {
            params["userId"] = userId
            params["type"] = "other"
        }
        // Two successful loads after a refresh leave page at 3.
        params["page"] = page.toString()
        params["pagesize"] = pageSize.toString()
        params["isExchange"] = isExchange
        Lemon.post().url(ApiConfig.magazineMyRss)
                .params(params)
                .build()
                .execute(object : OnRequestFlowListener<MagazineItem> {
                    override fun onSuccess(flow: FlowDataEntity<MagazineItem>) {
                        view?.let {
                            it.showItems(flow.items, flow.isMore)
                            // If the view has detached, page does not advance.
                            page++
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        view?.let {
                            // The error method takes the message first and the code second.
                            it.showError(message, errorCode)
                        }
                    }
                })
    }
}
