/*
 * Shows a paged list of the signed-in member's order records, as either purchase orders or top-up
 * records depending on an order-type extra. initData must run before initViews, because initViews
 * titles the screen, builds the adapter and requests the first page using the stored member's auth
 * and the type read there. The refresh listener sets replaceData before asking the presenter for a
 * page, and showOrderList uses that flag to replace or append rows. showOrderList also stores the
 * presenter's more flag in hasMore, which decides later load-more requests. A delete tap goes
 * through the presenter and returns through onOrderDeleted, which removes the row by position.
 */
package com.lanlalix.data.ui.view.set.wallet

import android.support.v7.widget.LinearLayoutManager
import android.widget.Button
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.entity.set.OrderRecordItem
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.ui.bridge.set.OrderRecordView
import com.lanlalix.data.ui.presenter.set.OrderRecordPresenter
import com.lanlalix.data.weight.MultiStateView
import kotlinx.android.synthetic.main.activity_order_histroy.*
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.ListUtils
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

class OrderRecordActivity : BaseViewStateActivity<OrderRecordView<OrderRecordItem>, OrderRecordPresenter>(), OrderRecordView<OrderRecordItem>, MultiStateView.OnRetryClick {

    companion object {
        /**
         * Intent extra key for the order type: "2" selects top-up records, and any other value the
         * order list. Callers read it through getOrderType().
         */
        var orderTypeKey = "order_type"
        fun getOrderType(): String {
            return orderTypeKey
        }
    }

    private lateinit var adapter: BaseQuickAdapter<OrderRecordItem, BaseViewHolder>
    private var memberInfo: MemberInfo? = null
    /**
     * Stays "1" when the launching intent has no extras or no value under the key.
     */
    private var orderType = "1"
    /**
     * Empty when no MemberInfo is stored, and it is still passed to the presenter unchanged.
     */
    private var userAuth = ""
    /**
     * Overwritten by every showOrderList result. Once a page reports no more, load-more stops
     * calling the presenter until a refresh brings back a true value.
     */
    private var hasMore = true
    /**
     * true for a refresh and false for load-more; showOrderList reads it to pick setNewData or
     * addData.
     */
    private var replaceData = true

    override fun getLayoutId(): Int = R.layout.activity_order_histroy

    override fun initData() {
        // The safe cast turns a missing or differently typed stored object into null instead of
        // throwing.
        memberInfo = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey) as? MemberInfo
        userAuth = memberInfo?.userAuth ?: ""
        val bundle = intent.extras
        if (bundle != null) {
            orderType = bundle.getString(getOrderType(),"1")
        }
    }

    override fun createPresenter() = OrderRecordPresenter()

    override fun initViews() {
        if (orderType == "2") {
            layout_toolbar.setTitleText("充值记录", true)
        } else {
            layout_toolbar.setTitleText("我的订单", true)
        }
        adapter = object : BaseQuickAdapter<OrderRecordItem, BaseViewHolder>(
                R.layout.adapter_order_record, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: OrderRecordItem?) {
                if (item != null) {
                    helper.setText(R.id.order_record_title, item.type)
                    helper.setText(R.id.order_record_time, item.paymentTimeFormat)
                    helper.setText(R.id.order_record_paytype, "支付方式:${item.paySource_word}")
                    helper.setText(R.id.order_record_allmoney, "总价:${item.payment}")
                    // Same "2" check as the title: top-up rows hide the description and label the
                    // payment as the amount, while order rows show the publish time and item name.
                    if (orderType == "2") {
                        helper.setVisible(R.id.order_record_des, false)
                        helper.setText(R.id.order_record_money, "充值金额:${item.payment}")
                    } else {
                        helper.setVisible(R.id.order_record_des, true)
                        helper.setText(R.id.order_record_des, item.publishTime)
                        helper.setText(R.id.order_record_money, item.name)
                    }
                    (helper.getView(R.id.order_record_delete) as Button).setOnClickListener {
                        // The row position goes to the presenter and comes back in onOrderDeleted,
                        // which removes that index from the adapter.
                        presenter.deleteOrder(memberInfo?.userAuth ?: "", item.orderId, helper.layoutPosition)
                    }
                }
            }
        }.bindRecyclerView(recycle_orders).linear(LinearLayoutManager.VERTICAL,
                SpacesItemDecoration(0, 0, 0, resources.getDimension(R.dimen.margin_13).toInt()))
        recycle_orders.setAdapter(adapter)
        mrl_orders_refresh_news.setMaterialRefreshListener(refreshListener)
        // The first page is requested with replaceData still at its initial true, so the result
        // replaces the empty list.
        presenter.refresh(userAuth, orderType)
        msv_orders_stateNews.setRetryOnClick(this)
    }

    private val refreshListener = object : MaterialRefreshListener() {
        override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
            // Turns load-more back on in case an earlier exhausted listing switched it off.
            mrl_orders_refresh_news.setLoadMore(true)
            replaceData = true
            presenter.refresh(userAuth, orderType)
        }

        override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
            super.onRefreshLoadMore(materialRefreshLayout)
            replaceData = false
            if (hasMore) {
                presenter.loadNextPage(userAuth, orderType)
            } else {
                // With no more pages, the spinner is stopped, load-more is disabled and a message
                // is shown, without any presenter call.
                mrl_orders_refresh_news.finishRefresh()
                mrl_orders_refresh_news.setLoadMore(false)
                showMessage(getString(R.string.no_more))
            }
        }

    }

    override fun showOrderList(t: List<OrderRecordItem>, more: Boolean) {
        // The content state is set first, so a non-empty page replaces an earlier empty or error
        // view.
        msv_orders_stateNews.setViewState(MultiStateView.STATE_CONTENT)
        mrl_orders_refresh_news.finishRefresh()
        if (ListUtils.isEmpty(t)) {
            // an empty load-more page keeps the loaded records
            if (replaceData) showErrorWithCode("", MultiStateView.STATE_EMPTY)
        } else {
            // a refresh replaces the list, loading more appends to it
            if (replaceData) {
                adapter.setNewData(t)
            } else {
                adapter.addData(t)
            }
        }
        // Updated even for an empty page, so an empty final page also ends paging.
        hasMore = more
    }

    override fun showErrorWithCode(msg: String, state: Int) {
        mrl_orders_refresh_news.finishRefresh()
        msv_orders_stateNews.setErrorState(state, msg)
    }

    override fun onOrderDeleted(msg: String, position: Int) {
        showToast(msg)
        adapter.remove(position)
        // When the last row is removed, the list is reset and the empty state is shown.
        if (adapter.itemCount == 0) {
            adapter.setNewData(ArrayList())
            showErrorWithCode("", MultiStateView.STATE_EMPTY)
        }
    }

    override fun showError(msg: String) {
        showToast(msg)
    }

    override fun onRetry() {
        msv_orders_stateNews.setViewState(MultiStateView.STATE_LOADING)
        // Shows the loading state, then reuses the refresh path, so replaceData becomes true and
        // load-more is re-enabled.
        refreshListener.onRefresh(mrl_orders_refresh_news)
    }
}
