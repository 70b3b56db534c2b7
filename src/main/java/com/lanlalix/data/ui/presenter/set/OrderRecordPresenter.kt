/*
 * Pages through the user's order records and deletes single orders, passing server results to the
 * attached OrderRecordView. Both refresh and loadNextPage go through fetchOrders, which sends the
 * current page number. A successful response advances the page only while a view is attached, so
 * refresh must be called to start over from page 1. deleteOrder is independent of paging and hands
 * the row position back so the view can remove that item.
 */
package com.lanlalix.data.ui.presenter.set

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.FlowDataEntity
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestFlowListener
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.home.CommentEditInfo
import com.lanlalix.data.entity.set.OrderRecordItem
import com.lanlalix.data.ui.bridge.set.OrderRecordView

/**
 * 申请记录
 */
class OrderRecordPresenter : MvpBasePresenter<OrderRecordView<OrderRecordItem>>() {

    /**
     * 1-based page requested by the next fetch. refresh resets it, and each successful fetch that
     * reaches a view increments it.
     */
    private var page: Int = 1

    private val pageSize: Int = 20


    public fun loadNextPage(userAuth: String, type: String) {
        fetchOrders(userAuth, type)
    }

    public fun refresh(userAuth: String, type: String) {
        page = 1
        fetchOrders(userAuth, type)
    }

    private fun fetchOrders(userAuth: String, type: String) {
        val parame: HashMap<String, Any> = HashMap()
        parame.put("userAuth", userAuth)
        parame.put("page", page.toString())
        parame.put("pagesize", pageSize.toString())
        // Paging values and typeId are sent as strings. For example, page 3 is sent as "3" with a
        // pagesize of "20".
        parame.put("typeId", type)

        Lemon.post().url(ApiConfig.orderLists).params(parame)
                .build().execute(object : OnRequestFlowListener<OrderRecordItem> {
            override fun onError(errorCode: Int, message: String) {
                view?.showErrorWithCode(message, errorCode)
            }

            override fun onSuccess(flow: FlowDataEntity<OrderRecordItem>) {
                view?.let {
                    it.showOrderList(flow.items, flow.isMore)
                    // The page advances only after the items are shown. A failed or detached
                    // response leaves it unchanged, so the next call asks for the same page again.
                    page += 1
                }

            }

        })
    }


    public fun deleteOrder(userAuth: String, orderId: String, position: Int) {
        val parame: HashMap<String, Any> = HashMap()
        parame.put("userAuth", userAuth)
        parame.put("orderId", orderId)

        Lemon.post().url(ApiConfig.orderDelete).params(parame)
                .build().execute(object : OnRequestObjectListener<CommentEditInfo> {

            override fun onError(errorCode: Int, message: String) {
                view?.showError(message)
            }

            override fun onSuccess(result: CommentEditInfo?) {
                // position is echoed back untouched. A null result still triggers the callback,
                // with an empty message.
                view?.onOrderDeleted(result?.msg ?: "", position)
            }
        })
    }

}
