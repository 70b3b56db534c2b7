/*
 * Shows the user's shell (coin) balance, a list of tasks that earn shells and a paged list of
 * magazines that can be exchanged for shells, with a radio group switching between the two lists.
 * initData reads the stored member info before initViews uses it. initViews wires the views and
 * asks the presenter for tasks and the first magazine page. The presenter answers through the
 * MyCoinsView callbacks below. Pull-to-refresh and load-more share the isRefresh and hasMore
 * flags, which decide whether a result replaces the list, is appended to it, or whether paging
 * stops.
 */
package com.lanlalix.data.ui.view.set.wallet

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.set.MagazineItem
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.entity.set.TaskItem
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.show
import com.lanlalix.data.ui.bridge.set.MyCoinsView
import com.lanlalix.data.ui.presenter.set.MyCoinsPresenter
import com.lanlalix.data.ui.view.news.MagazineDetailActivity
import com.lanlalix.data.weight.MultiStateView
import kotlinx.android.synthetic.main.activity_my_coins.*
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.ListUtils
import yst.vodjk.library.utils.glide.GlideLoader
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

/**
 *  我的贝壳（积分）
 */
class MyCoinsActivity : BaseViewStateActivity<MyCoinsView, MyCoinsPresenter>(), MyCoinsView, MultiStateView.OnRetryClick {

    override fun createPresenter() = MyCoinsPresenter()

    override fun getLayoutId() = R.layout.activity_my_coins

    // task
    private lateinit var taskAdapter: BaseQuickAdapter<TaskItem, BaseViewHolder>

    // gold exchange
    private var magazineItems: MutableList<MagazineItem> = mutableListOf()

    private lateinit var magazinAdapter: BaseQuickAdapter<MagazineItem, BaseViewHolder>


    /**
     * Null when nothing is stored under memberInfoKey or the stored object is not a MemberInfo;
     * the balance text then keeps its layout default.
     */
    private var memberInfo: MemberInfo? = null

