/*
 * Shows one topic's comments in a paged, pull-to-refresh list, with likes, reply previews, and
 * links to reply, to view all replies, or to open a commenter's page. readArguments takes the
 * topic id and the saved member info and registers with EventBus. initViews then builds the row
 * adapter, wires the refresh listener and asks the presenter for the first page. The presenter
 * answers through showItems, showError, showComment and showMessage, and the isRefresh flag, set
 * before each request, tells showItems whether to replace or append. EventBus events swap the
 * member info or force a reload, and onDestroy cancels requests and unregisters.
 */
package com.lanlalix.data.ui.view.home.comment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.hannesdorfmann.mosby.mvp.MvpPresenter
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.eb.RefreshComment
import com.lanlalix.data.entity.home.CommentItem
import com.lanlalix.data.entity.home.CommentsInfo
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.getColorRes
import com.lanlalix.data.extension.isLogin
import com.lanlalix.data.extension.loadImage
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.ui.bridge.home.CommentView
import com.lanlalix.data.ui.presenter.home.detail.CommentsPresenter
import com.lanlalix.data.ui.view.circle.DetailBFTrendsActivity
import com.lanlalix.data.weight.CommentsView
import com.lanlalix.data.weight.MultiStateView
import kotlinx.android.synthetic.main.activity_comments.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.ListUtils
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

/**
 * The view side of the Mosby presenter pair, also acting as the retry handler of the multi-state
 * view.
 */
