/*
 * Shows a paged list of followed accounts, with pull-to-refresh, load-more and follow toggling,
 * all driven through AttentionPresenter using the stored member's userAuth. The presenter answers
 * through showFollowList, showError, updateFollowState and showFollowError. isRefresh records
 * which kind of request is pending, so the result either replaces the list or is appended to it,
 * and hasMore gates further load-more requests. The activity is registered on EventBus from
 * loadMemberInfo until onDestroy. There, EBFollowStateCheck events reload the list unless
 * followInProgress is set, and MemberInfo events replace or clear the cached member.
 */
package com.lanlalix.data.ui.view.set.attention

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.hannesdorfmann.mosby.mvp.MvpPresenter
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.eb.EBFollowStateCheck
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.entity.set.WeMediaFollowItem
import com.lanlalix.data.extension.isLogin
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.helper.BookFriendClicker
import com.lanlalix.data.ui.adapter.AttentionAdapter
import com.lanlalix.data.ui.bridge.set.AttentionView
import com.lanlalix.data.ui.presenter.set.AttentionPresenter
import com.lanlalix.data.weight.MultiStateView

import kotlinx.android.synthetic.main.activity_attention.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.ListUtils
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

class AttentionsActivity : BaseViewStateActivity<AttentionView, AttentionPresenter>(), BookFriendClicker, AttentionView,
        MultiStateView.OnRetryClick {

    private lateinit var attentionAdp: AttentionAdapter
    /**
     * Set by the refresh listener before each request and read in showFollowList. Its initial true
     * makes the first load in initViews replace the adapter data.
     */
    private var isRefresh:Boolean = true
    /**
     * Taken from the last page's more flag. It starts true so the first load-more is always sent.
     */
    private var hasMore:Boolean = true
    private var memberInfo: MemberInfo? = null
    /**
     * Set by onFollowClick and cleared only in onResume. It makes this activity ignore the
     * EBFollowStateCheck it posts itself after a follow change.
     */
    private var followInProgress = false

    override fun getLayoutId(): Int = R.layout.activity_attention

    override fun createPresenter(): AttentionPresenter = createAttentionPresenter()

    fun createAttentionPresenter(): AttentionPresenter = AttentionPresenter(this)

    override fun loadMemberInfo() {
        EventBus.getDefault().register(this)
        // The safe cast leaves memberInfo null if nothing is stored or the object is another type.
        // getUserAuth then sends "".
        memberInfo = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey) as? MemberInfo
    }

    override fun initViews() {
        attentionAdp = AttentionAdapter(ArrayList())
        // The decoration adds margin_13 above and below each item and no horizontal spacing.
        attentionAdp.bindRecyclerView(recycle_attentions)
                .linear(LinearLayoutManager.VERTICAL,
                        SpacesItemDecoration(
                                0,
                                resources.getDimension(R.dimen.margin_13).toInt(),
                                0,
                                resources.getDimension(R.dimen.margin_13).toInt()))
        attentionAdp.setClicker(this)
        recycle_attentions.adapter = attentionAdp
        attentionAdp.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
                val item =  baseAdapter.getItem(position)
                // Items that are not WeMediaFollowItem are ignored on click.
                if(item is WeMediaFollowItem){
                    startDetailActivity(item.userId)
                }
            }
        })
        msv_attention_stateNews.setRetryOnClick(this)
        mrl_attention_refresh.setMaterialRefreshListener(refreshListener)
        presenter.refresh(getUserAuth())
    }

    private val refreshListener : MaterialRefreshListener = object :MaterialRefreshListener(){

        override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
            // Re-enables load-more, which the no-more branch below turns off.
            mrl_attention_refresh.setLoadMore(true)
            isRefresh = true
            presenter.refresh(getUserAuth())
        }

        override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
            super.onRefreshLoadMore(materialRefreshLayout)
            isRefresh = false
            if(hasMore){
                presenter.loadMore(getUserAuth())
            }else{
                // Stops the loading indicator and disables load-more without calling the
                // presenter.
                mrl_attention_refresh.finishRefresh()
                mrl_attention_refresh.setLoadMore(false)
                showToast(getString(R.string.no_more))
            }
        }
    }

    override fun showFollowList(t: List<WeMediaFollowItem>, more: Boolean) {
        // The content state is set first. An empty refresh then overrides it through showError.
        msv_attention_stateNews.setViewState(MultiStateView.STATE_CONTENT)
        mrl_attention_refresh.finishRefresh()
        // An empty refresh switches the view to error state 2 and leaves the adapter data unchanged;
        // an empty load-more page keeps the loaded list.
        if(ListUtils.isEmpty(t) ){
            // A refresh returning an empty list shows error state 2 instead of clearing the
            // adapter.
            if(isRefresh) showError(2,"")
        }else{
            if(isRefresh){  // 刷新
                attentionAdp.setNewData(t)
            }else{
                attentionAdp.addData(t)
            }
        }
        // Stored even for an empty page, so a later load-more sees the latest flag.
        hasMore =more
    }

    override fun showError(error: Int, msg: String) {
        mrl_attention_refresh.finishRefresh()
        msv_attention_stateNews.setErrorState(error,msg)
    }

    fun getUserAuth() : String{
        return memberInfo?.userAuth ?:""
    }

    override fun onRetry() {
        msv_attention_stateNews.setViewState(MultiStateView.STATE_LOADING)
        // Retry goes through the pull-to-refresh path, so isRefresh becomes true and load-more is
        // re-enabled.
        refreshListener.onRefresh( mrl_attention_refresh)
    }

    override fun onFollowClick(userId: String, isFollow: Boolean, position: Int, fromHeader: Boolean) {
        if(  isLogin() ){
            followInProgress = true
            // After isLogin passes, nothing is sent while memberInfo is still null.
            // userId.toInt() throws NumberFormatException on non-numeric ids.
            memberInfo?.let {
                // Uses the userAuth of the cached member, not getUserAuth. The position is passed
                // along so updateFollowState can patch the same row.
                presenter.changeFollow(it.userAuth, userId.toInt(), isFollow, position)
            }
        }
    }

    override fun updateFollowState(position: Int, isFollowed: Boolean) {
        // getItem returns null for a position outside the data, which skips the row update. The
        // event is still posted.
        attentionAdp.getItem(position)?.apply {
            isFollow = isFollowed
            attentionAdp.setData(position,this)
        }
        // Delivered to this activity too. Because followInProgress is still true, that delivery
        // does not trigger a reload.
        EventBus.getDefault().post(EBFollowStateCheck(isFollowed))
    }

    override fun showFollowError() {
        showToast(getString(R.string.error_follow))
    }

    override fun onUserClick(userId: String) {
        startDetailActivity(userId)
    }

    private fun startDetailActivity( createdby: String) {
        val bundle = Bundle()
        // The user id travels as a Serializable extra under AttentionDetailActivity.contentIdKey.
        bundle.putSerializable(AttentionDetailActivity.contentIdKey, createdby)

        startActivity(Intent(this@AttentionsActivity, AttentionDetailActivity::class.java).apply {
            this.putExtras(bundle)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // After returning from another screen, follow changes made there reload the list through
        // onEBFollowStateCheck.
        followInProgress = false
    }

    /***********************************订阅接收状态改变的信息****************************************************************/

    @Subscribe
    public fun onEBFollowStateCheck(event : EBFollowStateCheck){
        // A follow change posted while no toggle is pending resets the list to the loading state
        // and refetches it from the first page.
        if(!followInProgress) //如果在关注过程中，则不刷新
            onRetry()
    }
    @Subscribe
    public fun updateInfo(info: MemberInfo) {
        // A MemberInfo marked isExitApp clears the member, so later requests send an empty
        // userAuth and onFollowClick sends nothing.
        if (info.isExitApp) {
            memberInfo = null
        } else {
            memberInfo = info
        }
    }
}
