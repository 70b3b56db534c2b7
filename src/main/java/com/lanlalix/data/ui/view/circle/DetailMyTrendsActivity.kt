/*
 * Displays the stored member's own profile page. It has a collapsing header, a grid of up to three
 * recently read magazines, and a paged list of dynamics loaded through DetailBookFPresenter. The
 * member is read in initData and must be set before initDynamicList runs, otherwise no request is
 * made. The first load asks for related info, and showRelatedInfo or onRelatedInfoError then
 * requests the dynamics. The refresh listener and showDynamics share replaceData and hasMore: the
 * listener sets them before each request, and showDynamics reads them to decide whether to replace
 * or append.
 */
package com.lanlalix.data.ui.view.circle

import android.content.Intent
import android.graphics.Color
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
import com.lanlalix.data.entity.set.MagazineItem
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.show
import com.lanlalix.data.ui.adapter.DynamicAdapter
import com.lanlalix.data.ui.bridge.circle.DetailBookFView
import com.lanlalix.data.ui.presenter.circle.DetailBookFPresenter
import com.lanlalix.data.ui.view.news.MagazineDetailActivity
import com.lanlalix.data.ui.view.set.wallet.CoinRecordActivity
import com.lanlalix.data.utils.TextUtils
import com.lanlalix.data.weight.MultiStateView
import kotlinx.android.synthetic.main.activity_detail_my.*
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.ListUtils
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

