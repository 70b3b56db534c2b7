/*
 * Loads a picture news detail and records a view statistic for it. A successful detail load starts
 * the statistics POST with the item's contentid before calling showObject, and the statistic
 * arrives later through showStatistics. ensureRecorded sends a GET with a key to a per-content URL
 * and records the statistic only if that GET succeeds, so it chains two requests. Errors from both
 * statistics calls are ignored and never reach the view.
 */
package com.lanlalix.data.ui.presenter.home.detail

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestNullListener
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.home.StatisticsInfo
import com.lanlalix.data.entity.home.data.DetailNewInfo
import com.lanlalix.data.ui.bridge.ResultObjectView
import java.util.HashMap

class DetailPicPresenter : MvpBasePresenter<ResultObjectView<DetailNewInfo>>() {



    fun loadDetail(key: String) {
        Lemon.get().url(ApiConfig.contentPath + buildDetailUrl(key))
                .setUseDataHost(true)
                .build()
                .execute(object : OnRequestObjectListener<DetailNewInfo> {

                    override fun onSuccess(info: DetailNewInfo?) {
                        view?.run {
                            info?.apply {
                                // The statistic is keyed by the contentid from the response, not
                                // by the key used to build the URL.
                                recordStatistics(this.contentid)
                                showObject(this)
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
     * <p>
     *     统计新闻详情点击事件
     * </p>
     * @param key 新闻id(contentid)
     */
    fun recordStatistics(key: String) {
        val parame = HashMap<String, Any>()
        parame["contentId"] = key
        Lemon.post().url(ApiConfig.contentStatistics)
                .params(parame)
                .build()
                .execute(object : OnRequestObjectListener<StatisticsInfo> {
                    override fun onSuccess(statistics: StatisticsInfo) {
                        view?.run {
                            // Reached only while a view is still attached; otherwise the statistic
                            // is discarded.
                            showStatistics(statistics)
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                    }
                })
    }

    /**
     * 确保点击事件的统计
     * @param contentid 新闻id
     * @param key 访问key
     */
    fun ensureRecorded(contentid: String, key: String) {
        val parame = HashMap<String, Any>()
        parame["key"] = key
        Lemon.get().url(ApiConfig.statSupportPrefix + contentid)
                .params(parame)
                .showProgress(false)
                .build()
                .execute(object : OnRequestNullListener {
                    override fun onSuccess() {
                        // On success the contentid, not the key, goes to recordStatistics, so an
                        // attached view also receives showStatistics.
                        recordStatistics(contentid)
                    }

                    override fun onError(errorCode: Int, message: String) {
                    }
                })
    }

    private fun buildDetailUrl(catid: String): String {
        return ApiConfig.separator + catid + ApiConfig.jsonSuffix
    }
}
