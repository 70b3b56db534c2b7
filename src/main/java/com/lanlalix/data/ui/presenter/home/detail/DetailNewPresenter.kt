/*
 * Fetches a single news detail as JSON from the data host and passes it to ResultObjectView. A
 * null body leads to no view call at all. The Activity given to the constructor is kept for the
 * presenter's whole lifetime.
 */
package com.lanlalix.data.ui.presenter.home.detail

import android.app.Activity
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.home.data.DetailNewInfo
import com.lanlalix.data.ui.bridge.ResultObjectView

class DetailNewPresenter : MvpBasePresenter<ResultObjectView<DetailNewInfo>> {

    private val context: Activity
    private val voiceEngine = "cloud"
    private val voiceName = "xiaoyan"

    constructor(context: Activity) : super() {
        this.context = context
    }

    fun loadDetail(key: String) {
        // The URL is contentPath followed by separator, key and JSON suffix, e.g. key "123" gives
        // contentPath + separator + "123" + jsonSuffix.
        Lemon.get().url(ApiConfig.contentPath + buildDetailUrl(key))
                .setUseDataHost(true)
                .build()
                .execute(object : OnRequestObjectListener<DetailNewInfo> {

                    // Runs only while a view is attached; a response that arrives after detach is
                    // dropped.
                    override fun onSuccess(info: DetailNewInfo?) {
                        view?.run {
                            info?.apply {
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

    private fun buildDetailUrl(catid: String): String {
        return ApiConfig.separator + catid + ApiConfig.jsonSuffix
    }
}
