/*
 * Shows a paged, pull-to-refresh list of magazine items for the current user, filtered by a record
 * type read from the launching intent. initData reads the stored member info and the intent extras
 * before initViews sets the title, builds the adapter and asks the presenter for the first page.
 * The presenter replies through showItems or showError. The isRefresh flag, set just before each
 * request, decides whether a reply replaces or extends the list, and hasMore from the last page
 * decides whether load-more calls the presenter at all.
 */
package com.lanlalix.data.ui.view.set.wallet

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.set.MagazineItem
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.ui.bridge.ResultFlowsView
import com.lanlalix.data.ui.presenter.set.CoinRecordPresenter
import com.lanlalix.data.ui.view.news.MagazineDetailActivity
import com.lanlalix.data.weight.MultiStateView
import kotlinx.android.synthetic.main.activity_coin_record.*
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.ListUtils
import yst.vodjk.library.utils.glide.GlideLoader
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

class CoinRecordActivity : BaseViewStateActivity<ResultFlowsView<in MagazineItem>, CoinRecordPresenter>(), ResultFlowsView<MagazineItem>,MultiStateView.OnRetryClick{

    // Extra keys and the record types this screen can show
    companion object {
        var orderTypeKey = "order_type"
        var otherIdKey = "other_id"
        /**
         * These values are passed to the presenter as strings through type.toString(), so type 1
         * is sent as "1".
         */
        var exchangeType = 1
        val subscribeType = 0
        var recordType = 2
    }

    private var memberInfo: MemberInfo? = null
    /**
     * Stays subscribeType when the intent carries no type extra.
     */
    private var type = subscribeType
    private lateinit var adapter: BaseQuickAdapter<MagazineItem, BaseViewHolder>
    /**
     * Starts true so the first load-more asks the presenter. After that it takes the more flag of
     * the latest page.
     */
    private var hasMore = true
    /**
     * Written before every presenter call and read by showItems, so it must be set before the
     * request, not after it.
     */
    private var isRefresh = true
    private var otherUserId = ""


    private val refreshListener = object : MaterialRefreshListener() {
        override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
            // Turns load-more back on, since it is switched off once the pages run out.
            mrl_coins_refresh_news.setLoadMore(true)
            isRefresh = true
            presenter.refresh(getUserAuth(), type.toString(), otherUserId)
        }

        override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
            super.onRefreshLoadMore(materialRefreshLayout)

