/*
 * Runs a two-step payment setup. fetchOrder asks the server to build an order for eid, then passes
 * the returned sn to loadPayInfo. loadPayInfo fetches the payment details for the chosen paySource
 * and shows them. loadPayInfo can also be called directly when an sn is already known.
 */
package com.lanlalix.data.ui.presenter.set

import android.content.Context

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.news.OrderInfo
import com.lanlalix.data.ui.bridge.set.PaySeclectView

/**
 * 支付界面
 */
class PaySeclectPresenter(private val context: Context) : MvpBasePresenter<PaySeclectView>() {


    fun fetchOrder(eid: String, userAuth: String, paySource: String) {
        val parame: HashMap<String, Any> = HashMap()
        parame.put("eid", eid)
        parame.put("userAuth", userAuth)
        // typeId is fixed to "2" for every order built here.
        parame.put("typeId", "2")
        Lemon.post().url(ApiConfig.payBuildOrder).params(parame)
                .build().execute(object : OnRequestObjectListener<OrderInfo> {

            override fun onSuccess(t: OrderInfo) {
                // Chains straight into the second request, so paySource reaches the view only
                // through loadPayInfo.
                loadPayInfo(t.sn, userAuth, paySource)
            }

            override fun onError(errorCode: Int, message: String) {
                // A failed order build only ends the pay flow on the view; the error message is
                // not shown.
                view?.onPayFinished()
            }
        })
    }


    fun loadPayInfo(sn: String, userAuth: String, paySource: String) {
        val parame: HashMap<String, Any> = HashMap()
        parame.put("sn", sn)
        parame.put("userAuth", userAuth)
        parame.put("paySource", paySource)
        Lemon.post().url(ApiConfig.payDetail).params(parame)
                .build().execute(object : OnRequestObjectListener<OrderInfo> {

            override fun onSuccess(t: OrderInfo?) {
                view?.let { payView ->
                    t?.let {
                        payView.showPayInfo(it, paySource)
                    }
                }
            }

            override fun onError(errorCode: Int, message: String) {
                view?.showError(message)
            }
        })
    }
}
