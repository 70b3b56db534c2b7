/*
 * Detail and purchase screen for one magazine handed over as a Serializable extra by the list
 * fragment. initData reads that magazine and the cached member info, and initViews must come after
 * it because it reads the lateinit magazine. Whether a member is cached picks the first request: a
 * plain item load, or a subscription check sent with the member's userAuth. Purchase goes from the
 * click handler to a bottom dialog, then to buyNow as the BuyNowListener. From there it either
 * opens a wallet screen or creates an order, whose result updates and re-saves the member info.
 */
package com.lanlalix.data.ui.view.news

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseDataBindingActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.databinding.SubDetailData
import com.lanlalix.data.entity.home.data.DetailNewInfo
import com.lanlalix.data.entity.news.CheckRssInfo
import com.lanlalix.data.entity.news.OrderInfo
import com.lanlalix.data.entity.set.MagazineItem
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.isLogin
import com.lanlalix.data.extension.show
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.helper.BuyNowListener
import com.lanlalix.data.helper.Clicker
import com.lanlalix.data.ui.bridge.news.MagazineDetailView
import com.lanlalix.data.ui.presenter.news.MaganizeDetailPresenter
import com.lanlalix.data.ui.view.set.wallet.PaySeclectActivity
import com.lanlalix.data.ui.view.set.wallet.YuEActivity
import com.lanlalix.data.utils.BottomDialogUtil
import com.lanlalix.data.weight.MultiStateView
import kotlinx.android.synthetic.main.activity_magazine_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import yst.vodjk.library.utils.DataStoreUtil

class MagazineDetailActivity : BaseDataBindingActivity(), BuyNowListener, Clicker, MagazineDetailView{
    companion object {
        val infoKey = "info"
    }

    /**
     * Null when no member is cached. It is replaced by any MemberInfo posted on EventBus and
     * updated after a successful order.
     */
    private var memberInfo: MemberInfo? = null
    private lateinit var magazine: MagazineItem
    private var rssInfo: CheckRssInfo? = null

    override fun createPresenter(): MaganizeDetailPresenter = MaganizeDetailPresenter()

    override fun getLayoutId(): Int = R.layout.activity_magazine_detail

