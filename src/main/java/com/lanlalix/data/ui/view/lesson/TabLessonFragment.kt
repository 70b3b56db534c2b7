package com.lanlalix.data.ui.view.lesson

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateFragment
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.entity.set.WeMediaFollowItem
import com.lanlalix.data.extension.isNetworkAvailable
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.helper.BookFriendClicker
import com.lanlalix.data.ui.adapter.AttentionAdapter
import com.lanlalix.data.ui.bridge.set.AttentionView
import com.lanlalix.data.ui.presenter.lesson.TabLessonPresenter
import com.lanlalix.data.ui.view.MainActivity
import com.lanlalix.data.ui.view.set.attention.AttentionDetailActivity
import com.lanlalix.data.weight.MultiStateView
import com.lanlalix.data.weight.header.LessonHeaderView
import kotlinx.android.synthetic.main.frag_tab_lesson.*
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.ListUtils
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

/**
 * Acts as the presenter's view for the lesson tab and receives follow and user clicks from both
 * the header and the list rows, so one follow request path serves both sources.
 */
class TabLessonFragment : BaseViewStateFragment(), BookFriendClicker, AttentionView,
        MultiStateView.OnRetryClick {

    override fun createPresenter() = newPresenter()

    private var memberInfo: MemberInfo? = null
    /**
     * The cast throws if the fragment is attached to any activity other than MainActivity, and
     * every later use of mainActity depends on it.
     */
    private val mainActity: MainActivity by lazy { activity as MainActivity }
    private lateinit var headerView: LessonHeaderView
    private lateinit var attentionAdp: AttentionAdapter
    private var followFromHeader: Boolean = false
    /**
     * Set from the `more` flag of the last response; load-more checks it before asking for another
     * page.
     */
    private var hasMore = true
    /**
     * Decides whether a response replaces the list or appends to it, and whether an empty response
     * shows the error state. Refresh sets it true and load-more sets it false.
     */
    private var isFirstPage = true
    private val refreshListener = object : MaterialRefreshListener() {
        override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
            // Turns load-more back on, because it is switched off once the last page has been
            // reached.
            mrl_datas_refresh.setLoadMore(true)
            isFirstPage = true
            getLessonPresenter().refresh(getUserAuth())
        }

        override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
            super.onRefreshLoadMore(materialRefreshLayout)
            isFirstPage = false
            if (hasMore) {
                getLessonPresenter().loadNextPage(getUserAuth())
            } else {
                // No request is sent here, so the spinner is stopped and load-more is turned off
                // until the next pull-to-refresh.
                mrl_datas_refresh.finishRefresh()
                mrl_datas_refresh.setLoadMore(false)
                showMessage(getString(R.string.no_more))
            }
        }
    }

    override fun loadMemberInfo() {
        // The safe cast leaves memberInfo null if nothing is stored or the stored object is
        // another type, and getUserAuth then returns "".
        memberInfo = DataStoreUtil.getInstance(mainActity).getObject(RYConfig.memberInfoKey) as? MemberInfo
    }

    override fun onViewInflated(view: View?) {
    }

    override fun initViews() {
        // The top spacer is resized to the status bar height only when that height is positive;
        // otherwise it keeps its layout height.
        if (mainActity.getStatusBarHeight() > 0) {
            val params = linear_lesson_top.layoutParams as LinearLayout.LayoutParams
            params.height = mainActity.getStatusBarHeight()
            linear_lesson_top.layoutParams = params
        }

        linear_find_friend.setOnClickListener {
            activity?.startActivity(Intent(activity, LessonSearchActivity::class.java))
        }
        headerView = LessonHeaderView(mainActity)
        headerView.setHeaderClicker(this)
        attentionAdp = AttentionAdapter(ArrayList<WeMediaFollowItem>())
        // Two of the four spacing values passed to the decoration are margin_13 and the other two
        // are zero.
        attentionAdp.bindRecyclerView(recycle_datas)
                .linear(LinearLayoutManager.VERTICAL,
                        SpacesItemDecoration(0, resources.getDimension(R.dimen.margin_13).toInt(), 0,
                                resources.getDimension(R.dimen.margin_13).toInt())
                )
        attentionAdp.setClicker(this)
        // The header takes adapter slot 0, which is why updateFollowState subtracts one before
        // indexing the list data.
        attentionAdp.addHeaderView(headerView)
        recycle_datas.adapter = attentionAdp
        attentionAdp.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            val info = adapter.getItem(position) as? WeMediaFollowItem
            if (info != null) {
                openDetail(info.userId)
            }
        })
        msv_lessons_stateNews.setRetryOnClick(this)
        mrl_datas_refresh.setMaterialRefreshListener(refreshListener)
        // First load. isFirstPage starts as true, so this response replaces the empty list.
        getLessonPresenter().refresh(getUserAuth())
    }

    fun getUserAuth(): String {
        return memberInfo?.userAuth ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_tab_lesson
    }

    private fun getLessonPresenter(): TabLessonPresenter {
        // The cast holds because createPresenter builds the presenter through newPresenter.
        return getPresenter() as TabLessonPresenter
    }

    fun newPresenter(): TabLessonPresenter {
        return TabLessonPresenter(mainActity)
    }

    override fun showHotAndCommendList(hot: MutableList<WeMediaFollowItem>, commend: MutableList<WeMediaFollowItem>, more: Boolean) {
        // Content is shown before the list is checked; an empty first page then overrides this
        // through showError.
        msv_lessons_stateNews.setViewState(MultiStateView.STATE_CONTENT)
        mrl_datas_refresh.finishRefresh()
        headerView.setHotItems(hot)
        // An empty recommended list leaves the adapter unchanged and, on the first page, shows
        // error state 2. hasMore is still updated below.
        if (ListUtils.isEmpty(commend)) {
            if (isFirstPage) showError(MultiStateView.STATE_EMPTY, "")
        } else {
            if (isFirstPage) {
                attentionAdp.setNewData(commend)
            } else {
                attentionAdp.addData(commend)
            }
        }
        hasMore = more
    }

    override fun updateFollowState(position: Int, follow: Boolean) {
        // followFromHeader holds the source of the most recent follow click, so the result goes to
        // the header or the list depending on that click.
        if (followFromHeader) {
            headerView.updateFollowState(position, follow)
        } else {
            // adapter positions are offset by one because of the header view
            val followItem = attentionAdp.getItem(position - 1)
            if (null != followItem) {
                followItem.isFollow = follow
                attentionAdp.setData(position - 1, followItem)
            }
        }
    }

    override fun onFollowClick(userId: String, isFollow: Boolean, position: Int, header: Boolean) {
        // Without a network connection the click is ignored and no message is shown.
        if (isNetworkAvailable(mainActity)) {
            followFromHeader = header
            if (memberInfo == null) {
                // If member info was not loaded earlier, the stored copy is read again; if it is
                // still missing, no request is sent.
                memberInfo = DataStoreUtil.getInstance(mainActity).getObject(RYConfig.memberInfoKey) as? MemberInfo
            }
            if (null != memberInfo) {
                // userId must be a decimal integer string, because toInt throws otherwise. The
                // position goes to the presenter and comes back in updateFollowState.
                getLessonPresenter().followWeMedia(memberInfo!!.userAuth, userId.toInt(), isFollow, position)
            }
        }
    }

    private fun openDetail(createdby: String) {
        val bundle = Bundle()
        // The user id is stored under contentIdKey as a Serializable extra for the detail screen.
        bundle.putSerializable(AttentionDetailActivity.contentIdKey, createdby)
        val intent = Intent(mainActity, AttentionDetailActivity::class.java)
        intent.putExtras(bundle)
        mainActity.startActivity(intent)
    }

    override fun showError(error: Int, msg: String) {
        // The spinner is stopped here so that both a refresh and a load-more end when an error
        // arrives.
        mrl_datas_refresh.finishRefresh()
        msv_lessons_stateNews.setErrorState(error, msg)
    }

    override fun onUserClick(userId: String) {

        openDetail(userId)
    }

    override fun onRetry() {
        // The loading state is shown, then the refresh callback is reused. That callback
        // re-enables load-more, sets isFirstPage to true and refetches.
        msv_lessons_stateNews.setViewState(MultiStateView.STATE_LOADING)
        refreshListener.onRefresh(mrl_datas_refresh)
    }

    override fun showFollowError() {
        // The safe call skips the toast when the fragment is no longer attached to an activity.
        activity?.showToast(getString(R.string.error_follow))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