class DetailMyTrendsActivity : BaseViewStateActivity<DetailBookFView, DetailBookFPresenter>(), DetailBookFView,
        MultiStateView.OnRetryClick {

    private val margin_13: Int by lazy { resources.getDimension(R.dimen.margin_13).toInt() }
    /**
     * Stays 0 until the first offset callback has measured the title, so it also marks whether the
     * ratios below have been computed.
     */
    private var titleHeight: Float = 0F
    /**
     * Translation per pixel of app bar offset for the title, the avatar and the location text,
     * each computed once in initAppBar.
     */
    private var titleRatio: Float = 0F
    private var headRatio: Float = 0F
    private var localTitleRatio: Float = 0F
    private var member: MemberInfo? = null
    private lateinit var dynamicAdp: DynamicAdapter
    private lateinit var magaAdapter: BaseQuickAdapter<MagazineItem, BaseViewHolder>
    //是否有下一页
    private var hasMore: Boolean = true
    /**
     * True means the next showDynamics replaces the list and false means it appends. It starts
     * true so the first page, requested after related info, replaces the empty list.
     */
    private var replaceData: Boolean = true

    override fun createPresenter(): DetailBookFPresenter {
        return DetailBookFPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_detail_my
    }

    override fun initData() {
        // The as? cast leaves member null when nothing is stored or the object is another type,
        // and then no data is requested at all.
        var saved: Any? = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey)
        member = saved as? MemberInfo
    }

    override fun initViews() {
        initRecentlyBook()
        initAppBar()
        initDynamicList()
    }

    private fun initRecentlyBook() {
        magaAdapter = object : BaseQuickAdapter<MagazineItem, BaseViewHolder>(R.layout.adapter_all_magazine_item, ArrayList<MagazineItem>()) {
            override fun convert(helper: BaseViewHolder, item: MagazineItem?) {
                // Null items are skipped, which leaves the recycled cell showing whatever it had
                // before.
                if (item != null) {
                    (helper.getView<View>(R.id.iv_magezine_all_item) as SimpleDraweeView).setImageURI(item.image)
                    helper.setText(R.id.tv_magezine_all_item, item.title)
                }
            }
        }.initContext(this).bindRecyclerView(recycle_books).initContext(this).grid(3)
        recycle_books.adapter = magaAdapter
        magaAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // A click opens the magazine detail only when the item really is a MagazineItem,
                // passing it whole as a Serializable extra.
                var info = adapter!!.getItem(position) as? MagazineItem
                if (info != null) {
                    var bundle = Bundle()
                    bundle.putSerializable(MagazineDetailActivity.infoKey, info)
                    val intent = Intent(this@DetailMyTrendsActivity, MagazineDetailActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
        })
        // Tapping the recently read section opens the coin record screen filtered by recordType.
        linear_rela_read.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var bundle = Bundle()
                bundle.putInt(CoinRecordActivity.orderTypeKey, CoinRecordActivity.recordType)

                val intent = Intent(this@DetailMyTrendsActivity, CoinRecordActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        })
    }

    private fun initAppBar() {
        var toolbarHeight = resources.getDimension(R.dimen.tool_bar_height)
        var initHeight = resources.getDimension(R.dimen.app_bar_height)
        app_bar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // Sizes are only known after layout, so the ratios are computed lazily on the
                // first callback. If the title still measures 0 here, they are recomputed on the
                // next callback.
                if (titleHeight == 0F) {
                    titleHeight = subscription_title.height.toFloat()
                    val distanceTitleY = subscription_title.top - (toolbarHeight - subscription_title.height) / 2
                    val distanceTitleHeadImg = iv_head.y - (toolbarHeight - iv_head.height) / 2
                    val distanceLocalTitle = subscription_title_local.y - (toolbarHeight - subscription_title_local.height) / 2
                    // Each ratio is the distance a view must move to sit centered in the toolbar,
                    // divided by the collapse range. For example, with a range of 200px and a
                    // title 100px below its centered spot, the ratio is 0.5, so an offset of -200
                    // gives translationY -100.
                    titleRatio = distanceTitleY / (initHeight - toolbarHeight)
                    headRatio = distanceTitleHeadImg / (initHeight - toolbarHeight)
                    localTitleRatio = distanceLocalTitle / (initHeight - toolbarHeight)
                }
                // verticalOffset runs from 0 down to minus the collapse range, so ratio goes from
                // 0 to 1 and scale from 1 to 0. An offset of -50 with a 200px range gives ratio
                // 0.25 and scale 0.75.
                var ratio: Float = -verticalOffset / (initHeight - toolbarHeight)
                var scale = 1 - (ratio)
                iv_head.scaleX = scale
                iv_head.scaleY = scale
                iv_head.translationY = (headRatio * verticalOffset)
                subscription_title_local.scaleX = scale
                subscription_title_local.scaleY = scale
                subscription_title_local.translationY = localTitleRatio * verticalOffset
                subscription_title.translationY = titleRatio * verticalOffset
                // scale is passed as the blend factor, so the title colour changes in step with
                // the same collapse progress that shrinks the avatar.
                subscription_title.setTextColor(Color.parseColor(TextUtils.getGradientColor("#FF212121", "#FFFFFFFF", scale)))
            }
        })
        tv_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openSearch(this@DetailMyTrendsActivity)
            }
        })
    }

    private fun initDynamicList() {
        dynamicAdp = DynamicAdapter(ArrayList<DynamicInfo>())
        dynamicAdp.bindRecyclerView(recycle_refresht)
                .linear(LinearLayoutManager.VERTICAL, SpacesItemDecoration(0, margin_13, 0, margin_13))
        recycle_refresht.adapter = dynamicAdp
        mrl_refreshs.setRefresh(false)
        mrl_refreshs.setMaterialRefreshListener(refreshListener)
        mrl_refreshs.setBackgroundColor(resources.getColor(R.color.color_ffffff))
        // Only related info is requested here. The first page of dynamics follows from
        // showRelatedInfo or onRelatedInfoError.
        if (member != null) {
            getPresenter().loadRelatedInfo(member!!.userAuth, member!!.userId, true)
        }
    }

    private val refreshListener: MaterialRefreshListener = object : MaterialRefreshListener() {
        override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
            // This must be set before the request so that showDynamics replaces the list instead
            // of appending to it.
            replaceData = true
            if (member != null) {
                getPresenter().refreshDynamics(member!!.userId, member!!.userAuth)
            }
        }

        // Load more is requested only while the last page reported more. Otherwise the spinner is
        // stopped, load more is switched off and a "no more" message is shown.
        override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
            super.onRefreshLoadMore(materialRefreshLayout)
            replaceData = false
            if (hasMore) {
                if (member != null) {
                    getPresenter().loadDynamics(member!!.userId, member!!.userAuth, true)
                }
            } else {
                mrl_refreshs.finishRefresh()
                mrl_refreshs.setLoadMore(false)
                showMessage(getString(R.string.no_more))
            }
        }
    }

    override fun onRetry() {
    }

    /**
     * The content state and stopped spinner apply to both refresh and load more, so an empty
     * appended page just leaves the list as it was.
     */
    override fun showDynamics(dynamics: List<DynamicInfo>, more: Boolean) {
        msv_triends_stateNews.setViewState(MultiStateView.STATE_CONTENT)
        mrl_refreshs.finishRefresh()
        if (replaceData) {
            if (ListUtils.isNotEmpty(dynamics)) {
                tv_my_triends.text = "TA的动态"
                linear_look_more.show()
                dynamicAdp.setNewData(dynamics)
            } else {
                // An empty first page shows the empty state, and showError also hides the "TA的动态"
                // label.
                showError(MultiStateView.STATE_EMPTY, "")
            }
        } else {
            dynamicAdp.addData(dynamics)
        }
        // This is stored last so that the next load-more decides from the page just received.
        hasMore = more
    }

    /**
     * A failed related-info call still loads the dynamics, so the list appears even without the
     * header counts.
     */
    override fun onRelatedInfoError() {
        if (member != null) {
            getPresenter().refreshDynamics(member!!.userId, member!!.userAuth, true)
        }
    }

    override fun showRelatedInfo(info: RelatedInfo) {
        tv_fensi.text = info.followMy
        tv_follow.text = info.myFollow
        tv_zan_nums.text = info.countSupports
        subscription_title.text = info.nickName
        iv_head.setImageURI(Uri.parse(info.avatar))
        subscription_title_local.text = info.address
        if (ListUtils.isNotEmpty(info.magazine)) {
            // At most three magazines are shown. With five, subList(0, 3) shows three and the
            // look-more link appears, while with exactly three all are shown and the link is
            // hidden.
            if (info.magazine.size > 3) {
                magaAdapter.setNewData(info.magazine.subList(0, 3))
                tv_look_more.show()
            } else {
                magaAdapter.setNewData(info.magazine)
                tv_look_more.hide()
            }
            linear_rela_read.show()
        } else {
            linear_rela_read.hide()
        }
        // Dynamics are requested only after the header is filled, which keeps the first page as a
        // replace because replaceData is still true.
        if (member != null) {
            getPresenter().refreshDynamics(member!!.userId, member!!.userAuth, true)
        }
    }

    /**
     * Every error path hides the dynamics label before switching the state view.
     */
    override fun showError(error: Int, msg: String) {
        tv_my_triends.hide()
        msv_triends_stateNews.setErrorState(error, msg)
    }

    /**
     * Action errors use the same display as load errors.
     */
    override fun showActionError(error: Int, msg: String) = showError(error, msg)

    override fun showFollowError() {
    }
}