            isRefresh = false
            // With no more pages, no request is sent. The spinner is stopped and load-more stays
            // off until the next pull-to-refresh.
            if (hasMore) {
                presenter.loadMore(getUserAuth(), type.toString(), otherUserId)
            } else {
                mrl_coins_refresh_news.finishRefresh()
                mrl_coins_refresh_news.setLoadMore(false)
                showMessage(getString(R.string.no_more))
            }
        }

    }


    override fun createPresenter() = CoinRecordPresenter()

    override fun getLayoutId() = R.layout.activity_coin_record

    override fun initData() {
        // The safe cast gives null when nothing of type MemberInfo is stored, and getUserAuth then
        // sends an empty auth string.
        memberInfo = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey) as? MemberInfo

        intent.extras?.let {
            type = it.getInt(orderTypeKey, subscribeType)
            // Falls back to an empty id when the extra is missing.
            otherUserId = it.getString(otherIdKey, "")
        }

    }

    override fun initViews() {
        // Any other type value leaves the title bar text unset.
        if (type == exchangeType) {
            titleBar.setTitleText("我的兑换", true)
        } else if (type == subscribeType) {
            titleBar.setTitleText("我的订阅", true)
        } else if (type == recordType) {
            titleBar.setTitleText("兑换记录", true)
        }
        adapter = object : BaseQuickAdapter<MagazineItem, BaseViewHolder>(R.layout.adapter_magazine_item, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: MagazineItem?) {
                if (item != null) {
                    item.apply {
                        val imageView = helper.getView<ImageView>(R.id.iv_magazine_image)
                        GlideLoader.loadImage(this@CoinRecordActivity, imageView,
                                image,
                                R.mipmap.bg_magazine_small,
                                R.mipmap.bg_magazine_small)

                        // Shows the issue number. For number 12 it shows 总第12期.
                        helper.setText(R.id.tv_magazine_number, "总第" + number + "期")
                        helper.setText(R.id.tv_magazine_title, title)
                        // The number is reused here together with year and publish, so one item
                        // yields both labels.
                        helper.setText(R.id.tv_magazine_info_time_price, year + "年第" + number + "期" + publish + "出版")
                        // The coin icon is hidden and the gold label is shown, and that label is
                        // given the same detail-opening click as the whole row.
                        helper.setVisible(R.id.iv_icon_magazine_coin, false)
                        helper.setVisible(R.id.tv_magazine_gold, true)
                        with(helper.getView<View>(R.id.tv_magazine_gold)) {
                            setOnClickListener({
                                val bundle = Bundle()
                                bundle.putSerializable(MagazineDetailActivity.infoKey, item)
                                val intent = Intent(this@CoinRecordActivity, MagazineDetailActivity::class.java)
                                intent.putExtras(bundle)
                                startActivity(intent)
                            })
                        }
                    }
                }
            }
        }.bindRecyclerView(recycle_coins)
                .linear(LinearLayoutManager.VERTICAL, SpacesItemDecoration(0, 0, 0, resources.getDimension(R.dimen.margin_13).toInt()))

        recycle_coins.adapter = adapter

        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, v: View?, position: Int) {
                // The listener's adapter is typed over Any, so the item is checked with is before
                // it is passed on as serializable.
                val item = adapter?.getItem(position)
                if (item is MagazineItem) {
                    val bundle = Bundle()
                    bundle.putSerializable(MagazineDetailActivity.infoKey, item)
                    val intent = Intent(this@CoinRecordActivity, MagazineDetailActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }

        })

        msv_coins_stateNews.setRetryOnClick(this)
        mrl_coins_refresh_news.setMaterialRefreshListener(refreshListener)

        // The first load runs with isRefresh still true, so its page replaces the empty list.
        presenter.refresh(getUserAuth(), type.toString(), otherUserId)
    }

    override fun showItems(t: List<MagazineItem>, more: Boolean) {
        // The content state is set first. An empty refresh then switches it to the empty state
        // through showError.
        msv_coins_stateNews.setViewState(MultiStateView.STATE_CONTENT)
        mrl_coins_refresh_news.finishRefresh()

        // An empty page leaves the adapter unchanged; from a refresh it shows the error state, from
        // a load-more it keeps the loaded list.
        if (ListUtils.isEmpty(t)) {
            if (isRefresh) showError("", MultiStateView.STATE_EMPTY)
        } else {

            if (isRefresh) {
                adapter.setNewData(t)
            } else {
                // Appends the page instead of replacing the list
                adapter.addData(t)
            }
        }

        // Updated even when the page is empty, so an empty load-more can still stop further
        // requests.
        hasMore = more

    }

    /**
     * Serves both the presenter's failures and the empty-list case, and always stops the refresh
     * spinner.
     */
    override fun showError(msg: String, state: Int) {
        mrl_coins_refresh_news.finishRefresh()
        msv_coins_stateNews.setErrorState(state, msg)
    }

    /**
     * Returns an empty string when no member info was loaded.
     */
    fun getUserAuth() = memberInfo?.userAuth ?: ""
    override fun onRetry() {
        // Shows the loading state, then reuses onRefresh so that load-more and isRefresh are reset
        // just as they are by a pull-to-refresh.
        msv_coins_stateNews.setViewState(MultiStateView.STATE_LOADING)
        refreshListener.onRefresh(mrl_coins_refresh_news)
    }
}
