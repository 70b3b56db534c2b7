/*
 * Shows one news item's detail screen in a Tencent web view, with read-aloud speech, sharing,
 * magazine purchase and a bottom action bar. initData reads the NewItemEntity from the intent,
 * registers with EventBus and loads the cached member; initViews, which reads mInfo and so needs
 * initData to have run first, builds the web view and either loads the item's page or asks the
 * presenter for the detail. Presenter callbacks fill the shared fields detailInfo, share,
 * magazineItem and memberInfo that the click and link handlers later read. Links tapped in the
 * page go through handleUrl to speech, subscription, media pages, sharing or a fresh article.
 * onDestroy stops speech, destroys the web view and unregisters from EventBus.
 */
package com.lanlalix.data.ui.view.home.detail

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.mob.MobSDK
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.Share
import com.lanlalix.data.entity.home.StatisticsInfo
import com.lanlalix.data.entity.home.data.DetailNewInfo
import com.lanlalix.data.entity.home.data.NewItemEntity
import com.lanlalix.data.entity.news.OrderInfo
import com.lanlalix.data.entity.set.MagazineItem
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.isLogin
import com.lanlalix.data.extension.isShowing
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.extension.show
import com.lanlalix.data.helper.BuyNowListener
import com.lanlalix.data.helper.DetailBottomListener
import com.lanlalix.data.ui.bridge.home.DetailNewInfoView
import com.lanlalix.data.ui.presenter.home.detail.DetailOneNewPresenter
import com.lanlalix.data.ui.view.set.attention.AttentionDetailActivity
import com.lanlalix.data.ui.view.set.wallet.YuEActivity
import com.lanlalix.data.utils.BottomDialogUtil
import com.lanlalix.data.weight.MultiStateView
import com.lanlalix.data.weight.ShareContentView
import com.lanlalix.data.weight.TencentWebView
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import kotlinx.android.synthetic.main.activity_detail_news.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.ListUtils
import yst.vodjk.library.utils.ViewUtil

