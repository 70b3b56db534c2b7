/*
 * Store screen that shows the stored member's avatar, coin count and name above a paged magazine
 * list that StorePresenter fills through the ResultFlowsView callbacks showItems and showError.
 * The refreshing flag is set by the pull-to-refresh listener before each request and tells
 * showItems whether a page replaces the list or is appended to it. The hasMore value from each
 * response decides whether a load-more asks for another page, and a retry from the state view goes
 * through the same refresh path.
 */
package com.lanlalix.data.ui.view.set

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.hannesdorfmann.mosby.mvp.MvpPresenter
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.set.MagazineItem
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.loadImage
import com.lanlalix.data.ui.bridge.ResultFlowsView
import com.lanlalix.data.ui.presenter.set.StorePresenter
import com.lanlalix.data.ui.view.news.MagazineDetailActivity
import com.lanlalix.data.ui.view.set.wallet.CoinRecordActivity
import com.lanlalix.data.weight.MultiStateView
import kotlinx.android.synthetic.main.activity_store.*
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.ListUtils
import yst.vodjk.library.utils.glide.GlideLoader
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

class StoreActivity : BaseViewStateActivity<ResultFlowsView<MagazineItem>, StorePresenter>(), ResultFlowsView<MagazineItem>, MultiStateView.OnRetryClick {
    override fun getLayoutId(): Int = R.layout.activity_store

    /**
     * Read once in initData; if it is null, the header keeps whatever the layout defines.
     */
    private var memberInfo: MemberInfo? = null
    private var hasMore: Boolean = true
    private var items: MutableList<MagazineItem> = mutableListOf()
    /**
     * This is false on the first load, so the first page from the refresh at the end of initViews
     * is appended to the empty list; it is true only from a pull-to-refresh until the next
     * load-more.
     */
    private var refreshing: Boolean = false
    private lateinit var mSellDetailAdapter: BaseQuickAdapter<MagazineItem, BaseViewHolder>

