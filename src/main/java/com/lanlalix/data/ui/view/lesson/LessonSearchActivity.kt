/*
 * Searches media accounts by keyword through TabLessonPresenter, lists them, and lets the user
 * follow an account or open its page. A search or pull-to-refresh calls presenter.refresh and
 * pull-up calls loadNextPage. Both answers land in showHotAndCommendList, where isRefresh picks
 * between replacing and appending and hasMore gates the next pull-up. Follow taps go to
 * followWeMedia and come back as updateFollowState for the same row position.
 */
package com.lanlalix.data.ui.view.lesson

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.entity.set.WeMediaFollowItem
import com.lanlalix.data.helper.BookFriendClicker
import com.lanlalix.data.ui.adapter.AttentionAdapter
import com.lanlalix.data.ui.bridge.set.AttentionView
import com.lanlalix.data.ui.presenter.lesson.TabLessonPresenter
import com.lanlalix.data.ui.view.set.attention.AttentionDetailActivity
import com.lanlalix.data.ui.view.set.login.LoginActivity
import com.lanlalix.data.weight.MultiStateView
import kotlinx.android.synthetic.main.activity_lesson_search.*
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

/**
 * 自媒体搜索: 按关键字分页查找, 可关注、打开主页
 */
class LessonSearchActivity : BaseViewStateActivity<AttentionView, TabLessonPresenter>(), AttentionView, BookFriendClicker {

    private var memberInfo: MemberInfo? = null
    /**
     * Set only by the search button, so pull-to-refresh repeats the last submitted keyword.
     */
    private var keyword = ""
    private var isRefresh = true
    private var hasMore = true
    private lateinit var attentionAdp: AttentionAdapter

    override fun getLayoutId() = R.layout.activity_lesson_search

    override fun createPresenter() = TabLessonPresenter(this)

    override fun loadMemberInfo() {
        memberInfo = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey) as? MemberInfo
    }

    override fun initViews() {
        val margin13 = resources.getDimension(R.dimen.margin_13).toInt()
        attentionAdp = AttentionAdapter(ArrayList())
        attentionAdp.bindRecyclerView(recycle_lesson_search).linear(LinearLayoutManager.VERTICAL, SpacesItemDecoration(0, margin13, 0, margin13))
        attentionAdp.setClicker(this)
        recycle_lesson_search.adapter = attentionAdp
        attentionAdp.setOnItemClickListener { adapter, _, position ->
            (adapter.getItem(position) as? WeMediaFollowItem)?.let { onUserClick(it.userId) }
        }
        mrl_lesson_search.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) = search()

            override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
                // Cleared before the request so the answer is appended rather than replacing the
                // list.
                isRefresh = false
                if (hasMore) presenter.loadNextPage(memberInfo?.userAuth ?: "", keyword) else {
                    mrl_lesson_search.finishRefresh()
                    // With no more pages, load-more stays off until the next search turns it back
                    // on.
                    mrl_lesson_search.setLoadMore(false)
                    showMessage(getString(R.string.no_more))
                }
            }
        })
        tv_lesson_search.setOnClickListener {
            keyword = et_lesson_search.text.toString().trim()
            search()
        }
        // Before any search, the empty state carries the search hint as its message.
        msv_lesson_search.setErrorState(MultiStateView.STATE_EMPTY, getString(R.string.lesson_search_hint))
    }

    private fun search() {
        // An empty keyword sends nothing; finishRefresh still stops a spinner started by a pull.
        if (keyword.isEmpty()) {
            mrl_lesson_search.finishRefresh()
            showMessage(getString(R.string.lesson_search_hint))
            return
        }
        isRefresh = true
        mrl_lesson_search.setLoadMore(true)
        msv_lesson_search.viewState = MultiStateView.STATE_LOADING
        // Guests search with an empty user auth.
        presenter.refresh(memberInfo?.userAuth ?: "", keyword)
    }

    override fun showHotAndCommendList(hot: MutableList<WeMediaFollowItem>, commend: MutableList<WeMediaFollowItem>, more: Boolean) {
        msv_lesson_search.viewState = MultiStateView.STATE_CONTENT
        mrl_lesson_search.finishRefresh()
        // Only the commend list is shown here; the hot list is ignored.
        if (isRefresh) attentionAdp.setNewData(commend) else attentionAdp.addData(commend)
        // Checked after the update, so an empty first page shows the empty state with no message,
        // while an empty later page keeps the rows already loaded.
        if (attentionAdp.data.isEmpty()) msv_lesson_search.setErrorState(MultiStateView.STATE_EMPTY, "")
        hasMore = more
    }

    override fun showError(error: Int, message: String) {
        mrl_lesson_search.finishRefresh()
        msv_lesson_search.setErrorState(error, message)
    }

    override fun onFollowClick(userId: String, isFollow: Boolean, position: Int, fromHeader: Boolean) {
        // Member info is read again because the user may have logged in since the screen opened; a
        // guest goes to login instead.
        loadMemberInfo()
        val member = memberInfo

        // userId must be a decimal integer string, because toInt throws NumberFormatException
        // otherwise.
        if (member == null) startActivity(Intent(this, LoginActivity::class.java))
        else presenter.followWeMedia(member.userAuth, userId.toInt(), isFollow, position)
    }

    override fun updateFollowState(position: Int, isFollow: Boolean) {
        // An out-of-range position gives null and changes nothing; setData puts the same item back
        // so its row is redrawn with the new follow state.
        attentionAdp.getItem(position)?.let {
            it.isFollow = isFollow
            attentionAdp.setData(position, it)
        }
    }

    override fun showFollowError() {
        showMessage(getString(R.string.error_follow))
    }

    override fun onUserClick(userId: String) {
        startActivity(Intent(this, AttentionDetailActivity::class.java).putExtra(AttentionDetailActivity.contentIdKey, userId))
    }
}
