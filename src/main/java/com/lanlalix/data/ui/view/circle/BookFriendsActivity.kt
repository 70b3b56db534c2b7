/*
 * Shows a paged list of book friends in a pull-to-refresh list, fetched through TabCirclePresenter
 * with the saved member's id and auth. A refresh sets replaceList so the next result replaces the
 * adapter data, while load-more appends, and hasMore from each result decides whether another page
 * is requested. Follow taps go to the presenter, whose result updates the row and is broadcast as
 * an EBFollowStateCheck on EventBus. followPending stops this screen from reloading on its own
 * broadcast, while such events arriving when no follow is pending trigger a full reload.
 * MemberInfo events swap the member used for later requests.
 */
package com.lanlalix.data.ui.view.circle

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.hannesdorfmann.mosby.mvp.MvpPresenter
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.circle.BookFriendInfo
import com.lanlalix.data.entity.circle.DynamicInfo
import com.lanlalix.data.entity.eb.EBFollowStateCheck
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.isLogin
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.helper.BookFriendClicker
import com.lanlalix.data.ui.adapter.BookFriendAdapter
import com.lanlalix.data.ui.bridge.circle.TabCircleiew
import com.lanlalix.data.ui.presenter.circle.TabCirclePresenter
import com.lanlalix.data.weight.MultiStateView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.ListUtils
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

class BookFriendsActivity : BaseViewStateActivity<TabCircleiew, TabCirclePresenter>(), BookFriendClicker, TabCircleiew, MultiStateView.OnRetryClick {

    /**
     * Null when no member is saved or after a MemberInfo event with isExitApp; requests then use
     * empty auth and id 0.
     */
    private var memberInfo: MemberInfo? = null
    private lateinit var bookFriendAdp: BookFriendAdapter
    /**
     * Set when this screen sends a follow request and cleared in onResume, so follow events it
     * posts itself do not trigger a reload, while events posted elsewhere do.
     */
    private var followPending = false

    override fun getLayoutId(): Int {
        return R.layout.activity_book_friends
    }

    /**
     * Taken from the last showBookFriends call; false stops load-more from asking the presenter.
     */
    private var hasMore: Boolean = true
    private val refreshListener: MaterialRefreshListener = object : MaterialRefreshListener() {
        override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
            // Re-enables load-more, which the no-more branch below turns off.
            findViewById<MaterialRefreshLayout>(R.id.mrl_coins_refresh_news).setLoadMore(true)
            replaceList = true
            presenter.refreshDynamics(userId, userAuth)
        }

