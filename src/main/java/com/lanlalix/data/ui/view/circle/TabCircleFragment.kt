/*
 * Shows the circle tab: a feed of dynamics and a book-friend list, each in its own pull-to-refresh
 * list, with one presenter feeding both through the view callbacks. Loading starts in initViews. A
 * logged-in member gets the dynamics feed, while a guest, an empty first page or a showError call
 * switches to the friends list through reloadAll. The fields replaceData, hasMore and isDynamicTab
 * are shared by both lists: they decide whether results replace or append, whether load-more asks
 * for another page, and which refresh layout is stopped. Member changes arrive through the
 * subscribed updateInfo, which switches the tab again.
 */
package com.lanlalix.data.ui.view.circle

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.RelativeLayout
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.hannesdorfmann.mosby.mvp.MvpPresenter
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateFragment
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.circle.BookFriendInfo
import com.lanlalix.data.entity.circle.DynamicInfo
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.isNetworkAvailable
import com.lanlalix.data.extension.setClickListeners
import com.lanlalix.data.extension.show
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.helper.BookFriendClicker
import com.lanlalix.data.helper.Clicker
import com.lanlalix.data.ui.adapter.BookFriendAdapter
import com.lanlalix.data.ui.adapter.DynamicAdapter
import com.lanlalix.data.ui.bridge.circle.TabCircleiew
import com.lanlalix.data.ui.presenter.circle.TabCirclePresenter
import com.lanlalix.data.ui.view.MainActivity
import com.lanlalix.data.ui.view.set.login.LoginActivity
import com.lanlalix.data.weight.MultiStateView
import kotlinx.android.synthetic.main.frag_tab_circle.*
import org.greenrobot.eventbus.Subscribe
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.ListUtils
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