class DetailNewsActivity : BaseViewStateActivity<DetailNewInfoView<DetailNewInfo>, DetailOneNewPresenter>(), BuyNowListener, DetailBottomListener, DetailNewInfoView<DetailNewInfo>,
        MultiStateView.OnRetryClick {

    /**
     * Extras key under which callers pass the NewItemEntity; AttentionDetailActivity uses its own
     * key of the same name.
     */
    companion object {
        val contentIdKey = "content_id"
    }


    /**
     * Item this screen was opened for: its model decides how content loads and its key is what
     * loadDetail, onRetry and onLike send.
     */
    private lateinit var mInfo: NewItemEntity
    private var share: Share? = null
    /**
     * Last magazine returned by showMagazine; buyNow reads its eid and sends an empty string when
     * none has arrived.
     */
    private var magazineItem: MagazineItem? = null
    private var detailInfo: DetailNewInfo? = null
    /**
     * Cached member read in initData, replaced by updateInfo events and given new money and gold
     * by showOrder.
     */
    private var memberInfo: MemberInfo? = null
    /**
     * Lazy, so the share view is only built on the first share.
     */
    private val sharePopupWindow: ShareContentView by lazy { ShareContentView(this) }
    /**
     * Current page view; handleUrl replaces it when another article opens, so it always points at
     * the view inside sv_web_scroll.
     */
    private var webView: TencentWebView? = null


    override fun createPresenter(): DetailOneNewPresenter {
        return newPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_detail_news
    }

    override fun initData() {
        presenter.initSpeech()

        val bundle = intent.extras
        if (bundle != null) {
            // mInfo is lateinit and is set only when extras exist. initViews and onRetry read
            // it, so the caller must always pass a NewItemEntity under contentIdKey.
            mInfo = bundle.getSerializable(contentIdKey) as NewItemEntity
        }

        EventBus.getDefault().register(this)
        // Initialises the Mob share SDK with the app id and secret before any QQ or WeChat share
        // can run.
        MobSDK.init(this, RYConfig.appId, RYConfig.appSecret)
        val memberObj = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey)
        // The safe cast leaves memberInfo null when nothing, or something else, is stored under
        // the key.
        memberInfo = memberObj as? MemberInfo
    }

    /**
     * Builds a new web view, stores it in webView and routes every tapped link to handleUrl.
     */
    private fun createWebView(): TencentWebView {
        webView = TencentWebView(this)
        webView!!.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                this@DetailNewsActivity.handleUrl(webView, url)
                // Returning true keeps the view from loading the link itself; only handleUrl's
                // last branch loads it.
                return true
            }

            override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler, sslError: SslError?) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError)
                // Cancels the request on any SSL error, so that page does not load.
                sslErrorHandler.cancel()
            }
        }
        return webView!!
    }

    override fun initViews() {
        sv_web_scroll.addView(createWebView())
        msv_article_state_view.setRetryOnClick(this)
        view_detail_bottom.withActivity(this).withListener(this)
        iv_lisener_voice.setOnClickListener {
            startVoice()
        }
        iv_lisener_check.setOnClickListener {
            toggleVoice()
        }
        iv_lisener_close.setOnClickListener {
            // Closing only acts while the speech panel is visible: it clears isPlaying, stops
            // speech and hides the panel.
            if (linear_xunfei.isShowing()) {
                isPlaying = false
                presenter.stopSpeech()
                ViewUtil.hide(this, linear_xunfei)
            }
        }

        // Link and topic items open their web page directly; others load the article detail
        if (mInfo.model == RYConfig.link || mInfo.model == RYConfig.tp) {
            msv_article_state_view.setViewState(MultiStateView.STATE_CONTENT)
            webView?.loadUrl(mInfo.wapurl)
        } else {
            // The result comes back through showObject or showError.
            presenter.loadDetail(mInfo.key)
        }
    }

    fun newPresenter(): DetailOneNewPresenter {
        return DetailOneNewPresenter(this)
    }

    /**
     * Presenter callback for a loaded detail; it switches to content, stores the detail for speech
     * and likes, and gives the bottom bar its topic id.
     */
    override fun showObject(data: DetailNewInfo) {
        tv_lisener_title.text = data.title
        msv_article_state_view.setViewState(MultiStateView.STATE_CONTENT)
        detailInfo = data
        view_detail_bottom.setTopicId(data.topicid)
        // Missing wapurl and summary become empty strings. share is set only here, so until a
        // detail arrives, onShare and the share links do nothing.
        share = Share(data.wapurl ?: "", data.title, data.summary ?: "", data.thumb)
        // Renders the detail's content in the page instead of loading a URL.
        webView?.loadContent(data.content)
    }

    /**
     * Whether speech counts as playing; set by toggleVoice, startVoice, the listen link and the
     * close button, and mirrored by the play icon.
     */
    private var isPlaying = false
    private var isMaleVoice = true

    /**
     * Flips isPlaying and the icon (ic_tag_video when it becomes false, ic_tag_start when true),
     * then calls presenter.speak whichever way the flag went, if the detail has text; with no
     * detail nothing more happens.
     */
    private fun toggleVoice() {
        if (isPlaying) {
            iv_lisener_check.setImageResource(R.mipmap.ic_tag_video)
            isPlaying = false
        } else {
            iv_lisener_check.setImageResource(R.mipmap.ic_tag_start)
            isPlaying = true
        }
        if (detailInfo != null) {
            if (detailInfo!!.textContent.length > 0) {
                presenter.speak(detailInfo!!.textContent)
            } else {
                showToast("没有播放内容!")
            }
        }
    }

    /**
     * Only acts when a detail with text exists, and unlike toggleVoice shows no toast otherwise;
     * it always leaves isPlaying true and the start icon shown.
     */
    private fun startVoice() {
        if (detailInfo != null) {
            if (detailInfo!!.textContent.length > 0) {
                // toggleSpeech returns true for the female voice, and the label follows that result.
                isMaleVoice = !presenter.toggleSpeech(detailInfo!!.textContent)
                if (isMaleVoice) {
                    iv_lisener_voice.text = "男生"
                } else {
                    iv_lisener_voice.text = "女生"
                }
                isPlaying = true
                iv_lisener_check.setImageResource(R.mipmap.ic_tag_start)
            }
        }
    }

    /**
     * Shows the error state with its code; that view's retry calls onRetry.
     */
    override fun showError(error: String, code: Int) {
        msv_article_state_view.setErrorState(code, error)
    }

    /**
     * Reloads mInfo.key, the item the screen opened with, even after a link in the page has loaded
     * a different article.
     */
    override fun onRetry() {
        msv_article_state_view.setViewState(MultiStateView.STATE_LOADING)
        presenter.loadDetail(mInfo.key)
    }

    /**
     * Speech and the web view are released before unregistering, and super.onDestroy runs last.
     */
    override fun onDestroy() {
        presenter.stopSpeech()
        webView?.destroyWebView()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun showStatistics(statisticsInfo: StatisticsInfo) {
        view_detail_bottom.showStatistics(statisticsInfo)
    }

    override fun showMagazineError() {
        pgbar_login.hide()
        showToast("获取杂志信息失败,请稍后重试!")
    }

    /**
     * Opens the buy dialog only for a non-empty price and a logged-in user; when not logged in,
     * only the progress bar hides. isExchange of "1" becomes the dialog's true flag.
     */
    override fun showMagazine(magItem: MagazineItem) {
        pgbar_login.hide()
        magazineItem = magItem
        if (magItem.price.isNotEmpty()) {
            if (isLogin()) {
                BottomDialogUtil.createBottomBuyDialog(this,
                        magItem, memberInfo!!, this, magItem.isExchange == "1")
            }
        } else {
            showToast("订单价格有误,请重试!")
        }
    }

    /**
     * Called from the buy dialog: isChongZhi opens YuEActivity, otherwise an order is created with
     * empty strings for a missing eid or userAuth; the reply comes to showOrder, showOrderError or
     * showMessage.
     */
    override fun buyNow(paySource: String, eid: String, isChongZhi: Boolean) {
        if (isChongZhi) {
            val intent = Intent(this, YuEActivity::class.java)
            startActivity(intent)
        } else {
            pgbar_login.show()
            val magazineEid: String = magazineItem?.eid ?: ""
            var userAuth: String = memberInfo?.userAuth ?: ""
            presenter.createOrder(magazineEid, userAuth, paySource)
        }
    }

    override fun showOrderError() {
        pgbar_login.hide()
        showToast("创建订单失败,请重试!")
    }

    /**
     * Copies money and gold from the order reply into the cached member, then stores it under the
     * same key initData reads.
     */
    override fun showOrder(data: OrderInfo) {
        pgbar_login.hide()
        showToast("订阅成功!")
        if (memberInfo != null) {
            memberInfo!!.money = data.data.money
            memberInfo!!.gold = data.data.gold.toInt()
        }
        DataStoreUtil.getInstance(this).putObject(RYConfig.memberInfoKey, memberInfo)
    }

    override fun showMessage(message: String) {
        pgbar_login.hide()
        showToast(message)
    }

    /**
     * Receives MemberInfo events posted while registered, from initData to onDestroy, on the
     * posting thread since no threadMode is set.
     */
    @Subscribe
    fun updateInfo(memberInfo: MemberInfo) {
        this.memberInfo = memberInfo
    }

    /**
     * Records the read with the detail's contentid, empty before a detail arrives, and the
     * original item key.
     */
    override fun onLike() {
        val contentid = detailInfo?.contentid ?: ""
        presenter.recordRead(contentid, mInfo.key)
    }

    override fun onShare() {
        share?.let { sharePopupWindow.showShareMenuDialog(it.title, it.url, it.thumb, it.info) }
    }

    // Dispatches links clicked inside the article page to the matching native action
    private fun handleUrl(webView: WebView?, url: String?) {
        Log.e("wwwwwww", url)
        webView?.clearCache(false)
        if (url == null) {
            return
        }
        // Keys are tested with contains in this order, so a URL holding several keys takes the
        // first matching branch.
        if (url.contains(RYConfig.listenNewsKey)) {
            if (detailInfo != null) {
                if (detailInfo!!.textContent.length > 0) {
                    // Starts speech and shows the panel only when not already playing.
                    if (!isPlaying) {
                        presenter!!.speak(detailInfo!!.textContent)
                        isPlaying = true
                        ViewUtil.show(this, linear_xunfei)
                    }
                } else {
                    showToast("没有播放内容!")
                }
            }
        } else if (url.contains(RYConfig.subscribeEditionKey)) {
            // The id is the text after the last "//": "a//b//42" gives "42"; a URL without "//"
            // yields the whole URL, and empty or "0" means not open.
            val urlList = url.split("//")
            val subId = urlList.last()
            if (TextUtils.isEmpty(subId) || subId == "0") {
                showToast("暂未开放订阅")
            } else {
                pgbar_login.show()
                presenter.loadMagazine(subId)
            }
        } else if (url.contains(RYConfig.weMediaInfoKey)) {
            val urlList = url.split("//")
            val subId = urlList.last()
            if (TextUtils.isEmpty(subId) || subId == "0") {
                showToast("暂未开放")
            } else {
                val bundle = Bundle()
                bundle.putString(AttentionDetailActivity.contentIdKey, subId)
                val intent = Intent(this, AttentionDetailActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        } else if (url.contains(RYConfig.shareQQKey)) {
            // The piece after the first ":" picks the platform: "x:KEY", where KEY equals
            // shareQQKey, shares to QQ; any other second piece shares to QZone.
            val shareUrl = url.split(":")
            if (!ListUtils.isNotEmpty(shareUrl)) {
                return
            }
            if (shareUrl[1] == RYConfig.shareQQKey) {
                share?.let { sharePopupWindow.shareToPlatform(QQ.NAME, it.title,
                        it.info, it.thumb, it.url) }
            } else {
                share?.let { sharePopupWindow.shareToPlatform(QZone.NAME, it.title,
                        it.info, it.thumb, it.url) }
            }
        } else if (url.contains(RYConfig.shareWeChatKey)) {
            val shareUrl = url.split(":")
            if (!ListUtils.isNotEmpty(shareUrl)) {
                return
            }
            // Same split as the QQ branch: a second piece equal to shareWeChatKey shares to a
            // WeChat friend, anything else to WeChat Moments.
            if (shareUrl[1] == RYConfig.shareWeChatKey) {
                share?.let { sharePopupWindow.shareToPlatform(Wechat.NAME, it.title,
                        it.info, it.thumb, it.url) }
            } else {
                share?.let { sharePopupWindow.shareToPlatform(WechatMoments.NAME, it.title,
                        it.info, it.thumb, it.url) }
            }
        } else if (url.contains(RYConfig.articleKind)) {
            // The new article key is the text after the last ":", so "a:b:123" loads "123".
            val shareUrl = url.split(":")
            val mKey = shareUrl.last()
            if (TextUtils.isEmpty(mKey)) {
                showToast("暂无相关内容")
            } else {
                // This is the same state onRetry sets before reloading.
                msv_article_state_view.setViewState(MultiStateView.STATE_LOADING)
                // Clicking close stops speech and hides the panel if it is showing.
                iv_lisener_close.performClick()
                // The old view is destroyed and removed before a new one is added, so webView and
                // the scroll container hold the same single view.
                this.webView?.destroyWebView()
                if (sv_web_scroll.childCount > 0) {
                    sv_web_scroll.removeAllViews()
                }
                sv_web_scroll.addView(createWebView())
                presenter.loadDetail(mKey)
            }
        } else {
            // Any other link loads in the view that reported it.
            webView?.loadUrl(url)
        }
    }
}