        override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
            super.onRefreshLoadMore(materialRefreshLayout)
            replaceList = false
            if (hasMore) {
                presenter.loadDynamics(userId, userAuth)
            } else {
                findViewById<MaterialRefreshLayout>(R.id.mrl_coins_refresh_news).finishRefresh()
                findViewById<MaterialRefreshLayout>(R.id.mrl_coins_refresh_news).setLoadMore(false)
                // When no page is left, the spinner is stopped and load-more stays disabled until
                // the next refresh.
                showMessage(getString(R.string.no_more))
            }
        }
    }
    /**
     * Chooses in showBookFriends whether the incoming page replaces or extends the adapter data;
     * set before each request.
     */
    private var replaceList: Boolean = true

    override fun createPresenter(): TabCirclePresenter {
        return createTabPresenter()
    }

    fun createTabPresenter() = TabCirclePresenter(this)

    override fun loadMemberInfo() {
        // Registered here and unregistered in onDestroy, so both subscribers below receive events
        // for the activity's lifetime.
        EventBus.getDefault().register(this)
        presenter.setDynamic(false)
        val saved = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey)
        // Any stored value that is not a MemberInfo leaves the screen without a member.
        memberInfo = if (saved is MemberInfo) saved else null
    }

    override fun initViews() {
        val recyclerAdapter = BookFriendAdapter(ArrayList<BookFriendInfo>())
        val spacingValue = resources.getDimension(R.dimen.margin_13).toInt()
        recyclerAdapter.bindRecyclerView(findViewById<RecyclerView>(R.id.recycle_coins))
                .linear(LinearLayoutManager.VERTICAL, SpacesItemDecoration(spacingValue))
        recyclerAdapter.setClicker(this)
        bookFriendAdp = recyclerAdapter

        findViewById<RecyclerView>(R.id.recycle_coins).adapter = recyclerAdapter
        bookFriendAdp.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            // Opens the detail screen for the row's author by its createdby id; items that are not
            // BookFriendInfo are ignored.
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                (adapter.getItem(position) as? BookFriendInfo)?.let { openTrendDetail(it.createdby) }
            }
        })
        findViewById<MultiStateView>(R.id.msv_coins_stateNews).setRetryOnClick(this)
        findViewById<MaterialRefreshLayout>(R.id.mrl_coins_refresh_news).setMaterialRefreshListener(refreshListener)
        // Loads the first page once the views and listener are wired.
        presenter.refreshDynamics(userId, userAuth)
    }

    override fun showBookFriends(t: List<BookFriendInfo>, more: Boolean) {
        findViewById<MultiStateView>(R.id.msv_coins_stateNews).setViewState(MultiStateView.STATE_CONTENT)
        findViewById<MaterialRefreshLayout>(R.id.mrl_coins_refresh_news).finishRefresh()
        when {
            // An empty page, from either a refresh or a load-more, switches the view to the empty
            // state with no message and leaves the adapter data unchanged.
            ListUtils.isEmpty(t) -> showActionError(MultiStateView.STATE_EMPTY, "")
            replaceList -> bookFriendAdp.setNewData(t)
            else -> bookFriendAdp.addData(t)
        }
        // Stored after the data is applied so the next load-more uses this result.
        hasMore = more
    }

    override fun onRetry() {
        findViewById<MultiStateView>(R.id.msv_coins_stateNews).setViewState(MultiStateView.STATE_LOADING)
        findViewById<MaterialRefreshLayout>(R.id.mrl_coins_refresh_news).let {
            // Reuses the refresh path, so a retry also re-enables load-more and replaces the list.
            refreshListener.onRefresh(it)
        }
    }

    override fun showActionError(action: Int, error: String) {
        findViewById<MaterialRefreshLayout>(R.id.mrl_coins_refresh_news).finishRefresh()
        findViewById<MultiStateView>(R.id.msv_coins_stateNews).setErrorState(action, error)
    }

    /**
     * Empty string when no member is set.
     */
    val userAuth: String
        get() = memberInfo?.userAuth ?: ""

    // Context has a hidden getUserId(); the getter takes another JVM name
    @get:JvmName("getMemberId")
    val userId: Int
        get() = memberInfo?.userId ?: 0


    /**
     * Tapping a user opens the same detail screen as tapping a row.
     */
    override fun onUserClick(userId: String) {
        openTrendDetail(userId)
    }

    override fun onFollowClick(userId: String, isFollow: Boolean, position: Int, fromHeader: Boolean) {
        if (isLogin()) {
            followPending = true
            memberInfo?.let {
                // The id arrives as a String and is parsed to Int for the presenter; position is
                // passed through so updateFollowState can find the row.
                presenter.followUser(it.userAuth, Integer.parseInt(userId), isFollow, position)
            }
        }
    }

    override fun updateFollowState(position: Int, isFollowed: Boolean) {
        // A null item for the position skips the row update, but the event is still posted.
        val info: BookFriendInfo? = bookFriendAdp.getItem(position)
        info?.let {
            it.isFollow = isFollowed
            bookFriendAdp.setData(position, it)
        }
        // Delivered to registered subscribers, this activity included, which ignores it while
        // followPending is true.
        EventBus.getDefault().post(EBFollowStateCheck(isFollowed))
    }

    override fun showFollowError() {
        showToast(getString(R.string.error_follow))
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Returning to this screen clears the flag, so later follow events from other screens
        // trigger a reload.
        followPending = false
    }

    @Subscribe
    fun onEBFollowStateCheck(event: EBFollowStateCheck) {
        // Reloads the whole list from page one through onRetry, showing the loading state first.
        if (!followPending) {
            onRetry()
        }
    }

    @Subscribe
    fun updateInfo(info: MemberInfo) {
        // A logout event clears the member, so later requests go out with empty auth and id 0.
        if (info.isExitApp) {
            memberInfo = null
        } else {
            memberInfo = info
        }
    }

    private fun openTrendDetail(createdby: String) {
        // Nothing happens when isLogin() fails.
        if (isLogin()) {
            val bundle = Bundle()
            // The author id is passed as a Serializable String under DetailBFTrendsActivity's info
            // key.
            bundle.putSerializable(DetailBFTrendsActivity.getInfoKey(), createdby)

            val intent = Intent(this, DetailBFTrendsActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }
}
