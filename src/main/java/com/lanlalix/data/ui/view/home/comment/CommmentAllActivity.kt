/*
 * Shows one comment with its replies: a header built from the CommentsInfo passed in the intent
 * extras, and a list of reply rows fetched from the server by that comment's id. Like taps on the
 * header or on a row post to the same support endpoint. A success writes the returned count into
 * the view, and a failure undoes the local like mark. memberInfo supplies the userAuth for those
 * requests: it is read from the data store at start and replaced by MemberInfo events from the
 * EventBus, while a RefreshComment event reloads the list. initViews reads the commentsInfo and
 * memberInfo that initData fills, so it depends on initData having run first.
 */
package com.lanlalix.data.ui.view.home.comment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.lanlalix.data.Lemon.FlowDataEntity
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestFlowListener
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseActivity
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.eb.RefreshComment
import com.lanlalix.data.entity.home.CommentItem
import com.lanlalix.data.entity.home.CommentsInfo
import com.lanlalix.data.entity.home.Support
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.getColorRes
import com.lanlalix.data.extension.isLogin
import com.lanlalix.data.extension.loadImage
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.ui.view.circle.DetailBFTrendsActivity
import com.lanlalix.data.weight.MultiStateView
import com.lanlalix.data.weight.SubTextView
import kotlinx.android.synthetic.main.activity_commment_all.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.ListUtils

class CommmentAllActivity : BaseActivity() {

    companion object {
        /**
         * Extras key under which the caller must put a Serializable CommentsInfo; without it the
         * header stays unfilled and the list request is sent with an empty id.
         */
        val infoKey = "info"
    }

    /**
     * Nullable; when null the like requests are still sent, with an empty userAuth.
     */
    private var memberInfo: MemberInfo? = null
    /**
     * The main comment whose replies are listed; its commentid keys the list request, the header
     * like and the reply editor.
     */
    private var commentsInfo: CommentsInfo? = null

    private lateinit var commentAdapter: BaseQuickAdapter<CommentItem, BaseViewHolder>
    /**
     * Guards only the header like; each reply row keeps its own mark in CommentItem.isZaned
     * instead.
     */
    private var zanInProgress: Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_commment_all

    /**
     * Receives MemberInfo posted on the EventBus after registration in initData, so later like
     * requests use the newer userAuth.
     */
    @Subscribe
    fun updateInfo(info: MemberInfo) {
        this.memberInfo = info
    }

