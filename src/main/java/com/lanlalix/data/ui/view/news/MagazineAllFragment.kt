/*
 * Shows a three-column grid of magazines for one category, paged through a pull-to-refresh layout,
 * and opens the detail screen when a cover is tapped. initViews builds the adapter and asks the
 * presenter for the first page. The presenter answers through showMoreItems or showError. The
 * replaceData and hasMore fields carry state from the refresh listener to those callbacks: a
 * refresh sets replaceData so the page replaces the list, and a load-more clears it so the page is
 * appended.
 */
package com.lanlalix.data.ui.view.news

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateFragment
import com.lanlalix.data.entity.set.MagazineItem
import com.lanlalix.data.ui.bridge.news.TabNewsView
import com.lanlalix.data.ui.presenter.news.TabNewsPresenter
import com.lanlalix.data.weight.MultiStateView
import kotlinx.android.synthetic.main.frag_magazine_all.*
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

class MagazineAllFragment : BaseViewStateFragment(), TabNewsView<MagazineItem>, MultiStateView.OnRetryClick {
    companion object {
        val key = "magazine"
    }

    private lateinit var adapter: BaseQuickAdapter<MagazineItem, BaseViewHolder>
    /**
     * Keeps "0" only when the fragment has no arguments at all; readArguments falls back to "2"
     * when arguments exist but lack the key.
     */
    private var indexCatId = "0"
    private var hasMore = true
    /**
     * Starts true so the first page, requested from initViews, replaces the empty list rather than
     * being appended to it.
     */
    private var replaceData = true
    /**
     * Handed to the adapter as its backing list.
     */
    private var items: MutableList<MagazineItem> = arrayListOf()

    override fun createPresenter(): TabNewsPresenter = TabNewsPresenter()

    override fun readArguments() {
        arguments?.apply {
            indexCatId = getString(key, "2")
        }
    }

    override fun getLayoutId(): Int = R.layout.frag_magazine_all

    override fun onViewInflated(view: View?) {
    }

    override fun initViews() {
        // The adapter has to exist before the click listener is attached and before the first
        // refresh delivers data to showMoreItems.
        adapter = object :
        BaseQuickAdapter<MagazineItem,BaseViewHolder>(
            R.layout.adapter_all_magazine_item,
            items
            ){
            override fun convert(helper: BaseViewHolder, item: MagazineItem?) {
                item?.apply {
                    helper.getView<SimpleDraweeView>(R.id.iv_magezine_all_item).setImageURI(image)
                    helper.setText(R.id.tv_magezine_all_item, publish)
                }
            }

        }.bindRecyclerView(recycle_refresh).initContext(activity).grid(3)
        recycle_refresh.adapter = adapter
        adapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
                when (val item = adapter.getItem(position)) {
                    is MagazineItem -> {
                        val bundle = Bundle()
                        bundle.putSerializable(MagazineDetailActivity.infoKey, item)
                        activity?.apply {
                            Intent(this, MagazineDetailActivity::class.java).apply {
                                putExtras(bundle)
                            }.run {
                                this@apply.startActivity(this)
                            }
                        }
                    }
                }
            }
        msv_magazine_all.setRetryOnClick(this)
        mrl_refresh.setMaterialRefreshListener(refreshListener)
        (presenter as TabNewsPresenter).refresh(indexCatId)
    }

    override fun onRetry() {
        // Goes through the same listener as a pull-down, so a retry also turns load-more back on
        // and resets replaceData to true.
        this@MagazineAllFragment.msv_magazine_all.setViewState(MultiStateView.STATE_LOADING)
        refreshListener.onRefresh(mrl_refresh)
    }

    override fun showMoreItems(t: List<MagazineItem>, hasMoreData: Boolean) {
        msv_magazine_all.setViewState(MultiStateView.STATE_CONTENT)
        mrl_refresh.finishRefresh()
        // Overwritten by every page, so only the most recent page decides whether
        // onRefreshLoadMore asks for another.
        hasMore = hasMoreData
        when (t.size) {
            // An empty page never reaches the adapter; after a load-more the rows already shown
            // are left in place.
            0 -> if (replaceData) {
                //没有数据了
                showError("", MultiStateView.STATE_EMPTY)
            }
            else -> {
                if (replaceData) {
                    adapter.setNewData(t)
                } else {
                    adapter.addData(t)
                }
            }
        }
    }

    override fun showError(msg: String, state: Int) {
        // Stops the spinner first so a failed refresh or load-more does not leave it running under
        // the error view.
        mrl_refresh.finishRefresh()
        msv_magazine_all.setErrorState(state, msg)
    }

    /**
     * A property initializer, so it already exists when initViews and onRetry hand it out.
     */
    private val refreshListener = (object : MaterialRefreshListener() {
        override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
            // Undoes the setLoadMore(false) made once the last page was reached, so paging works
            // again after a refresh.
            mrl_refresh.setLoadMore(true)
            replaceData = true
            (presenter as TabNewsPresenter).refresh(indexCatId)
        }

        override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
            super.onRefreshLoadMore(materialRefreshLayout)
            // Cleared before the hasMore check, so the next page delivered through showMoreItems
            // is appended, not swapped in.
            replaceData = false
            if (hasMore) {
                (presenter as TabNewsPresenter).loadNextPage(indexCatId)
            } else {
                // With no pages left, the presenter is not called, so the load-more spinner is
                // stopped here and further load-more is disabled until the next refresh.
                mrl_refresh.finishRefresh()
                mrl_refresh.setLoadMore(false)
                showMessage(getString(R.string.no_more))
            }
        }
    })
}
