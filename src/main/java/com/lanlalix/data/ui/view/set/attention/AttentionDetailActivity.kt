/*
 * Shows one media account's page. AttentionDetailPresenter supplies the header info and follow
 * button, a separately held AticlePresenter supplies a paged article list, and a circles tab is
 * hosted in CirclesFragment. The account id comes from the contentIdKey extra and is handed to
 * both presenters and the fragment. onRetry loads the header and the first article page together,
 * and articles arrive through showItems or showNewItems, where isRefresh chooses replace or append
 * and hasMore gates pull-up. Follow taps send the current isFollow, and showFollowStatus stores
 * the answer for the next tap.
 */
package com.lanlalix.data.ui.view.set.attention

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.facebook.drawee.view.SimpleDraweeView
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.eb.EBFollowStateCheck
import com.lanlalix.data.entity.home.data.NewItemEntity
import com.lanlalix.data.entity.set.MediaContentInfo
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.getColorRes
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.loadImage
import com.lanlalix.data.extension.show
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.ui.bridge.ResultFlowsView
import com.lanlalix.data.ui.bridge.set.AttentionDetailView
import com.lanlalix.data.ui.presenter.set.AttentionDetailPresenter
import com.lanlalix.data.ui.presenter.set.attention.AticlePresenter
import com.lanlalix.data.ui.view.set.login.LoginActivity
import com.lanlalix.data.utils.JumpActivity
import com.lanlalix.data.weight.MultiStateView
import kotlinx.android.synthetic.main.activity_attention_detail.*
import org.greenrobot.eventbus.EventBus
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

/**
 * 自媒体主页: 头部信息与关注, 文章列表(AticlePresenter), 圈子(CirclesFragment)
 */