class TabCircleFragment : BaseViewStateFragment(), BookFriendClicker, Clicker,
        TabCircleiew {
    /**
     * Cached login; null means the fragment acts as a guest and sends userId 0 with an empty auth
     * where it sends anything.
     */
    private var member: MemberInfo? = null
    /**
     * Set from the last showDynamics or showBookFriends result, whichever list it came from; reset
     * to true on every tab switch.
     */
    private var hasMore = true
    /**
     * True makes the next result replace the adapter data, false appends it: after 20 loaded rows,
     * a load-more page of 10 gives 30.
     */
    private var replaceData = true
    /**
     * Chooses which refresh layout finishLoadingNoMore stops.
     */
    private var isDynamicTab = true
    private lateinit var dynamicAdp: DynamicAdapter
    private lateinit var bookFriendAdp: BookFriendAdapter

    /**
     * Lazy so resources are only read once the fragment is attached, at first use in initViews.
     */
    private val margin_13 : Int by lazy { resources.getDimension(R.dimen.margin_13).toInt() }
    /**
     * The fragment must be hosted by MainActivity, otherwise the first use of this cast throws
     * ClassCastException.
     */
    private val mainActity: MainActivity by lazy { activity as MainActivity }
    override fun createPresenter(): MvpPresenter<*> {
        return newPresenter()
    }

    override fun loadMemberInfo() {
        // The safe cast yields null when nothing is stored under the key or it is another type, so
        // the fragment then behaves as a guest.
        member = DataStoreUtil.getInstance(mainActity).getObject(RYConfig.memberInfoKey) as? MemberInfo
    }

    override fun onViewInflated(view: View?) {
    }

    override fun initViews() {
        // The top bar is resized to the status bar height so content starts below it; a zero
        // height keeps the layout's own size.
        if (mainActity.getStatusBarHeight() > 0) {
            val headParams = linear_circle_top.layoutParams as RelativeLayout.LayoutParams
            headParams.height = mainActity.getStatusBarHeight()
            linear_circle_top.layoutParams = headParams
        }
        initDynamicList()
        initFriendList()
        activity?.let {
            // All four views route to onClick below.
            setClickListeners(it, this, iv_find_him,
                    iv_find_friend,
                    iv_dynamic,
                    linear_find_friend)
        }
        // Must run after both lists are set up, since a guest or an empty result immediately
        // switches to the friends list.
        loadDynamicList()
    }

    private fun loadDynamicList() {
        // A guest goes straight to the friends list rather than asking for dynamics.
        if (member == null) {
            reloadAll()
        } else {
            member?.let {
                (presenter as TabCirclePresenter).refreshDynamics(it.userId, it.userAuth)
            }
        }
    }

    private fun initFriendList() {
        bookFriendAdp = BookFriendAdapter(ArrayList())
        // Vertical like the dynamic list; spacing comes from margin_13.
        bookFriendAdp.bindRecyclerView(recycle_friends).linear(LinearLayoutManager.VERTICAL, SpacesItemDecoration(margin_13))
        bookFriendAdp.setClicker(this)
        recycle_friends.adapter = bookFriendAdp
        // Tapping a friend row opens that friend's detail screen by its createdby value.
        bookFriendAdp.setOnItemClickListener { adapter, _, position ->
            (adapter.getItem(position) as? BookFriendInfo)?.let {
                startDetailActivity(it.createdby)
            }
        }
        mrl_friends_refresh.setMaterialRefreshListener(refreshListener)
    }

    private fun startDetailActivity(createdby: String) {
        // Offline taps do nothing, with no message shown.
        if (isNetworkAvailable(mainActity)) {
            val extras = Bundle().apply {
                putSerializable(DetailBFTrendsActivity.getInfoKey(), createdby)
            }
            mainActity.startActivity(Intent(mainActity, DetailBFTrendsActivity::class.java).apply {
                putExtras(extras)
            })
        }
    }

    /**
     * Shared by both refresh layouts, so a pull on either list runs the same path, which starts
     * from the dynamics feed.
     */
    private val refreshListener = object : MaterialRefreshListener() {
        override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
            replaceData = true
            loadDynamicList()
        }

        override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
            super.onRefreshLoadMore(materialRefreshLayout)
            replaceData = false
            // When the last result said no more, the layout is stopped and load-more disabled
            // instead of asking again.
            if (hasMore) {
                if (member == null) {
                    (presenter as TabCirclePresenter).loadDynamics(0, "")
                } else {
                    member?.let {
                        (presenter as TabCirclePresenter).loadDynamics(it.userId, it.userAuth)
                    }
                }
            } else {
                this@TabCircleFragment.finishLoadingNoMore()
            }
        }
    }

    private fun initDynamicList() {
        dynamicAdp = DynamicAdapter(ArrayList())
        // Vertical spacing of margin_13 above and below each dynamic, none at the sides.
        dynamicAdp.bindRecyclerView(recycle_refresh).linear(LinearLayoutManager.VERTICAL, SpacesItemDecoration(0, margin_13, 0, margin_13))
        dynamicAdp.setClicker(this)
        recycle_refresh.adapter = dynamicAdp
        mrl_refresh.setMaterialRefreshListener(refreshListener)
    }

    override fun getLayoutId(): Int = R.layout.frag_tab_circle

    fun newPresenter(): TabCirclePresenter = TabCirclePresenter(mainActity)

    override fun onClick(v: View?) {
        if (v != null) {
            when {
                // Finding friends needs no login, unlike iv_find_him, which sends a guest to
                // LoginActivity.
                v == linear_find_friend ||
                        v == iv_find_friend -> {
                    //查找朋友
                    mainActity.startActivity(Intent(mainActity, BookFriendsActivity::class.java))
                }
                v == iv_find_him -> {
                    if (this.member == null) {
                        mainActity.startActivity(Intent(mainActity, LoginActivity::class.java))
                    } else {
                        mainActity.startActivity(Intent(mainActity, BookFriendsActivity::class.java))
                    }
                }
                v == iv_dynamic -> {
                    switchToDynamicTab()
                    // A guest only switches the tab here; no refresh is requested.
                    member?.let {
                        (presenter as TabCirclePresenter).refreshDynamics(it.userId, it.userAuth)
                    }
                }
            }
        }
    }

    fun finishLoadingNoMore() {
        // Only the list that is currently showing is stopped and has load-more turned off.
        if (isDynamicTab) {
            mrl_refresh.finishRefresh()
            mrl_refresh.setLoadMore(false)
        } else {
            mrl_friends_refresh.finishRefresh()
            mrl_friends_refresh.setLoadMore(false)
        }
        showMessage(getString(R.string.no_more))
    }

    override fun showDynamics(dynamics: List<DynamicInfo>, more: Boolean) {
        mrl_refresh.finishRefresh()
        // An empty feed switches to the friends tab instead of showing an empty list; an empty
        // load-more page leaves the loaded dynamics in place.
        if (replaceData && ListUtils.isEmpty(dynamics)) {
            reloadAll()
        } else {
            if (replaceData) {
                dynamicAdp.setNewData(dynamics)
            } else {
                dynamicAdp.addData(dynamics)
            }
        }
        // Stored even when an empty first page triggered reloadAll, though switchToFriendsTab
        // reset it to true first.
        hasMore = more
    }

    override fun showError(error: Int, msg: String) {
        mrl_refresh.finishRefresh()
        // Any dynamics error falls back to the friends list, which issues a fresh refresh request.
        reloadAll()
    }

    private fun reloadAll() {
        // Switching first makes the following refresh replace data and marks the presenter as not
        // in dynamic mode.
        switchToFriendsTab()
        if (member == null) {
            (presenter as TabCirclePresenter).refreshDynamics(0, "")
        } else {
            member?.let {
                (presenter as TabCirclePresenter).refreshDynamics(it.userId, it.userAuth)
            }
        }
    }

    private fun switchToFriendsTab() {
        replaceData = true
        hasMore = true
        isDynamicTab = false
        // Only the dynamics container is hidden; iv_dynamic stays as updateFollowButton last set
        // it.
        container_dynamic.hide()
        (presenter as TabCirclePresenter).setDynamic(false)
    }

    private fun switchToDynamicTab() {
        replaceData = true
        isDynamicTab = true
        hasMore = true
        // The entry button is hidden while the feed itself is showing.
        iv_dynamic.hide()
        container_dynamic.show()
        (presenter as TabCirclePresenter).setDynamic(true)
    }

    override fun showBookFriends(friends: List<BookFriendInfo>, more: Boolean) {
        mrl_friends_refresh.finishRefresh()
        if (ListUtils.isEmpty(friends)) {
            // An empty friends list only stops the refresh, as a failed friends load does.
            showActionError(MultiStateView.STATE_EMPTY, "")
        } else {
            if (replaceData) {
                bookFriendAdp.setNewData(friends)
            } else {
                bookFriendAdp.addData(friends)
            }
        }
        // Kept for the next load-more even when the page was empty.
        hasMore = more
    }

    override fun showActionError(error: Int, msg: String) {
        mrl_friends_refresh.finishRefresh()
    }

    override fun onFollowClick(userId: String, isFollow: Boolean, position: Int, fromHeader: Boolean) {
        if (isNetworkAvailable(mainActity)) {
            // Guests cannot follow; userId must parse as an Int or toInt throws
            // NumberFormatException.
            member?.let {
                (presenter as TabCirclePresenter).followUser(it.userAuth, userId.toInt(), isFollow, position)
            }
        }
    }

    override fun updateFollowState(position: Int, isFollowed: Boolean) {
        // If no item comes back for the position, only the follow button is recomputed.
        bookFriendAdp.getItem(position)?.let {
            it.isFollow = isFollowed
            bookFriendAdp.setData(position, it)
        }
        updateFollowButton()
    }

    private fun updateFollowButton() {
        // the dynamic entry shows while at least one friend is followed
        var followCount = 0
        for (bookFriendInfo in bookFriendAdp.data) {
            if (bookFriendInfo.isFollow) {
                followCount++
            }
        }
        // For example, three friends with one followed gives a count of 1 and shows the button;
        // unfollowing that one gives 0 and hides it.
        if (followCount > 0) {
            iv_dynamic.show()
        } else {
            iv_dynamic.hide()
        }
    }

    override fun onUserClick(userId: String) {
        // Same detail screen as tapping a friend row, keyed by the clicked user id.
        startDetailActivity(userId)
    }

    override fun showFollowError() {
        mainActity.showToast(getString(R.string.error_follow))
    }

    override fun onZanClick(contentId: String) {
        (presenter as TabCirclePresenter).support(contentId)
    }

    /**
     * Does nothing for a guest; otherwise forces a replacing reload of the current list.
     */
    fun refreshDynamics() {
        member?.let {
            replaceData = true
            (presenter as TabCirclePresenter).refreshDynamics(it.userId, it.userAuth)
        }
    }

    @Subscribe
    fun updateInfo(info: MemberInfo) {
        // On logout the view reloads as a guest.
        if (info.isExitApp) {
            member = null

            // Resets the shared flags before the guest refresh, so its result replaces the current
            // list.
            switchToFriendsTab()
            (presenter as TabCirclePresenter).refreshDynamics(0, "")
        } else {
            member = info
            // Logging in always returns to the dynamics feed and reloads it with the new
            // credentials.
            switchToDynamicTab()
            member?.let {
                (presenter as TabCirclePresenter).refreshDynamics(it.userId, it.userAuth)
            }
        }
    }
}