    override fun initData() {
        val entity = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey)
        // The result is checked by type instead of being cast, so a missing or differently typed
        // entry gives null.
        memberInfo = if (entity is MemberInfo) entity else null
    }

    override fun initViews() {
        memberInfo?.let {
            iv_user_header.loadImage(this@StoreActivity,
                    it.avatar ?: "",
                    R.mipmap.head_other,
                    R.mipmap.head_other)
            user_gold_nums.text = "${it.gold}"
            if (it.nickName.isNotEmpty()) {
                tv_user_name.text = it.nickName
            } else {
                tv_user_name.text = it.username
            }
        }

        tv_vtb_textbtn.setOnClickListener {
            val bundle = Bundle()
            // Opens the coin record screen set to the exchange order type through the extra key.
            bundle.putInt(CoinRecordActivity.orderTypeKey, CoinRecordActivity.exchangeType)
            val i = Intent(this@StoreActivity, CoinRecordActivity::class.java)
            i.putExtras(bundle)
            startActivity(i)
        }

        mSellDetailAdapter = object : BaseQuickAdapter<MagazineItem, BaseViewHolder>(R.layout.adapter_magazine_item, items) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: MagazineItem?) {
                item?.let {
                    var tv_magazine_price = helper.getView<TextView>(R.id.tv_magazine_price)
                    tv_magazine_price.text = "价格：￥" + it.price
                    // Draws the listed price struck through.
                    tv_magazine_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

                    var iv_magazine_image = helper.getView<ImageView>(R.id.iv_magazine_image)
                    GlideLoader.loadImage(this@StoreActivity, iv_magazine_image, it.image, R.mipmap.bg_magazine_small, R.mipmap.bg_magazine_small)

                    helper.setText(R.id.tv_magazine_title, it.title)
                    helper.setText(R.id.tv_magazine_number, "总第" + it.number + "期")
                    helper.setText(R.id.tv_magazine_info_time_price, it.year + "年第" + it.number +"期" + it.publish + "出版")
                    helper.setText(R.id.tv_magazine_gold_coin, "贝壳" + it.gold)
                    // Every row shows the read icon and hides the buy icon, whatever the item
                    // holds.
                    helper.setVisible(R.id.iv_magazine_read, true)
                    helper.setVisible(R.id.iv_magazine_buy, false)
                }

            }
        }
        mSellDetailAdapter.bindRecyclerView(recycle_refresh).linear(LinearLayoutManager.VERTICAL, SpacesItemDecoration(0, 0, 0, resources.getDimension(R.dimen.margin_13).toInt()))

        recycle_refresh.setAdapter(mSellDetailAdapter)
        mSellDetailAdapter.setOnItemClickListener { adapter, view, position ->
            val magazine = adapter.getItem(position) as? MagazineItem
            if (magazine != null) {
                val bundle = Bundle()
                bundle.putSerializable(MagazineDetailActivity.infoKey, magazine)
                val i = Intent(this@StoreActivity, MagazineDetailActivity::class.java)
                i.putExtras(bundle)
                startActivity(i)
            }
        }

        //<editor-fold desc="初始化下拉刷新">
        mrl_refresh.setMaterialRefreshListener(refreshListener)
        //</editor-fold>
        msv_store.setRetryOnClick(this)
        // The initial load runs while refreshing is still false, so its page reaches the adapter
        // through addData.
        presenter.refresh()
    }

    override fun showItems(t: List<MagazineItem>, hasMore: Boolean) {
        // The content state is set and the indicator stopped before the page is applied, even for
        // an empty page, which may then switch to the error state below.
        msv_store.setViewState(MultiStateView.STATE_CONTENT)
        mrl_refresh.finishRefresh()
        // For example, if a refresh returns three items they replace the list, and a load-more
        // page of two items is then appended, giving five.
        if (!ListUtils.isEmpty(t)){
            if (refreshing){
                mSellDetailAdapter.setNewData(t)
            }else{
                mSellDetailAdapter.addData(t)
            }
        }else if (refreshing || mSellDetailAdapter.data.isEmpty()){
            // An empty first or refreshed page switches to the error state with no message; an
            // empty load-more page keeps the loaded list.
            showError("", MultiStateView.STATE_EMPTY)
        }
        // Kept from the latest response; onRefreshLoadMore reads it to decide whether to ask for another
        // page.
        this.hasMore = hasMore
    }

    /**
     * Used both for presenter failures and for the empty-page case, and in each case it also stops
     * the refresh indicator.
     */
    override fun showError(msg: String, state: Int) {
        msv_store.setErrorState(state, msg)
        mrl_refresh.finishRefresh()
    }

    override fun onRetry() {
        // Shows the loading state and then reuses the pull-to-refresh handler, so a retry also
        // sets refreshing and re-enables load-more.
        msv_store.setViewState(MultiStateView.STATE_LOADING)
        refreshListener.onRefresh(mrl_refresh)
    }

    //<editor-fold desc="Creates & returns the Preseneter">
    override fun createPresenter(): StorePresenter {
        return StorePresenter()
    }

    //</editor-fold>


    //<editor-fold desc="下拉刷新监听器">
    private val refreshListener = object : MaterialRefreshListener() {

        override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
            // Re-enables load-more, which onRefreshLoadMore turns off once hasMore is false.
            mrl_refresh.setLoadMore(true)
            // Set before the request so that the response is applied with setNewData.
            this@StoreActivity.refreshing = true
            presenter.refresh()
        }

        override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
            super.onRefreshLoadMore(materialRefreshLayout)
            this@StoreActivity.refreshing = false
            // hasMore starts true, so a load-more made before any response asks the presenter;
            // after that it holds whatever the last showItems stored.
            if (hasMore)
                presenter.loadMore()
            else {
                // With no more pages, the indicator is stopped, load-more stays off until the next
                // refresh, and a no-more message is shown.
                mrl_refresh.finishRefresh()
                mrl_refresh.setLoadMore(false)
                this@StoreActivity.showMessage(getString(R.string.no_more))

            }
        }

    }
    //</editor-fold>
}
