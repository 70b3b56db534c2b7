/*
 * Shows one user's profile page. The profile is picked by an id passed in the launching intent,
 * and the page has a collapsing header, up to three magazine covers and a paged list of dynamics.
 * readArguments loads the cached MemberInfo and the id, then initViews builds the adapters and the
 * header animation and asks the presenter for related info. Both showRelatedInfo and
 * onRelatedInfoError then request the first page of dynamics, which arrives in showDynamics. The
 * isRefresh and hasMore flags are shared between the refresh listener and showDynamics. They
 * decide whether a page replaces or extends the list, and whether load-more sends a request.
 */
package com.lanlalix.data.ui.view.circle

import android.graphics.Color
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.facebook.drawee.view.SimpleDraweeView
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.circle.DynamicInfo
import com.lanlalix.data.entity.circle.RelatedInfo
import com.lanlalix.data.entity.eb.EBFollowStateCheck
import com.lanlalix.data.entity.set.MagazineItem
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.isNetworkAvailable
import com.lanlalix.data.extension.show
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.ui.adapter.DynamicAdapter
import com.lanlalix.data.ui.bridge.circle.DetailBookFView
import com.lanlalix.data.ui.presenter.circle.DetailBookFPresenter
import com.lanlalix.data.ui.view.news.MagazineDetailActivity
import com.lanlalix.data.ui.view.set.wallet.CoinRecordActivity
import com.lanlalix.data.utils.TextUtils
import com.lanlalix.data.weight.MultiStateView

import kotlinx.android.synthetic.main.activity_detail_book_friend.*

import org.greenrobot.eventbus.EventBus
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.ListUtils
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

class DetailBFTrendsActivity : BaseViewStateActivity<DetailBookFView, DetailBookFPresenter>(), DetailBookFView, MultiStateView.OnRetryClick {
    companion object {
        /**
         * Extras key under which the caller stores the profile id; readArguments reads it back
         * through getInfoKey.
         */
        private var infoKey: String = "key"
        fun getInfoKey(): String {
            return infoKey
        }
    }


    /**
     * Stays zero until the first offset callback measures the title, so it also marks whether the
     * ratios below have been computed.
     */
    private var titleHeight: Float = 0F
    /**
     * Each ratio is pixels of movement per pixel of app bar collapse, so a view's translation is
     * the ratio times verticalOffset.
     */
    private var titleOffsetRatio: Float = 0F
    private var followOffsetRatio: Float = 0F
    private var followXRatio: Float = 0F
    private var headOffsetRatio: Float = 0F
    private var localOffsetRatio: Float = 0F
    private var memberInfo: MemberInfo? = null
    private lateinit var dynamicAdapter: DynamicAdapter
    private lateinit var magazineAdapter: BaseQuickAdapter<MagazineItem, BaseViewHolder>
    private var relatedInfo: RelatedInfo? = null
    private var hasMore = true
    /**
     * True for the first load and pull-to-refresh, false for load-more; showDynamics uses it to
     * choose between replacing and appending.
     */
    private var isRefresh = true

    /**
     * Must hold a decimal integer, because every presenter call converts it with toInt();
     * CoinRecordActivity receives it as the raw string.
     */
    private var bookId = ""
   private val margin13 by lazy { resources.getDimension(R.dimen.margin_13).toInt() }

    override fun createPresenter() = newPresenter()

    fun newPresenter(): DetailBookFPresenter {
        return DetailBookFPresenter(this)
    }


    override fun getLayoutId() = R.layout.activity_detail_book_friend

