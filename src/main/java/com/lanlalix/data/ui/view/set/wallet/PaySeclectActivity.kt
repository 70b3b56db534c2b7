/*
 * Lets the member pay an amount passed in the launching intent, using either Alipay or WeChat Pay.
 * A tap asks the presenter to create an order for the chosen source. showPayInfo then either runs
 * the Alipay PayTask on a worker thread, whose result returns through the handler, or sends a
 * WeChat PayReq. WeChat success instead arrives as a "wechatPaySuccess" broadcast, caught by the
 * receiver that initData registers and onDestroy releases. Both success paths end in onPaySuccess,
 * which credits the stored balance, posts and saves the member, and closes the screen.
 */
package com.lanlalix.data.ui.view.set.wallet

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.news.OrderInfo
import com.lanlalix.data.entity.set.AliPayResult
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.isShowing
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.extension.show
import com.lanlalix.data.ui.bridge.set.PaySeclectView
import com.lanlalix.data.ui.presenter.set.PaySeclectPresenter
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_pay_seclect.*
import yst.vodjk.library.utils.DataStoreUtil
import org.greenrobot.eventbus.EventBus

class PaySeclectActivity : BaseViewStateActivity<PaySeclectView, PaySeclectPresenter>(), PaySeclectView {

    companion object {
        /**
         * Intent extra key for the amount string, such as "￥12.50". That string is both displayed
         * and, with the "￥" stripped, added to the balance.
         */
        var payMoneyKey = "pay_type"
        fun getPayMoney(): String {
            return payMoneyKey
        }

        /**
         * Intent extra key for the eid that is sent to fetchOrder.
         */
        var payEidKey = "pay_eid"
        fun getPayEid(): String {
            return payEidKey
        }
    }

    private var successReceiver: PaySuccessListener? = null
    private var memberInfo: MemberInfo? = null
    /**
     * Default used when the intent carries no amount. It must stay "￥" followed by a number,
     * because onPaySuccess parses it.
     */
    private var money = "￥0.00"
    private var eid = "0"
    private lateinit var wxApi: IWXAPI
    /**
     * Message what value that links the Alipay worker's message to the handler.
     */
    private val payHandlerWhat = 1

    override fun getLayoutId(): Int = R.layout.activity_pay_seclect

    override fun initData() {
        memberInfo = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey) as? MemberInfo
        // wxApi is created and registered here, before any tap can reach sendWeixinPayRequest,
        // which uses the lateinit field.
        wxApi = WXAPIFactory.createWXAPI(this, RYConfig.Pay_WX_APP_ID, false)
        wxApi.registerApp(RYConfig.Pay_WX_APP_ID)
        registerPayReceiver()
        val bundle = intent.extras
        if (bundle != null) {
            money = bundle.getString(getPayMoney(), money)
            eid = bundle.getString(getPayEid(), eid)
        }
    }

    override fun initViews() {
        tv_zfb_moneynum.text = money
        tv_weix_moneynum.text = money
        rl_zhifubao.setOnClickListener { requestPay(RYConfig.paySourceAlipay) }
        rl_wx.setOnClickListener { requestPay(RYConfig.paySourceWeChat) }
    }

    override fun createPresenter() = PaySeclectPresenter(this)

    private fun requestPay(paySource: String) {
        // Without a stored member, no order is requested.
        if (memberInfo == null) {
            showToast("用户信息有误,请重新登录")
        } else {
            // The visible loading view also serves as an in-flight guard, so taps are ignored
            // until showPayInfo, onPayFinished or showError hides it.
            if (!pay_loading.isShowing()) {
                pay_loading.show()
                presenter.fetchOrder(eid, memberInfo?.userAuth ?: "", paySource)
            }
        }
    }

    // handles the result status returned by the Alipay SDK
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == payHandlerWhat) {
                // payV2 returns a map, which AliPayResult wraps to expose the status.
                val payResult = AliPayResult(msg.obj as Map<String, String>)
                when (payResult.resultStatus) {
                    "9000" -> {
                        // Only status "9000" credits the balance and finishes. Every other listed
                        // status only shows a message, and any unlisted status shows the same
                        // message as "4000".
                        onPaySuccess()
                    }
                    "8000" -> {
                        showToast("正在处理中")
                    }
                    "4000" -> {
                        showToast("支付失败")
                    }
                    "6001" -> {
                        showToast("取消支付")
                    }
                    "6002" -> {
                        showToast("网络链接出错")
                    }
                    "5000" -> {
                        showToast("重复请求")
                    }
                    else -> {
                        showToast("支付失败")
                    }
                }
            }
        }
    }

    private fun startAliPay(orderInfo: String) {
        // payV2 blocks, so it runs off the main thread. The result is posted back so that the
        // toasts and finish run on the thread the handler was created on.
        Thread(Runnable {
            val alipay = PayTask(this@PaySeclectActivity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = payHandlerWhat
            msg.obj = result
            handler.sendMessage(msg)
        }).start()
    }

    override fun onPayFinished() {
        pay_loading.hide()
        showToast("创建订单失败,请重试!")
    }

    override fun showError(msg: String) {
        pay_loading.hide()
        showToast("支付失败!")
    }

    override fun showPayInfo(info: OrderInfo, paySource: String) {
        pay_loading.hide()
        if (paySource == RYConfig.paySourceAlipay) {
            // For Alipay, the order's msg carries the order string; null becomes an empty string.
            startAliPay(info.msg ?: "")
        } else {
            // Any source other than Alipay is treated as WeChat.
            sendWeixinPayRequest(info)
        }
    }

    private fun sendWeixinPayRequest(order: OrderInfo) {
        if (wxApi.isWXAppInstalled()) {
            val payReq = PayReq()
            payReq.appId = order.appid
            payReq.partnerId = order.partnerid
            payReq.prepayId = order.prepayid
            // Only the package value is fixed; every other field is copied from the server's
            // OrderInfo.
            payReq.packageValue = "Sign=WXPay"
            payReq.nonceStr = order.noncestr
            payReq.timeStamp = order.timestamp
            payReq.sign = order.sign
            // No result is read here; success comes back later through the broadcast.
            wxApi.sendReq(payReq)
        } else {
            // The loading view is already hidden, so the member can choose the other method.
            showToast("您还没有安装微信")
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the receiver that initData registered, so it does not outlive the activity.
        successReceiver?.let { unregisterReceiver(it) }
    }

    private fun registerPayReceiver() {
        successReceiver = PaySuccessListener()
        val filter = IntentFilter().apply { addAction("wechatPaySuccess") }
        // From Android 13 the export flag is accepted, and RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(successReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(successReceiver, filter)
        }
    }

    inner class PaySuccessListener : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "wechatPaySuccess" -> {
                    onPaySuccess()
                }
            }
        }
    }

    private fun onPaySuccess() {
        memberInfo?.let {
            val balance = it.money.toFloat()
            // Worked example: a balance of "10.0" and an amount of "￥5.00" give 10.0f + 5.0f,
            // stored as "15.0".
            it.money = "${balance + money.removePrefix("￥").toFloat()}"
        }
        // The updated member is posted and persisted, so other screens and later launches see the
        // new balance.
        EventBus.getDefault().post(memberInfo)
        DataStoreUtil.getInstance(this).putObject(RYConfig.memberInfoKey, memberInfo)
        showToast("支付成功!")
        finish()
    }
}
