/*
 * Drives a magazine detail screen through chained requests. checkSubscription always calls
 * loadMagazineItem, whether it succeeds or fails, and loadMagazineItem always calls loadDetail in
 * the same way, so one call makes three requests in sequence. Each stage starts the next request
 * before it passes its own result to the view. createOrder builds an order and, on success, passes
 * its sn to loadOrder to fetch the payment details. loadDetail reads the key set by setKey, so
 * setKey must run before the chain reaches it.
 */
package com.lanlalix.data.ui.presenter.news

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.home.data.DetailNewInfo
import com.lanlalix.data.entity.news.CheckRssInfo
import com.lanlalix.data.entity.news.OrderInfo
import com.lanlalix.data.entity.set.MagazineItem
import com.lanlalix.data.ui.bridge.news.MagazineDetailView

class MaganizeDetailPresenter : MvpBasePresenter<MagazineDetailView>() {
    /**
     * Reading this before setKey has run throws UninitializedPropertyAccessException, and
     * loadDetail is where that read happens.
     */
    private lateinit var key: String

    fun setKey(keyInfo: String) {
        this.key = keyInfo
    }

    fun loadDetail() {
        // Sends a GET to the data host. With key "abc", buildDetailUrl joins separator, "abc" and
        // jsonSuffix, and that result is appended to contentPath.
        Lemon.get().url(ApiConfig.contentPath + buildDetailUrl(key))
                .setUseDataHost(true)
                .build()
                .execute(object : OnRequestObjectListener<DetailNewInfo> {
                    override fun onSuccess(info: DetailNewInfo?) {
                        view?.let {
                            // A null body is dropped without notice, so neither showDetail nor
                            // showError is called.
                            if (info != null)
                                it.showDetail(info)
                        }
                    }
                    override fun onError(errorCode: Int, message: String) {
                        view?.let { it.showError(message, errorCode) }
                    }
                })
    }

    fun loadMagazineItem(eid: String) {
        val parame = HashMap<String, Any>()
        parame["eid"] = eid
        Lemon.post().url(ApiConfig.magazineEditionDetail)
                .params(parame)
                .build()
                .execute(object : OnRequestObjectListener<MagazineItem> {
                    override fun onSuccess(t: MagazineItem?) {
                        // The detail request goes out even when no view is attached or the body is
                        // null.
                        loadDetail()
                        view?.let {
                            if (t != null)
                                it.showMagazine(t)
                        }
                    }
                    override fun onError(errorCode: Int, message: String) {
                        // A failed edition lookup still loads the detail.
                        loadDetail()
                        view?.let { it.showMagazineError() }
                    }

                })
    }

    fun checkSubscription(eid: String, userAuth: String) {
        val parame = HashMap<String, Any>()
        parame["eid"] = eid
        parame["userAuth"] = userAuth
        Lemon.post().url(ApiConfig.magazineCheckRss)
                .params(parame)
                .build()
                .execute(object : OnRequestObjectListener<CheckRssInfo> {
                    override fun onSuccess(t: CheckRssInfo?) {
                        // The next stage starts before this result is shown, and it starts on both
                        // success and error.
                        loadMagazineItem(eid)
                        view?.let {
                            if (t != null)
                                it.showRssCheck(t)
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        loadMagazineItem(eid)
                        view?.let { it.showRssCheckError() }
                    }

                })

    }

    fun createOrder(eid: String, userAuth: String, paySource: String) {
        val parame = HashMap<String, Any>()
        parame["eid"] = eid
        parame["userAuth"] = userAuth
        // This presenter always sends typeId as "1".
        parame["typeId"] = "1"
        Lemon.post().url(ApiConfig.payBuildOrder)
                .params(parame)
                .build()
                .execute(object : OnRequestObjectListener<OrderInfo> {
                    override fun onSuccess(t: OrderInfo) {
                        // loadOrder is reached only while a view is attached. If the view detached
                        // in the meantime, the details of the created order are never fetched.
                        view?.let {
                            loadOrder(t.sn, userAuth, paySource)
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        view?.let { it.showOrderError() }
                    }
                })
    }

    fun loadOrder(sn: String, userAuth: String, paySource: String) {
        val parame = HashMap<String, Any>()
        parame["sn"] = sn
        parame["userAuth"] = userAuth
        parame["paySource"] = paySource
        Lemon.post().url(ApiConfig.payDetail)
                .params(parame)
                .build()
                .execute(object : OnRequestObjectListener<OrderInfo> {
                    override fun onSuccess(t: OrderInfo?) {
                        view?.let {
                            if (t != null)
                                it.showOrder(t)
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        // Unlike the other failures in this presenter, the server's message text
                        // is passed straight to the view.
                        view?.let { it.showMessage(message) }
                    }
                })
    }

    /**
     * The parameter receives key from loadDetail. Only separator and jsonSuffix wrap it, and there
     * is no page part.
     */
    private fun buildDetailUrl(catid: String): String {
        return ApiConfig.separator + catid + ApiConfig.jsonSuffix
    }
}
