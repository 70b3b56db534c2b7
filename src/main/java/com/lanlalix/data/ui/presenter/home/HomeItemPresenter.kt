/*
 * Fetches one page of a channel's news through a Lemon GET request against the data host, then
 * hands sliders, news and a has-more flag to the attached ResultHomeView. loadNews continues from
 * the stored page counter, while refreshNews resets it to 1 first. Each success advances the
 * counter, so repeated loadNews calls walk forward page by page. The last built Request is kept so
 * that cancelRequest can abort it.
 */
package com.lanlalix.data.ui.presenter.home

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.Request
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.home.data.CommentNewsInfo
import com.lanlalix.data.ui.bridge.home.ResultHomeView
import java.util.ArrayList

class HomeItemPresenter : MvpBasePresenter<ResultHomeView>() {

    private var request: Request? = null
    /**
     * Page used by the next request; starts at 1 and is shared by loadNews and refreshNews.
     */
    private var page = 1
    private val pageSize = 10

    fun loadNews(channelid: String) {
        requestNews(channelid)
    }

    fun refreshNews(channelid: String) {
        page = 1
        requestNews(channelid)
    }

    private fun requestNews(catid: String) {
        Lemon.get()
                .url(ApiConfig.categoryPrefix + buildNewsUrl(catid, page))
                .setUseDataHost(true)
                .build().also { request = it }
                .execute(object : OnRequestObjectListener<CommentNewsInfo> {

                    override fun onSuccess(flow: CommentNewsInfo?) {
                        view?.run {
                            page++
                            if (flow != null) {
                                var isMore = true
                                flow.news?.run {
                                    // A page shorter than pageSize is taken as the last one, e.g.
                                    // 7 news items give isMore false; if news is null, isMore
                                    // stays true.
                                    isMore = size >= pageSize
                                }
                                showHomeData(flow.sliders ?: ArrayList(), flow.news
                                        ?: ArrayList(), isMore)
                            }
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
     * Joins category id, separator, page number and JSON suffix, e.g. page 3 gives catid +
     * separator + "3" + jsonSuffix.
     */
    private fun buildNewsUrl(catid: String, page: Int): String {
        return StringBuilder()
                .append(catid)
                .append(ApiConfig.separator)
                .append(page.toString())
                .append(ApiConfig.jsonSuffix)
                .toString()
    }

    fun cancelRequest() {
        request?.run {
            cancel()
        }
    }
}
