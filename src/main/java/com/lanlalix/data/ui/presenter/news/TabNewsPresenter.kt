/*
 * Pages through a magazine channel's flow of items for an attached view, building each page's URL
 * from the channel id and the page counter. refresh resets the counter to 1, and loadNextPage uses
 * the counter as it stands. Both go through fetchNews, which advances the counter after an answer
 * arrives. loadChannel fetches the channel's unpaged item list and leaves the counter alone.
 */
package com.lanlalix.data.ui.presenter.news

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.FlowDataEntity
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestFlowListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.set.MagazineItem
import com.lanlalix.data.ui.bridge.news.TabNewsView

class TabNewsPresenter : MvpBasePresenter<TabNewsView<in MagazineItem>>() {

    /**
     * The counter advances only inside the success callback and only while a view is attached.
     * refresh does not cancel a request that has already been sent.
     */
    private var page = 1
    private val pageSize = 10

    fun loadNextPage(channelid: String) {
        fetchNews(channelid)
    }

    fun refresh(channelid: String) {
        page = 1
        fetchNews(channelid)
    }

    private fun fetchNews(catid: String) {
        Lemon.get().url(ApiConfig.magazinePath + buildNewsUrl(catid, page))
                .setUseDataHost(true)
                .build()
                .execute(object : OnRequestFlowListener<MagazineItem> {
                    override fun onSuccess(flow: FlowDataEntity<MagazineItem>?) {
                        view?.let {
                            var isMore = true
                            if (flow != null) {
                                // The page advances only when a flow arrives, so a null flow asks
                                // for the same page again.
                                page++
                                // a full page means more items may follow
                                if (flow.items != null) {
                                    // With pageSize 10, a page of 10 items gives isMore true and a
                                    // page of 7 gives false. Null items keep isMore true and are
                                    // passed on to the view as null.
                                    isMore = flow.items.size >= pageSize
                                }
                                it.showMoreItems(flow.items, isMore)
                            }
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        view?.let { it.showError(message, errorCode) }
                    }
                })
    }

    private fun buildNewsUrl(catid: String, page: Int): String {
        // Channel "5" and page 2 give "5" + separator + "2" + jsonSuffix, which fetchNews appends
        // to magazinePath.
        return catid + ApiConfig.separator + page.toString() + ApiConfig.jsonSuffix

    }

    fun loadChannel(catid: String) {
        // Uses the same path as a page but without the separator and page number. Its failures go
        // to showActionError, not showError.
        Lemon.get().url(ApiConfig.magazinePath + catid + ApiConfig.jsonSuffix)
                .setUseDataHost(true)
                .build()
                .execute(object : OnRequestFlowListener<MagazineItem> {
                    override fun onSuccess(flow: FlowDataEntity<MagazineItem>?) {
                        view?.let {
                            if (flow != null) {
                                it.showItems(flow.items)
                            }
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        view?.let { it.showActionError(message, errorCode) }
                    }
                })
    }
}
