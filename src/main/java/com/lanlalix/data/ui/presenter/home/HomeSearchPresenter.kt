/*
 * Posts paged keyword searches and passes the items and the server's isMore flag to
 * SearchContentView. search continues from the stored page, and searchFromFirstPage restarts at 1.
 * Each successful response advances the page, but only while a view is attached.
 */
package com.lanlalix.data.ui.presenter.home

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.FlowDataEntity
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestFlowListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.home.data.NewItemEntity
import com.lanlalix.data.ui.bridge.home.SearchContentView
import java.util.HashMap

class HomeSearchPresenter : MvpBasePresenter<SearchContentView>() {

    private var page = 1
    private val pageSize = 10

    fun search(keyword: String) {
        requestSearch(keyword)
    }

    fun searchFromFirstPage(keyword: String) {
        page = 1
        requestSearch(keyword)
    }

    private fun requestSearch(keyword: String) {
        // 空关键字不搜索
        if (keyword.isEmpty()) {
            // An empty keyword sends no request and only moves focus back to the search box, so
            // the page counter is left unchanged.
            view?.focusSearchBox()
            return
        }

        val parame = HashMap<String, Any>()
        parame["keyword"] = keyword
        // Page and size are sent as strings, e.g. after one success the next call sends page "2"
        // and pagesize "10".
        parame["page"] = page.toString()
        parame["pagesize"] = pageSize.toString()

        Lemon.post().url(ApiConfig.searchContent)
                .params(parame)
                .build()
                .execute(object : OnRequestFlowListener<NewItemEntity> {
                    override fun onError(errorCode: Int, message: String) {
                        view?.run {
                            showError(message, errorCode)
                        }
                    }

                    override fun onSuccess(flow: FlowDataEntity<NewItemEntity>) {

                        view?.run {
                            showSearchResults(flow.items, flow.isMore)
                            page++
                        }
                    }

                })

    }

}