    override fun initData() {
        // Registration here is paired with the unregister in onDestroy; both subscriber methods in
        // this class depend on it.
        EventBus.getDefault().register(this)
        // The safe cast leaves memberInfo null when nothing is stored under the key or the stored
        // object is another type.
        memberInfo = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey) as? MemberInfo
        intent.extras?.let {
            // Same safe cast: a missing or differently typed extra leaves commentsInfo null.
            commentsInfo = it.getSerializable(infoKey) as? CommentsInfo
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // The adapter starts with an empty list; rows appear only after loadComments calls
        // setNewData.
        commentAdapter = object : BaseQuickAdapter<CommentItem, BaseViewHolder>(R.layout.adapter_comment_all, ArrayList<CommentItem>()) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: CommentItem?) {
                // A null item leaves the recycled row showing whatever the previous binding set.
                if (item == null) return
                (helper.getView(R.id.imageView) as ImageView).apply {
                    // An absent avatar URL is passed as an empty string, and the head_other image
                    // is given for both the placeholder and error slots.
                    loadImage(this@CommmentAllActivity, item.avatar
                            ?: "", R.mipmap.head_other,
                            R.mipmap.head_other)
                    setOnClickListener { openUserTrends(item.createdby) }
                }
                helper.setText(R.id.textView, item.createdby_username)
                (helper.getView(R.id.iv_comment_all_zan) as TextView).apply {
                    this.setText(item.supports)
                    (helper.getView(R.id.rliall_zan) as RelativeLayout).let {
                        it.setOnClickListener {
                            // A logged-in tap marks the row liked before the request, so later taps
                            // only show the toast; a failed request takes the mark back.
                            if (item.isZaned) {
                                showToast("已赞!")
                            } else if (isLogin()) {
                                this.setTextColor(getColorRes(R.color.theme_color))
                                (helper.getView(R.id.iv_comment_zan_state) as ImageView).setImageResource(R.mipmap.ic_zan)
                                item.isZaned = true
                                likeComment(memberInfo?.userAuth
                                        ?: "", item, helper.layoutPosition)
                            }
                        }
                    }
                    // Runs on every bind, so a recycled view shows this item's like state rather
                    // than the state of the row it last held.
                    if (item.isZaned) {
                        setTextColor(getColorRes(R.color.theme_color))
                        (helper.getView(R.id.iv_comment_zan_state) as ImageView).setImageResource(R.mipmap.ic_zan)
                    } else {
                        setTextColor(getColorRes(R.color.color_949494))
                        (helper.getView(R.id.iv_comment_zan_state) as ImageView).setImageResource(R.mipmap.ic_zan_normal)
                    }
                }

                (helper.getView(R.id.tv_replay_all_content) as SubTextView).let {
                    // Example: reply_username "Ann" builds "回复 Ann:…"; indices 3 to 5 hold the
                    // name, 6 the colon, and the end argument 3+3+1 = 7 is the index just after
                    // that colon.
                    if (item.reply_username != null) {
                        // highlight the replied user's name after the "回复 " prefix
                        it.setContentIndex("回复 ${item.reply_username}:${item.content}", 3,
                                item.reply_username.length + 3 + 1,
                                R.color.color_333333, R.color.theme_color)
                    } else {
                        it.setContent(item.content)
                    }
                }

                (helper.getView(R.id.iv_replay_all_edit) as ImageView).apply {
                    setOnClickListener {
                        var bundle = Bundle()
                        // For a reply, the follow id is the reply's own commentid while
                        // commentIdKey stays the main comment's id, so the editor can tell which
                        // row is answered.
                        bundle.putString(CommentEditActivity.topicIdKey, item.topicid)
                        bundle.putString(CommentEditActivity.followIdKey, item.commentid)
                        bundle.putString(CommentEditActivity.commentIdKey, commentsInfo?.commentid)
                        val intent = Intent(this@CommmentAllActivity, CommentEditActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }
                helper.setText(R.id.tv_replay_all_adress, item.location)
                helper.setText(R.id.tv_replay_all_adress, item.location)
                helper.setText(R.id.tv_replay_all_time, item.created_format)
            }

        }.bindRecyclerView(recycle_refresh)
                .linear(LinearLayoutManager.VERTICAL, SpacesItemDecoration(0, 0, 0, 0))
        // Inflated with a null parent, so the header's root layout params are not taken from the
        // list.
        val headView = LayoutInflater.from(this)
                .inflate(R.layout.header_commit_all, null)
        // With no CommentsInfo the header keeps the layout's default texts.
        commentsInfo?.let {
            (headView.findViewById(R.id.iv_comment_userheader) as ImageView).apply {
                loadImage(this@CommmentAllActivity, it.avatar ?: "", R.mipmap.head_other, R.mipmap.head_other)
                setOnClickListener { openUserTrends(commentsInfo?.createdby ?: "") }
            }
            headView.findViewById<TextView>(R.id.iv_comment_user_name).setText(it.createdby_username)
            headView.findViewById<TextView>(R.id.iv_comment_des).setText(it.content)
            headView.findViewById<TextView>(R.id.iv_comment_time).setText(it.created_format)
            headView.findViewById<TextView>(R.id.iv_comment_zan).setText(it.supports)
            headView.findViewById<TextView>(R.id.iv_comment_adress).setText(it.location)
            // The reply count is the size of the children carried in the passed CommentsInfo, not
            // the number of rows loaded by loadComments.
            headView.findViewById<TextView>(R.id.iv_comment_replaynum).setText("${it.children.size}回复")
        }
        headView.findViewById<RelativeLayout>(R.id.rela_zan)
                .setOnClickListener {
                    // zanInProgress is set when a logged-in tap sends the like and cleared if it
                    // fails; while it is set, a tap on the header like only shows the toast.
                    if (zanInProgress) {
                        showToast("已赞!")
                    } else if (isLogin()) {
                        zanInProgress = true
                        likeMainComment(memberInfo?.userAuth ?: "", commentsInfo!!)
                    }
                }
        // Tapping the main comment's text opens the editor with both ids set to the main comment,
        // i.e. a direct reply to it.
        headView.findViewById<TextView>(R.id.iv_comment_des).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(CommentEditActivity.topicIdKey, commentsInfo?.topicid)
            bundle.putString(CommentEditActivity.followIdKey, commentsInfo?.commentid)
            bundle.putString(CommentEditActivity.commentIdKey, commentsInfo?.commentid)
            val intent = Intent(this, CommentEditActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        // The header is added before the adapter is attached, which makes it adapter position 0
        // and shifts each row's layoutPosition by one.
        commentAdapter.addHeaderView(headView)
        recycle_refresh.adapter = commentAdapter
        // The first load starts here with no explicit loading state set; only a retry sets
        // STATE_LOADING first.
        loadComments()

        msv_all_comments.setRetryOnClick(object : MultiStateView.OnRetryClick {
            override fun onRetry() {
                msv_all_comments.setViewState(MultiStateView.STATE_LOADING)
                loadComments()
            }
        })
        // Unlike the header text tap, this one needs a login before opening the editor.
        txt_all_my_comments.setOnClickListener {
            if (isLogin()) {
                val bundle = Bundle()
                bundle.putString(CommentEditActivity.topicIdKey, commentsInfo?.topicid)
                bundle.putString(CommentEditActivity.followIdKey, commentsInfo?.commentid)
                bundle.putString(CommentEditActivity.commentIdKey, commentsInfo?.commentid)
                val intent = Intent(this, CommentEditActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }

    /**
     * Posts the main comment id as "McommentId" and replaces the whole list with the result; an
     * empty or null result shows the empty state.
     */
    private fun loadComments() {
        val parame: HashMap<String, Any> = HashMap()
        parame.put("McommentId", commentsInfo?.commentid ?: "")
        Lemon.post()
                .url(ApiConfig.commentIdData)
                .params(parame)
                .build()
                .execute(object : OnRequestFlowListener<CommentItem> {
                    override fun onSuccess(flow: FlowDataEntity<CommentItem>?) {
                        if (flow != null && ListUtils.isNotEmpty(flow.items)) {
                            msv_all_comments.setViewState(MultiStateView.STATE_CONTENT)
                            commentAdapter.setNewData(flow.items)
                        } else {
                            // Empty and error states both go through setErrorState, here with an
                            // empty message.
                            msv_all_comments.setErrorState(MultiStateView.STATE_EMPTY, "")
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        msv_all_comments.setErrorState(MultiStateView.STATE_ERROR, message)
                    }
                })
    }

    /**
     * position is the holder's layoutPosition, which counts the header; callers set item.isZaned
     * before calling so repeat taps are blocked while the request runs.
     */
    fun likeComment(userAuth: String, item: CommentItem, position: Int) {
        val parame: HashMap<String, Any> = HashMap()
        parame.put("userAuth", userAuth)
        parame.put("commentId", item.commentid)
        Lemon.post()
                .url(ApiConfig.commentSupport)
                .params(parame)
                .build()
                .execute(object : OnRequestObjectListener<Support> {
                    override fun onSuccess(support: Support?) {
                        support?.let {
                            // The server's returned count replaces the local value instead of the
                            // old count being incremented.
                            item.supports = it.supports
                            // the header view takes the first position
                            commentAdapter.setData(position - 1, item)
                        }
                    }

                    override fun onError(errorCode: Int, message: String?) {
                        item.isZaned = false
                        // Here position is used as is, since notifyItemChanged takes the adapter
                        // position, which already counts the header.
                        commentAdapter.notifyItemChanged(position)
                        showToast(message ?: "赞失败!")
                    }
                })
    }

    /**
     * Mirrors likeComment for the main comment, writing the result into the header view instead of
     * a list row.
     */
    fun likeMainComment(userAuth: String, item: CommentsInfo) {
        val parame: HashMap<String, Any> = HashMap()
        parame.put("userAuth", userAuth)
        parame.put("commentId", item.commentid)
        Lemon.post()
                .url(ApiConfig.commentSupport)
                .params(parame)
                .build()
                .execute(object : OnRequestObjectListener<Support> {
                    override fun onSuccess(support: Support?) {
                        support?.let {
                            // getHeaderLayout returns the layout that holds the added header
                            // views, so findViewById reaches the zan text inflated in initViews.
                            commentAdapter.getHeaderLayout().apply {
                                findViewById<TextView>(R.id.iv_comment_zan).setText(it.supports)
                            }
                        }
                    }

                    override fun onError(errorCode: Int, message: String?) {
                        // Clearing the flag lets a later tap send the like again.
                        zanInProgress = false
                        showToast(message ?: "赞失败!")
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering after super.onDestroy keeps EventBus from delivering to this activity once
        // it is gone.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Posted by other screens, for example after a reply is sent; only a true isRefresh reloads
     * the list.
     */
    @Subscribe
    fun onRefreshComment(info: RefreshComment) {
        if (info.isRefresh) {
            loadComments()
        }
    }

    private fun openUserTrends(createdby: String) {
        // An empty creator id or a logged-out user makes the tap do nothing.
        if (createdby.isNotEmpty() && isLogin()) {
            var bundle = Bundle()
            bundle.putSerializable(DetailBFTrendsActivity.getInfoKey(), createdby)
            val intent = Intent(this, DetailBFTrendsActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }
}