    override fun initData() {
        // Registered here and unregistered in onDestroy, so updateInfo only receives events while
        // this screen exists.
        EventBus.getDefault().register(this)
        memberInfo = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey) as? MemberInfo
        intent.extras?.apply {
            // A missing extras bundle skips this block and leaves magazine uninitialized, so the
            // first access in initViews throws.
            magazine = getSerializable(MagazineDetailActivity.infoKey) as MagazineItem
            (presenter as MaganizeDetailPresenter).setKey(magazine.key)
        }
    }

    override fun initViews() {
        (binding as SubDetailData).apply {
            presenter = this@MagazineDetailActivity
            item = magazine
        }
        magazine_thumb.setImageURI(magazine.image)
        // Without member info there is no userAuth to send, so only the item is loaded. Otherwise
        // the subscription check is made with the member's token.
        if (memberInfo == null) {
            (presenter as MaganizeDetailPresenter).loadMagazineItem(magazine.eid)
        } else {
            (presenter as MaganizeDetailPresenter).checkSubscription(magazine.eid, userAuth = memberInfo?.userAuth ?: "")
        }
        msv_detail_magazine.setRetryOnClick(object : MultiStateView.OnRetryClick {
            override fun onRetry() {
                // Reads memberInfo at tap time, so a MemberInfo posted through updateInfo after
                // startup changes which request a retry sends.
                if (memberInfo == null) {
                    (presenter as MaganizeDetailPresenter).loadMagazineItem(magazine.eid)
                } else {
                    (presenter as MaganizeDetailPresenter).checkSubscription(magazine.eid, userAuth = memberInfo?.userAuth ?: "")
                }
            }
        })
        titleBar.setTitleText(magazine.title, true)
    }

    override fun onClick(v: View?) {
        when {
            // An empty price shows an error toast instead of the dialog. A non-empty price with no
            // login does nothing.
            magazine.price.isNotEmpty() -> {
                if (isLogin()) {
                    // The last argument is true only when isExchange is exactly "1". This activity
                    // is passed as the listener, so the dialog's choice arrives in buyNow.
                    BottomDialogUtil.createBottomBuyDialog(this, magazine, memberInfo!!, this, magazine.isExchange == "1")
                }
            }
            else -> {
                showToast("订单价格有误,请重试!")
            }
        }
    }

    override fun showMagazine(info: MagazineItem) {
        // Copies the fields into the existing object instead of replacing it, so the instance held
        // by the binding and read by onClick and buyNow stays the same.
        magazine.run {
            gold = info.gold
            price = info.price
            isExchange = info.isExchange
        }
    }

    override fun showMagazineError() {

    }

    override fun showRssCheck(check: CheckRssInfo) {
        rssInfo = check
        related_container.setRssData(check.isRss, check.data)
        // Once subscribed, the subscribe button is hidden. Otherwise it keeps showing with its
        // label set here.
        if (check.isRss) {
            sub_magazine.hide()
        } else {
            sub_magazine.text = "订阅"
        }
    }

    override fun showRssCheckError() {

    }

    override fun showDetail(t: DetailNewInfo) {
        msv_detail_magazine.setViewState(MultiStateView.STATE_CONTENT)
        // Categories are bound only when the response has them. The content state is shown either
        // way.
        t.categorys?.let {
            related_container.bindCategories(it)
        }
    }

    override fun showError(msg: String, state: Int) {
        msv_detail_magazine.setErrorState(state, msg)
    }

    override fun buyNow(paySource: String, eid: String, isChongZhi: Boolean) {
        // A top-up opens a wallet screen: paySourceMoney opens YuEActivity with no extras, any
        // other source opens PaySeclectActivity with price and eid. Otherwise an order is created
        // directly behind the progress bar.
        if (isChongZhi) {
            when (paySource) {
                RYConfig.paySourceMoney -> {
                    Intent(this, YuEActivity::class.java)
                            .run {
                                startActivity(this)
                            }
                }
                else -> {
                    val bundle = Bundle()
                    bundle.putString(PaySeclectActivity.payMoneyKey, magazine.price)
                    bundle.putString(PaySeclectActivity.payEidKey, magazine.eid)
                    Intent(this@MagazineDetailActivity, PaySeclectActivity::class.java).apply {
                        putExtras(bundle)
                    }.run {
                        startActivity(this)
                    }
                }
            }
        } else {
            // The progress bar is hidden again by showOrder, showOrderError or showMessage,
            // whichever the presenter calls.
            pgbar_login.show()
            (presenter as MaganizeDetailPresenter).createOrder(magazine.eid, userAuth = memberInfo?.userAuth ?: "", paySource = paySource)
        }
    }

    override fun showOrderError() {
        pgbar_login.hide()
        showToast("创建订单失败,请重试!")
    }

    override fun showOrder(t: OrderInfo) {
        pgbar_login.hide()
        showToast("订阅成功!")
        // The purchase is complete, so the subscribe button is hidden just as showRssCheck does
        // for an existing subscription.
        sub_magazine.hide()
        memberInfo?.let {
            it.money = t.data.money
            // The order reply carries gold as text, and it is converted here to the Int field
            // MemberInfo uses.
            it.gold = t.data.gold.toInt()
        }
        // Saved back under the key initData reads, so the updated balances are what the next
        // screen loads.
        DataStoreUtil.getInstance(this).putObject(RYConfig.memberInfoKey, memberInfo)

    }

    override fun showMessage(msg: String) {
        pgbar_login.hide()
        showToast(msg)
    }

    @Subscribe
    fun updateInfo(info: MemberInfo) {
        // Receives every MemberInfo posted on the default bus while registered, replacing the
        // cached copy used for userAuth and the buy dialog.
        memberInfo = info
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