class CommentsActivity : BaseViewStateActivity<CommentView<CommentsInfo>, CommentsPresenter>(),
        CommentView<CommentsInfo>, MultiStateView.OnRetryClick {

    companion object {
        /**
         * Extra name under which callers pass the topic id; the private setter lets other classes
         * read it but not change it.
         */
        var CommentKey = "key"
            private set
    }

    /**
     * Source of the userAuth sent with like requests; while it is null an empty string is sent
     * instead.
     */
    private var memberInfo: MemberInfo? = null

    override fun createPresenter(): CommentsPresenter {
        return buildPresenter()
    }

    override fun getLayoutId(): Int = R.layout.activity_comments

    /**
     * If the intent has no extras, topicId stays "" and that empty id is what initViews requests
     * with. The EventBus registration here is undone in onDestroy.
     */
    override fun readArguments() {
        var extras = intent.extras
        if (extras != null) {
            topicId = extras.getString(CommentKey, "")
        }
        EventBus.getDefault().register(this)
        var dataStoreUtil = DataStoreUtil.getInstance(this)
        var saved = dataStoreUtil.getObject(RYConfig.memberInfoKey)
        // The safe cast leaves memberInfo null when nothing is stored or the stored object is not
        // a MemberInfo, instead of throwing.
        memberInfo = saved as? MemberInfo
    }

    /**
     * The last more flag reported with a page; onRefreshLoadMore reads it to choose between
     * requesting another page and stopping.
     */
    private var hasMore: Boolean = false

    private var topicId: String = ""

    /**
     * Only the starting empty list handed to the adapter; later pages reach the adapter through
     * setNewData and addData.
     */
    private var comments: List<CommentsInfo> = ArrayList()

    private lateinit var commentsAdapter: BaseQuickAdapter<CommentsInfo, BaseViewHolder>

    override fun initViews() {
        commentsAdapter = object : BaseQuickAdapter<CommentsInfo, BaseViewHolder>(R.layout.adapter_comment, comments) {
            override fun convert(helper: BaseViewHolder, item: CommentsInfo?) {
                item?.run {
                    helper.setText(R.id.txt_comments_content, content)

                    // Replying to the top-level comment itself, so both followId and commentId
                    // carry that comment's id.
                    helper.getView<ImageView>(R.id.iv_replay_comments).setOnClickListener({
                            //回复
                            var bundle = Bundle()
                            bundle.putString(CommentEditActivity.topicIdKey, item.topicid)
                            bundle.putString(CommentEditActivity.followIdKey, item.commentid)
                            bundle.putString(CommentEditActivity.commentIdKey, item.commentid)
                            var intent = Intent(this@CommentsActivity, CommentEditActivity::class.java)
                            intent.putExtras(bundle)
                            startActivity(intent)
                    })

                   // The count text is not changed when a like is tapped; a new count shows only
                   // once the row is rebound, for example after showComment replaces the item.
                   val tvZan =  helper.getView<TextView>(R.id.txt_comment_zan)
                    tvZan.text = supports
                    helper.getView<RelativeLayout>(R.id.re_support_comment).setOnClickListener({
                        // A second tap on an already liked comment only shows a message. The flag
                        // and the highlight change before the request, and only for a logged-in
                        // user.
                        if(item.isZaned){
                            showToast("已赞!")
                        }else if(isLogin()) {
                            tvZan.setTextColor(getColorRes(R.color.theme_color))
                            helper.getView<ImageView>(R.id.iv_comment_zan_state).setImageResource(R.mipmap.ic_zan)
                            item.isZaned = true
                            presenter.supportComment(memberInfo?.userAuth?:"",item,helper.layoutPosition)
                        }
                    })
                    // Both branches set colour and icon on every bind, because rows are recycled
                    // and a row reused from a liked comment would otherwise keep its highlight.
                    if(item.isZaned){
                        tvZan.setTextColor(getColorRes(R.color.theme_color))
                        helper.getView<ImageView>(R.id.iv_comment_zan_state).setImageResource(R.mipmap.ic_zan)
                    }else{
                        tvZan.setTextColor(getColorRes(R.color.color_d3d3d3))
                        helper.getView<ImageView>(R.id.iv_comment_zan_state).setImageResource(R.mipmap.ic_zan_normal)
                    }


                    helper.getView<ImageView>(R.id.iv_head_comment).loadImage(this@CommentsActivity, avatar,R.mipmap.head_other,R.mipmap.head_other)
                    helper.getView<ImageView>(R.id.iv_head_comment).setOnClickListener({
                        openDetailBFTrends(item.createdby)
                    })
                    helper.setText(R.id.txt_comments_user_name, createdby_username)
                    helper.setText(R.id.txt_comments_user_time, created_format)
                    helper.setText(R.id.txt_comments_user_location, location)
                    // The tag shows the reply count, e.g. three children give "3回复", and is hidden
                    // when there are none.
                    if (children.isEmpty()) {
                        //子留言为空
                        helper.setVisible(R.id.txt_comments_tag, false)
                    } else {
                        helper.setVisible(R.id.txt_comments_tag, true)
                        helper.setText(R.id.txt_comments_tag, "" + children.size + "回复")
                    }
                    // Reply previews appear only for comments with children. A tap on a child
                    // sends that child's id as followId but the parent's id as commentId, so the
                    // new reply stays under the top-level comment.
                    if (children.isNotEmpty()) {
                        helper.setVisible(R.id.iv_comment_replay, true)
                        var commentView =  helper.getView<CommentsView>(R.id.commentView)
                        commentView.setList(children)
                        commentView.setOnItemClickListener(object : CommentsView.onItemClickListener{
                            override fun onItemClick(position: Int, bean: CommentItem) {
                                var bundle = Bundle()
                                bundle.putString(CommentEditActivity.topicIdKey, bean.topicid)
                                bundle.putString(CommentEditActivity.followIdKey, bean.commentid)
                                bundle.putString(CommentEditActivity.commentIdKey, item.commentid)
                                var intent = Intent(this@CommentsActivity, CommentEditActivity::class.java)
                                intent.putExtras(bundle)
                                startActivity(intent)
                            }

                        })
                        // Runs after the list and the listener are set, so the rendered previews
                        // use the current children.
                        commentView.renderComments()
                        var ivLookAll = helper.getView<TextView>(R.id.iv_comment_lookall)
                        ivLookAll.setOnClickListener({
                            //查看回复
                            var bundle = Bundle()
                            // The whole comment goes to the all-replies screen, which requires
                            // CommentsInfo to be Serializable for putSerializable to accept it.
                            bundle.putSerializable(CommmentAllActivity.infoKey, item)
                            var intent = Intent(this@CommentsActivity, CommmentAllActivity::class.java)
                            intent.putExtras(bundle)
                            startActivity(intent)
                        })
                    } else {
                        helper.setVisible(R.id.iv_comment_replay, false)
                    }
                }
            }
        }.bindRecyclerView(recycle_refresh).linear(LinearLayoutManager.VERTICAL, SpacesItemDecoration(0,0,0,resources.getDimension(R.dimen.margin_8).toInt()))

        recycle_refresh.adapter = commentsAdapter

        mrl_refresh.setMaterialRefreshListener(refreshListener)

        // Starts a new top-level comment with only the topic id; for a user who is not logged in
        // the tap does nothing.
        txt_my_comments.setOnClickListener({
            if (isLogin()) {
                var bundle = Bundle()
                bundle.putString(CommentEditActivity.topicIdKey, topicId)
                var intent = Intent(this@CommentsActivity, CommentEditActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)

            }
        })

        msv_comments.setRetryOnClick(this)

        // The first request runs with isRefresh still at its initial true, so its result replaces
        // the list.
        presenter.refreshComments(topicId)
    }


    /**
     * True while a full reload is pending and false during a load-more. It is set before each
     * request and read in showItems.
     */
    private var isRefresh: Boolean = true

    private val refreshListener = object : MaterialRefreshListener() {
        override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
            // Load-more is turned back on because onRefreshLoadMore turns it off once the server reports
            // no further pages.
            mrl_refresh.setLoadMore(true)
            isRefresh = true
            presenter.refreshComments(topicId)
        }

        // With no further pages this stops the spinner, turns load-more off until the next full
        // refresh, and shows the no-more message instead of calling the presenter.
        override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
            super.onRefreshLoadMore(materialRefreshLayout)
            isRefresh = false
            if (hasMore) {
                presenter.loadComments(topicId)

            } else {
                mrl_refresh.finishRefresh()
                mrl_refresh.setLoadMore(false)
                showToast(getString(R.string.no_more))
            }
        }
    }


    /**
     * Opens the author's page, passing only the creator id, and only for a logged-in user.
     */
    private fun openDetailBFTrends(createdby: String) {
        //  打开博主主页
        if (this.isLogin()) {
            var bundle = Bundle()
            bundle.putSerializable(DetailBFTrendsActivity.getInfoKey(), createdby)
            var intent = Intent(this, DetailBFTrendsActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }


    override fun showItems(items: List<CommentsInfo>, more: Boolean) {
        msv_comments.setViewState(MultiStateView.STATE_CONTENT)
        mrl_refresh.finishRefresh()
        // An empty first page goes through showError with state 2; an empty load-more page adds
        // nothing and leaves the loaded comments shown.
        if (isRefresh && ListUtils.isEmpty(items)) {
            showError("", MultiStateView.STATE_EMPTY)
        } else {
            // isRefresh picks between replacing the list and appending a load-more page.
            if (isRefresh) {
                commentsAdapter.setNewData(items)
            } else {
                commentsAdapter.addData(items)
            }
        }
        // Updated even when an empty first page was turned into the empty state, so a later
        // load-more follows the latest answer.
        hasMore = more
    }

    /**
     * Stops the refresh spinner first so a failed request does not leave it running while the
     * error state shows.
     */
    override fun showError(msg: String, state: Int) {
        mrl_refresh.finishRefresh()
        msv_comments.setErrorState(state, msg)
    }

    /**
     * Replaces a single row at the given adapter position, leaving the rest of the list as it is.
     */
    override fun showComment(info: CommentsInfo, position: Int) {
        commentsAdapter.setData(position,info)
    }

    override fun showMessage(msg: String) {
        showToast(msg)
    }

    /**
     * Shows the loading state, then goes through the same path as a pull refresh, so load-more is
     * re-enabled and the result replaces the list.
     */
    override fun onRetry() {
        msv_comments.setViewState(MultiStateView.STATE_LOADING)
        refreshListener.onRefresh(mrl_refresh)
    }

    fun buildPresenter(): CommentsPresenter {
        return CommentsPresenter()
    }

    /**
     * Stops pending presenter requests and ends the EventBus registration made in readArguments.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.cancelRequest()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Keeps the userAuth used for likes current when another part of the app posts a new
     * MemberInfo.
     */
    @Subscribe
    fun updateInfo(info: MemberInfo) {
        memberInfo = info
    }

    /**
     * Only events with isRefresh true reload the list from the first page; other RefreshComment
     * events are ignored.
     */
    @Subscribe
    fun onRefreshComment(info: RefreshComment) {
        if (info.isRefresh) {
            isRefresh = true
            refreshListener.onRefresh(mrl_refresh)
        }
    }
}
