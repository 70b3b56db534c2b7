/*
 * Shows a full-screen picture gallery for one content item. readArguments must store mInfo before
 * initViews uses its key to ask the presenter for the detail. showObject then fills the title,
 * share data, pager and indicator, or falls back to the empty state. Each page change goes through
 * selectPage, which keeps currentPage, the indicator and the caption in step. The bottom bar calls
 * back into onLike and onShare, and retry reloads by the same key.
 */
package com.lanlalix.data.ui.view.home.detail

import android.support.v4.view.ViewPager
import android.view.WindowManager
import com.mob.MobSDK
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.Share
import com.lanlalix.data.entity.home.StatisticsInfo
import com.lanlalix.data.entity.home.data.DetailNewInfo
import com.lanlalix.data.entity.home.data.NewItemEntity
import com.lanlalix.data.entity.home.data.PicItemInfo
import com.lanlalix.data.helper.DetailBottomListener
import com.lanlalix.data.ui.adapter.ImageInfoAdapter
import com.lanlalix.data.ui.bridge.ResultObjectView
import com.lanlalix.data.ui.presenter.home.detail.DetailPicPresenter
import com.lanlalix.data.weight.MultiStateView
import com.lanlalix.data.weight.ShareContentView
import kotlinx.android.synthetic.main.activity_detail_pic.*

class DetailPicsActivity : BaseViewStateActivity<ResultObjectView<DetailNewInfo>, DetailPicPresenter>(), DetailBottomListener, ResultObjectView<DetailNewInfo>, MultiStateView.OnRetryClick {

    private lateinit var mInfo: NewItemEntity
    private var share: Share? = null
    private var currentPage: Int = 0
    private var detailInfo: DetailNewInfo? = null
    private var imageAdapter: ImageInfoAdapter? = null
    // Starts empty and is replaced only with a non-empty list, so selectPage runs only after
    // showObject has data.
    private var images: List<PicItemInfo> = mutableListOf()

    private val pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        // The pager does not call this for its first page; showObject calls selectPage(0) itself.
        override fun onPageSelected(position: Int) {
            selectPage(position)
        }
    }

    private val sharePopupWindow: ShareContentView by lazy {
        ShareContentView(this)
    }

    companion object {
        private val CONTENT_ID = "content_id"
        fun getContentIdKey() = CONTENT_ID
    }

    override fun createPresenter() = newPresenter()

    override fun getLayoutId(): Int {
        // The full-screen flag is added here as a side effect, so it is set whenever the base
        // class asks for the layout id.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        return R.layout.activity_detail_pic
    }

    override fun readArguments() {
        // MobSDK is initialized on every launch of this screen, with the configured id and secret.
        MobSDK.init(this, RYConfig.appId, RYConfig.appSecret)
        val bundle = intent.extras
        if (bundle != null) {
            // With no extras at all, mInfo stays unset and initViews throws at mInfo.key.
            mInfo = bundle.getSerializable(getContentIdKey()) as NewItemEntity
        }
    }

    override fun initViews() {
        setSwipeBackEnable(false)
        msv_detail_pic.setRetryOnClick(this)
        presenter.loadDetail(mInfo.key)

        /*把三个功能键加到这里方便直接和Activity交互*/
        pic_detail_bottom.withActivity(this).withListener(this)
    }

    fun newPresenter(): DetailPicPresenter {
        return DetailPicPresenter()
    }

    override fun showObject(t: DetailNewInfo) {
        msv_detail_pic.setViewState(MultiStateView.STATE_CONTENT)
        detailInfo = t
        tv_indicator_title.text = t.title
        share = Share(t.wapurl, t.title, t.summary, t.thumb)
        pic_detail_bottom.setTopicId(t.topicid)
        if (t.images.isNotEmpty()) {
            images = t.images
            imageAdapter = ImageInfoAdapter(t.images, this, false)
            // The listener is attached before the adapter, so later swipes reach selectPage.
            vp_photo.setOnPageChangeListener(pageChangeListener)
            vp_photo.adapter = imageAdapter
            view_indicator.initIndicators(t.images.size, 20, 10)
            selectPage(0)
        } else {
            // An item with no images shows the empty state with a blank message, and the pager
            // stays without an adapter.
            showError("", MultiStateView.STATE_EMPTY)
        }
    }

    override fun showError(msg: String, state: Int) {
        msv_detail_pic.setErrorState(state, msg)
    }

    override fun onRetry() {
        msv_detail_pic.setViewState(MultiStateView.STATE_LOADING)
        // Retry shows loading first, then repeats the same request as initViews, so showObject or
        // showError replaces it.
        presenter.loadDetail(mInfo.key)
    }


    fun selectPage(position: Int) {
        currentPage = position
        view_indicator.selectIndicator(position)
        // Position must be within images. With 3 images, swiping to position 2 shows
        // images[2].note, and a null note clears the caption.
        tv_indicator_des.text = images[position].note ?: ""
    }

    override fun onLike() {
        // Before the detail has loaded, detailInfo is null, so an empty content id is sent
        // together with the item key.
        presenter.ensureRecorded(detailInfo?.contentid ?: "", mInfo.key)
    }

    override fun onShare() {
        // Share is null until showObject runs, so a click before that does nothing.
        share?.run{
            sharePopupWindow.showShareMenuDialog(title, url, thumb, info)
        }
    }

    override fun showStatistics(info: StatisticsInfo) {
        pic_detail_bottom.showStatistics(info)
    }

}