    override fun readArguments() {
        // A stored object that is not a MemberInfo leaves memberInfo null, and every presenter
        // request guarded by memberInfo?.let is then skipped.
        val saved = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey)
        memberInfo = if (saved is MemberInfo) saved else null
        val extras = intent.extras
        if (null != extras) {
            // Falls back to an empty string when the launching intent has no id under this key.
            bookId = extras.getString(getInfoKey(), "")
        }
    }

    override fun initViews() {
        // Order matters: initDynamics starts loadRelatedInfo, whose callback fills
        // magazineAdapter, so that lateinit adapter must be created first.
        initRecentlyBook()
        initToolbar()
        initDynamics()
    }

    private fun initRecentlyBook() {
        // Each cell shows the item's image URI and title, laid out in a three-column grid.
        magazineAdapter = object : BaseQuickAdapter<MagazineItem, BaseViewHolder>(R.layout.adapter_all_magazine_item, ArrayList<MagazineItem>()) {
            override fun convert(helper: BaseViewHolder, item: MagazineItem?) {
                // Null items are skipped, so the recycled cell keeps whatever it showed before.
                item ?: return
                (helper.getView(R.id.iv_magezine_all_item) as SimpleDraweeView).setImageURI(item.image)
                helper.setText(R.id.tv_magezine_all_item, item.title)
            }
        }.initContext(this).bindRecyclerView(recycle_books).initContext(this).grid(3)

        recycle_books.adapter = magazineAdapter
        magazineAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, BaseViewHolder>?, view: View?, position: Int) {
                // Anything that is not a MagazineItem, including a null adapter, ends the click
                // without navigating.
                val itemInfo = adapter?.getItem(position) as? MagazineItem
                itemInfo ?: return
                val bundle = Bundle()
                // The whole item is passed as a Serializable, so MagazineDetailActivity gets it
                // without another lookup.
                bundle.putSerializable(MagazineDetailActivity.infoKey, itemInfo)
                val intent = Intent(this@DetailBFTrendsActivity, MagazineDetailActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)

            }
        })
        // Opens the coin record screen for this profile id with the recordType filter.
        linear_rela_read.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(CoinRecordActivity.otherIdKey,bookId)
            bundle.putInt(CoinRecordActivity.orderTypeKey,CoinRecordActivity.recordType)

            val intent = Intent(this,CoinRecordActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }


    private fun initToolbar() {

        val screenW = resources.displayMetrics.widthPixels.toFloat()
        val toolbarHeight = resources.getDimension(R.dimen.tool_bar_height)
        val initHeight = resources.getDimension(R.dimen.app_bar_height)


        app_bar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // Measured lazily inside the callback, because view sizes and positions are still
                // zero before the first layout pass.
                if (titleHeight == 0F) {
                    titleHeight = subscription_title.height.toFloat()
                    //移动距离
                    val distanceTitle: Float = (subscription_title.top - ((toolbarHeight - subscription_title.height) / 2.toFloat()))
                    //移动距离
                    val distanceFollow: Float = (iv_friend_follow.y-((toolbarHeight-iv_friend_follow.height)/2.toFloat()))
                    val distanceHeadImg: Float = (iv_head.y - ((toolbarHeight - iv_head.height) / 2.toFloat()))
                    val distanceLocal: Float = (subscription_title_local.y - ((toolbarHeight - subscription_title_local.height) / 2.
                            toFloat()))
                    // Horizontal distance that puts the follow button's centre at the screen's
                    // centre.
                    val distanceSubscribeX: Float = (screenW / 2 - (iv_friend_follow.width / 2.toFloat()))

                    // Example: expanded 600px, toolbar 168px, so range 432; title top 400, height
                    // 48 gives distance 400-60=340 and ratio ≈0.787; at offset -432 the title
                    // moves up 340px to top 60, centred in the toolbar.
                    titleOffsetRatio = distanceTitle / (initHeight - toolbarHeight)
                    followOffsetRatio = distanceFollow / (initHeight - toolbarHeight)
                    headOffsetRatio = distanceHeadImg / (initHeight - toolbarHeight)
                    localOffsetRatio = distanceLocal / (initHeight - toolbarHeight)
                    followXRatio = distanceSubscribeX / (initHeight - toolbarHeight)
                }
                // verticalOffset is 0 when expanded and grows negative while collapsing. Scale
                // therefore runs from 1 down to 0 at full collapse; at offset -216 with a 432
                // range it is 0.5.
                val scale = 1 - (-verticalOffset / (initHeight - toolbarHeight))
                iv_head.scaleX = scale
                iv_head.scaleY = scale
                // A negative offset gives a negative translation, so the views move upward as the
                // bar collapses.
                iv_head.translationY = headOffsetRatio * verticalOffset
                subscription_title_local.scaleX = scale
                subscription_title_local.scaleY = scale
                subscription_title_local.translationY = localOffsetRatio * verticalOffset
                iv_friend_follow.translationY = followOffsetRatio * verticalOffset
                // With a negative offset this is positive, so the button slides right as the bar
                // collapses, reaching distanceSubscribeX when fully collapsed.
                iv_friend_follow.translationX = -followXRatio * verticalOffset
                // When fully collapsed, the button is shifted a further 20px to the left.
                if (scale==0f){
                   iv_friend_follow.translationX = -followXRatio * verticalOffset-20
                }else{
                    iv_friend_follow.translationX = -followXRatio * verticalOffset
                }

                subscription_title.translationY = titleOffsetRatio * verticalOffset
                // Passes scale to TextUtils.getGradientColor with the dark and white endpoints and
                // parses the returned colour string.
                subscription_title.setTextColor(Color.parseColor(TextUtils.getGradientColor("#FF212121", "#FFFFFFFF", scale)))
            }
        })

        iv_friend_follow.setOnClickListener {
            if (isNetworkAvailable(this)) {
                // Treats the user as not followed until related info has loaded, then requests the
                // opposite state. Nothing is sent when offline or when memberInfo is null.
                var isFollow = relatedInfo?.isFollow ?: false
                memberInfo?.let {
                    presenter.followUser(it.userAuth, bookId.toInt(), !isFollow)
                }
            }
        }
        tv_search.setOnClickListener {
            openSearch(this)
        }

    }

    override fun showFollowError() {
        showToast(getString(R.string.error_follow))
    }

    /**
     * Keeps the icon and the cached relatedInfo in step so the next click toggles correctly, and
     * posts the new state on EventBus for other subscribers.
     */
    override fun updateFollowState(position: Int, isFollow: Boolean) {
        iv_friend_follow.setImageResource(if (isFollow) R.mipmap.fllow_cancle else R.mipmap.fllow_pressable)
        relatedInfo?.isFollow = isFollow
        EventBus.getDefault().post(EBFollowStateCheck(isFollow))
    }

    private fun initDynamics() {
        // Vertical list; the margin_13 dimension is passed as the second and fourth spacing
        // values.
        dynamicAdapter = DynamicAdapter(ArrayList()).apply { bindRecyclerView(recycle_refresht).linear(LinearLayoutManager.VERTICAL, SpacesItemDecoration(0, margin13, 0, margin13)) }
        recycle_refresht.adapter = dynamicAdapter
        mrl_refreshs.setRefresh(false)
        mrl_refreshs.setMaterialRefreshListener(refreshListener)
        mrl_refreshs.setBackgroundColor(resources.getColor(R.color.color_ffffff))
        // Only related info is requested here; the first page of dynamics follows from its success
        // or error callback.
        memberInfo?.let {
            presenter.loadRelatedInfo(it.userAuth, bookId.toInt(), false)
        }
    }


    private val refreshListener = object : MaterialRefreshListener() {
        override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
            // Resetting the flag makes the next showDynamics replace the list instead of
            // appending.
            isRefresh = true
            memberInfo?.let {
                presenter.refreshDynamics(bookId.toInt(), it.userAuth)
            }
        }

        override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
            super.onRefreshLoadMore(materialRefreshLayout)
            isRefresh = false
            // When the last page said no more, the spinner is stopped and load-more disabled
            // without sending a request.
            if (hasMore) {
                memberInfo?.let {
                    presenter.loadDynamics(bookId.toInt(), it.userAuth)
                }
            } else {
                mrl_refreshs.finishRefresh()
                mrl_refreshs.setLoadMore(false)
                showMessage(getString(R.string.no_more))
            }
        }
    }


    /**
     * Retry restarts the whole chain from related info, which in turn reloads the dynamics.
     */
    override fun onRetry() {
        msv_triends_stateNews.setViewState(MultiStateView.STATE_LOADING)
        memberInfo?.let {
            presenter.loadRelatedInfo(it.userAuth, bookId.toInt(), false)
        }
    }

    override fun showDynamics(dynamics: List<DynamicInfo>, more: Boolean) {
        msv_triends_stateNews.setViewState(MultiStateView.STATE_CONTENT)
        mrl_refreshs.finishRefresh()
        // On a refresh, an empty result switches to the empty state, and showError also hides the
        // tv_my_triends heading.
        if (isRefresh) {
            if (ListUtils.isNotEmpty(dynamics)) {
                dynamicAdapter.setNewData(dynamics)
            } else {
                showError(MultiStateView.STATE_EMPTY, "")
            }
        } else {
            // Load-more pages are appended, even when the page is empty.
            dynamicAdapter.addData(dynamics)
        }
        // The heading and the look-more row appear once the adapter holds at least one item,
        // whichever branch ran.
        if (ListUtils.isNotEmpty(dynamicAdapter.getData())) {
            tv_my_triends.setText("TA的动态")
            linear_look_more.show()
        }
        // Stored after rendering; the next load-more reads it to decide whether to request.
        hasMore = more
    }

    override fun showError(error: Int, msg: String) {
        tv_my_triends.hide()
        msv_triends_stateNews.setErrorState(error, msg)
    }

    override fun showActionError(error: Int, msg: String) = showError(error, msg)

    /**
     * Even when related info fails, the dynamics are still requested, so the list can load without
     * header data.
     */
    override fun onRelatedInfoError() {

        memberInfo?.let {
            presenter.refreshDynamics(bookId.toInt(), it.userAuth)
        }
    }

    override fun showRelatedInfo(info: RelatedInfo) {
        relatedInfo = info
        iv_friend_follow.setImageResource(if (info.isFollow) R.mipmap.fllow_cancle else R.mipmap.fllow_pressable)
        tv_fensi.setText(info.followMy)
        tv_follow.setText(info.myFollow)
        tv_zan_nums.setText(info.countSupports)
        subscription_title.setText(info.nickName)
        iv_head.setImageURI(Uri.parse(info.avatar))
        subscription_title_local.setText(info.address)
        if (ListUtils.isNotEmpty(info.magazine)) {
            // At most three covers are shown. Five items give indices 0 to 2 with the look-more
            // link visible; two items show both with the link hidden.
            if (info.magazine.size > 3) {
                magazineAdapter.setNewData(info.magazine.subList(0, 3))
                tv_look_more.show()
            } else {
                magazineAdapter.setNewData(info.magazine)
                tv_look_more.hide()
            }
            linear_rela_read.show()
        }else{
            linear_rela_read.hide()//不显示二级界面元素
        }
        // Requested only after the header data is bound, so the profile fields are filled before
        // the list arrives.
        memberInfo?.let {
            presenter.refreshDynamics(bookId.toInt(), it.userAuth)
        }
    }
}