    override fun initData() {
        memberInfo = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey) as? MemberInfo
    }

    override fun initViews() {
        memberInfo?.let {
            tv_gold_coin.text = it.gold.toString()
        }
        // The btn_gold_task id shows the task frame; any other checked id shows the exchange
        // frame, so the two frames are never shown together.
        rg_gold_doc.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                if (checkedId == R.id.btn_gold_task) {
                    frame_task_container.show()
                    frame_exchange_container.hide()
                } else {
                    frame_task_container.hide()
                    frame_exchange_container.show()
                }
            }

        })
        // Opens the coin record screen in exchange mode, the same destination as the wallet page's
        // exchange entry.
        tv_vtb_textbtn.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt(CoinRecordActivity.orderTypeKey, CoinRecordActivity.exchangeType)
            val intent = Intent(this@MyCoinsActivity, CoinRecordActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
        // initMagazineList assigns magazinAdapter before it calls presenter.refresh, so
        // showMagazineList can read the lateinit adapter when the first page arrives.
        loadGoldTasks()
        initMagazineList()
    }

    /**
     * 加载任务数据
     */
    private fun loadGoldTasks() {
        presenter.loadTasks()
    }

    /**
     * Presenter callback that shows the task empty text without looking at the task list.
     */
    override fun onLoadFinished() {
        tv_task_empty.show()
    }

    /**
     * A new adapter is built for each call, with the given tasks as its data, so every call
     * replaces the whole task list; num 5 is shown as "+5".
     */
    override fun showTaskList(tasks: List<TaskItem>) {
        //  任务列表
        taskAdapter = object : BaseQuickAdapter<TaskItem, BaseViewHolder>(R.layout.adapter_task_coin, tasks) {
            override fun convert(helper: BaseViewHolder, item: TaskItem) {
                helper.setText(R.id.tv_task_des, item.task)
                helper.setText(R.id.tv_task_coin, "+" + item.num)
            }
        }.bindRecyclerView(recycle_gold_task).initContext(this).linear(LinearLayoutManager.VERTICAL)

        recycle_gold_task.let {
            it.adapter = taskAdapter
        }

    }

    private fun initMagazineList() {
        // 贝壳兑换
        magazinAdapter = object : BaseQuickAdapter<MagazineItem, BaseViewHolder>(R.layout.adapter_magazine_item, magazineItems) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: MagazineItem) {
                val imageView = helper.getView<ImageView>(R.id.iv_magazine_image)
                val priceTxt = helper.getView<TextView>(R.id.tv_magazine_price)
                priceTxt.text = "价格：￥${item.price}"
                // Assigning flags replaces the paint's whole flag set with the strike-through
                // flag, so the list price appears crossed out next to the shell cost.
                priceTxt.getPaint().flags = Paint.STRIKE_THRU_TEXT_FLAG //中划线

                GlideLoader.loadImage(this@MyCoinsActivity, imageView, item.image, R.mipmap.bg_magazine_small, R.mipmap.bg_magazine_small)
                helper.setText(R.id.tv_magazine_title, item.title)
                helper.setText(R.id.tv_magazine_number, "总第${item.number}期")
                helper.setText(R.id.tv_magazine_gold_coin, "贝壳" + item.gold)
                helper.setText(R.id.tv_magazine_price, "价格：￥${item.price}")
                // Joins year, issue number and the publish value into one line, for example
                // "…年第3期…出版".
                helper.setText(R.id.tv_magazine_info_time_price, "${item.year}年第${item.number}期${item.publish}出版")
                // This list never offers direct purchase, so the buy icon is always hidden.
                helper.setVisible(R.id.iv_magazine_buy, false)
            }
        }.bindRecyclerView(recycle_refresh).initContext(this)
            .linear(LinearLayoutManager.VERTICAL, SpacesItemDecoration(0, 0, 0, resources.getDimension(R.dimen.margin_13).toInt()))
        recycle_refresh.let {
            it.adapter = magazinAdapter
            magazinAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    (adapter.getItem(position) as? MagazineItem)?.let {
                        val bundle = Bundle()
                        bundle.putSerializable(MagazineDetailActivity.infoKey, it)
                        val intent = Intent(this@MyCoinsActivity, MagazineDetailActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }

            })
        }
        mrl_refresh.setMaterialRefreshListener(refreshListener)
        // isRefresh is still false here, so this first page goes through addData onto the empty
        // list instead of setNewData.
        presenter.refresh()
    }


    /**
     * 刷新和加载更多监听
     */
    private val refreshListener = object : MaterialRefreshListener() {

        // Load-more is enabled again, since it may have been switched off when the last page was
        // reached. isRefresh makes the coming result replace the list.
        override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
            mrl_refresh.setLoadMore(true)
            isRefresh = true
            presenter.refresh()
        }

        override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
            super.onRefreshLoadMore(materialRefreshLayout)
            // Clearing isRefresh makes the next result append. When the last result reported no
            // more pages, nothing is requested: the indicator stops, load-more is disabled and the
            // no_more message is shown.
            isRefresh = false
            if (hasMore) {
                presenter.loadMore()
            } else {
                mrl_refresh.finishRefresh()
                mrl_refresh.setLoadMore(false)
                showMessage(getString(R.string.no_more))
            }
        }
    }

    private var isRefresh = false

    private var hasMore = true

    /**
     * An empty page leaves the current items in place and shows the exchange empty text only when
     * there are none; a page with items hides it. The more flag is still stored, so an empty page
     * with more=false ends paging.
     */
    override fun showMagazineList(t: List<MagazineItem>, more: Boolean) {
        // Switches the state view to content and stops the refresh indicator for both refresh and
        // load-more results. For example, a refresh returning 10 items replaces the list, and a
        // later load-more returning 10 more grows it to 20.
        msv_coins_stateNews.setViewState(MultiStateView.STATE_CONTENT)
        mrl_refresh.finishRefresh()
        t.run {
            if (ListUtils.isEmpty(t)) {
                if (magazinAdapter.data.isEmpty()) tv_exchange_empty.show()
                return@run
            }
            tv_exchange_empty.hide()
            if (isRefresh) magazinAdapter.setNewData(t)
            else magazinAdapter.addData(t)
        }
        hasMore = more

    }

    /**
     * Stops the indicator and hands the code and message to the state view. Items and hasMore stay
     * as they were, so a later load-more can try again.
     */
    override fun showErrorWithCode(msg: String, state: Int) {
        mrl_refresh.finishRefresh()
        msv_coins_stateNews.setErrorState(state, msg)
    }

    override fun onRetry() {
    }


}
