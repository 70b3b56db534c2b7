/*
 * Paged list fragment. onViewInflated builds the adapter and wires the retry button and the
 * refresh and load-more listeners to the presenter, which must be a RefreshPresenter and answers
 * through showItems or showError. isRefresh records whether the pending result replaces the list
 * or is appended. hasMore, taken from the last page, decides whether load-more asks for another
 * page.
 */
package com.lanlalix.data.base

import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanlalix.data.R
import com.lanlalix.data.extension.getColorRes
import com.lanlalix.data.ui.bridge.ResultFlowsView
import com.lanlalix.data.ui.presenter.base.RefreshPresenter
import com.lanlalix.data.weight.MultiStateView
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

/**
 * 列表页基类: 布局含 msv_refresh > mrl_refresh > recycle_refresh, 数据来自 RefreshPresenter<T> 的分页.
 * 子类给出条目布局(getItemLayoutId)与条目绑定(initAdpItemView), 在 initViews 中发起首次加载.
 */
abstract class BaseRefreshFragment<T> : BaseViewStateFragment(), ResultFlowsView<T> {

    protected lateinit var adapter: BaseQuickAdapter<T, BaseViewHolder>
    /**
     * Stays false after a load-more starts until refresh sets it back, so showItems knows whether
     * to replace or append.
     */
    private var isRefresh = true
    private var hasMore = true
    /**
     * Looked up on every access through view!!, so these throw if used before the view is created
     * or after it is destroyed.
     */
    private val stateView get() = view!!.findViewById<MultiStateView>(R.id.msv_refresh)!!
    private val refreshLayout get() = view!!.findViewById<MaterialRefreshLayout>(R.id.mrl_refresh)!!
    private val recyclerView get() = view!!.findViewById<RecyclerView>(R.id.recycle_refresh)!!

    abstract fun getItemLayoutId(): Int

    abstract fun initAdpItemView(helper: BaseViewHolder, item: T?)

    open fun onItemClick(info: T) {}

    /** 每页数据加入列表后调用 */
    open fun addItems(ts: List<T?>, isRefresh: Boolean) {}

    override fun onViewInflated(view: View?) {
        adapter = object : BaseQuickAdapter<T, BaseViewHolder>(getItemLayoutId(), ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: T?) = initAdpItemView(helper, item)
        }
        adapter.bindRecyclerView(recyclerView).linear(RecyclerView.VERTICAL)
        recyclerView.adapter = adapter
        // Null items from getItem are not passed to onItemClick.
        adapter.setOnItemClickListener { _, _, position -> adapter.getItem(position)?.let { onItemClick(it) } }
        stateView.setRetryOnClick(object : MultiStateView.OnRetryClick {
            override fun onRetry() {
                stateView.viewState = MultiStateView.STATE_LOADING
                refresh()
            }
        })
        refreshLayout.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) = refresh()

            override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
                // With no more pages, the indicator is stopped and load-more is disabled until the
                // next refresh turns it back on.
                if (hasMore) {
                    isRefresh = false
                    (presenter as RefreshPresenter<*>).loadMore()
                } else {
                    refreshLayout.finishRefresh()
                    refreshLayout.setLoadMore(false)
                    showMessage(getString(R.string.no_more))
                }
            }
        })
    }

    private fun refresh() {
        isRefresh = true
        refreshLayout.setLoadMore(true)
        (presenter as RefreshPresenter<*>).refresh()
    }

    override fun showItems(items: List<T>, more: Boolean) {
        refreshLayout.finishRefresh()
        hasMore = more
        if (isRefresh) {
            adapter.setNewData(items)
            // An empty first page shows the empty state. Appended pages never change the state
            // view, so an empty later page just adds nothing.
            if (items.isEmpty()) stateView.setErrorState(MultiStateView.STATE_EMPTY, "") else stateView.viewState = MultiStateView.STATE_CONTENT
        } else {
            adapter.addData(items)
        }
        // Called after the adapter is updated, with the same flag that chose replace or append.
        addItems(items, isRefresh)
    }

    override fun showError(msg: String, state: Int) {
        // Used for failed refreshes and failed load-mores alike; the state value comes from the
        // presenter.
        refreshLayout.finishRefresh()
        stateView.setErrorState(state, msg)
    }

    fun setBackgroundColorRes(colorRes: Int) {
        recyclerView.setBackgroundColor(context!!.getColorRes(colorRes))
    }

    fun setItemDecoration(decoration: RecyclerView.ItemDecoration) {
        recyclerView.addItemDecoration(decoration)
    }
}
