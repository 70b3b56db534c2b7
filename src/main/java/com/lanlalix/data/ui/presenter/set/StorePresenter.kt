/*
 * Pages through the gold shop magazine list for a ResultFlowsView. refresh resets to page 1, and
 * loadMore continues from the stored page. Both share fetchMagazines, which sends only page and
 * pagesize, with no user token.
 */
package com.lanlalix.data.ui.presenter.set

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.FlowDataEntity
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestFlowListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.set.MagazineItem
import com.lanlalix.data.ui.bridge.ResultFlowsView

/**
 * 乐币商店
 */
class StorePresenter : MvpBasePresenter<ResultFlowsView<MagazineItem>>() {

    /**
     * Next page to request. It moves forward only after items reach an attached view, so a failed
     * load retries the same page.
     */
    private var page: Int = 1

    private val pageSize: Int = 20


    public fun loadMore() {
        fetchMagazines()
    }

    public fun refresh() {
        page = 1
        fetchMagazines()
    }

    private fun fetchMagazines() {
        val parame: HashMap<String, Any> = HashMap()
        parame.put("page", page.toString())
        parame.put("pagesize", pageSize.toString())
        Lemon.post().url(ApiConfig.magazineGoldShop).params(parame)
                .build().execute(object : OnRequestFlowListener<MagazineItem> {

            override fun onError(errorCode: Int, message: String) {
                // Both the message and the error code reach the view.
                view?.showError(message, errorCode)
            }

            override fun onSuccess(flow: FlowDataEntity<MagazineItem>) {

                view?.let {
                    it.showItems(flow.items, flow.isMore)
                    // Incrementing after showItems keeps the page in step with what the list
                    // actually displays.
                    page += 1
                }

            }

        })
    }

}