class AttentionDetailActivity : BaseViewStateActivity<AttentionDetailView, AttentionDetailPresenter>(), AttentionDetailView,
        ResultFlowsView<NewItemEntity>, MultiStateView.OnRetryClick {

    companion object {
        /** 自媒体编号 */
        val contentIdKey = "content_id"
    }

    private var memberInfo: MemberInfo? = null
    /**
     * Empty when the extra is missing; it is still passed on as is.
     */
    private var mediaId = ""
    private var isFollow = false
    private var isRefresh = true
    private var hasMore = true
    /**
     * Created with the activity rather than by createPresenter, so attachView in initViews and
     * detachView in onDestroy are done by hand.
     */
    private val aticlePresenter = AticlePresenter()
    private lateinit var articleAdp: BaseQuickAdapter<NewItemEntity, BaseViewHolder>

    override fun getLayoutId() = R.layout.activity_attention_detail

    override fun createPresenter() = AttentionDetailPresenter(this)

    override fun loadMemberInfo() {
        memberInfo = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey) as? MemberInfo
    }

    override fun readArguments() {
        mediaId = intent.extras?.getString(contentIdKey, "") ?: ""
    }

    override fun initViews() {
        articleAdp = object : BaseQuickAdapter<NewItemEntity, BaseViewHolder>(R.layout.adp_media_article_item, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: NewItemEntity?) {
                // Null items bind nothing.
                item ?: return
                helper.setText(R.id.tv_news_title, item.title)
                helper.setText(R.id.tv_news_des_time, item.time)
                helper.getView<SimpleDraweeView>(R.id.iv_news_head).setImageURI(item.thumb)
            }
        }
        articleAdp.bindRecyclerView(recycle_media_articles).linear(LinearLayoutManager.VERTICAL, SpacesItemDecoration(0, 0, 0, resources.getDimension(R.dimen.margin_8).toInt()))
        recycle_media_articles.adapter = articleAdp
        articleAdp.setOnItemClickListener { adapter, _, position ->
            (adapter.getItem(position) as? NewItemEntity)?.let { JumpActivity.jumpToDetail(this, it) }
        }
        mrl_media_articles.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                // Set before the request so the first page replaces the list; load-more is turned
                // back on after an earlier end of data.
                isRefresh = true
                mrl_media_articles.setLoadMore(true)
                aticlePresenter.refresh()
            }

            override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
                isRefresh = false
                // After the last page, load-more is turned off, and only a pull-down refresh turns
                // it back on.
                if (hasMore) aticlePresenter.loadMore() else {
                    mrl_media_articles.finishRefresh()
                    mrl_media_articles.setLoadMore(false)
                    showMessage(getString(R.string.no_more))
                }
            }
        })
        // 游客先登录再关注
        iv_media_follow.setOnClickListener {
            loadMemberInfo()
            val member = memberInfo
            // The current isFollow is sent with the request; the resulting state comes back
            // through showFollowStatus.
            if (member == null) startActivity(Intent(this, LoginActivity::class.java))
            else presenter.changeFollow(member.userAuth, mediaId, isFollow)
        }
        tv_tab_article.setOnClickListener { switchTab(false) }
        tv_tab_circle.setOnClickListener { switchTab(true) }
        msv_media_state.setRetryOnClick(this)
        // The presenter must be attached and given the id before onRetry, because onRetry calls
        // its refresh right away.
        aticlePresenter.attachView(this)
        aticlePresenter.setMediaId(mediaId)
        onRetry()
    }

    private fun switchTab(circle: Boolean) {
        // The fragment is created on the first switch to circles only; later switches find it in
        // the container and reuse it.
        if (circle && supportFragmentManager.findFragmentById(R.id.fl_media_circle) == null) {
            val fragment = CirclesFragment()
            fragment.arguments = Bundle().apply { putString(CirclesFragment.ContentKey, mediaId) }
            supportFragmentManager.beginTransaction().add(R.id.fl_media_circle, fragment).commit()
        }
        // Switching tabs hides containers instead of removing them, so both the list and the
        // fragment keep their state.
        if (circle) {
            mrl_media_articles.hide()
            fl_media_circle.show()
        } else {
            fl_media_circle.hide()
            mrl_media_articles.show()
        }
        // The selected tab uses theme_color and the other uses color_4a4a4a.
        tv_tab_article.setTextColor(getColorRes(if (circle) R.color.color_4a4a4a else R.color.theme_color))
        tv_tab_circle.setTextColor(getColorRes(if (circle) R.color.theme_color else R.color.color_4a4a4a))
    }

    override fun onRetry() {
        // The loading state covers the header; guests send an empty user auth.
        msv_media_state.viewState = MultiStateView.STATE_LOADING
        presenter.loadMediaInfo(memberInfo?.userAuth ?: "", mediaId)
        // isRefresh is set so this first page replaces any rows already on screen.
        isRefresh = true
        aticlePresenter.refresh()
    }

    override fun showMediaContent(info: MediaContentInfo) {
        msv_media_state.viewState = MultiStateView.STATE_CONTENT
        // An empty avatar keeps whatever image the layout shows; a failed load falls back to
        // head_other.
        if (!TextUtils.isEmpty(info.avatar)) iv_media_head.loadImage(this, info.avatar, R.mipmap.head_other, R.mipmap.head_other)
        tv_media_name.text = info.name
        tv_media_desc.text = info.desc
        tv_media_nums.text = getString(R.string.media_fans, info.followMy, info.myFollow)
        if (info.isShowFollowButton) iv_media_follow.show() else iv_media_follow.hide()
        setFollow(info.isFollow)
    }

    private fun setFollow(follow: Boolean) {
        // Stored for the next follow tap, which sends it to the presenter.
        isFollow = follow
        iv_media_follow.setImageResource(if (follow) R.mipmap.fllow_cancle else R.mipmap.fllow_pressable)
    }

    override fun showFollowStatus(isFollow: Boolean) {
        setFollow(isFollow)
        // 关注列表等页面据此刷新
        EventBus.getDefault().post(EBFollowStateCheck(isFollow))
    }

    override fun showEmptyView() {
        msv_media_state.setErrorState(MultiStateView.STATE_EMPTY, "")
    }

    override fun showFollowError() {
        showToast(getString(R.string.error_follow))
    }

    /**
     * Both list callbacks end in the same update.
     */
    override fun showItems(items: List<NewItemEntity>, more: Boolean) = showNewItems(items, more)

    override fun showNewItems(tasks: List<NewItemEntity>, more: Boolean) {
        mrl_media_articles.finishRefresh()
        if (isRefresh) articleAdp.setNewData(tasks) else articleAdp.addData(tasks)
        hasMore = more
    }

    override fun showError(msg: String, state: Int) {
        // Errors only stop the spinner and show a non-empty message; the list and the header state
        // are left as they were.
        mrl_media_articles.finishRefresh()
        if (!TextUtils.isEmpty(msg)) showMessage(msg)
    }

    override fun onDestroy() {
        // Detached by hand because it is not the presenter returned by createPresenter.
        aticlePresenter.detachView(false)
        super.onDestroy()
    }
}
