/*
 * Shows a refreshable list of DynamicInfo entries, each pairing a comment with the news item it
 * was made on. initData reads the stored member and the content id argument, and initViews hands
 * both to CirclesPresenter before asking it to refresh. Each row is bound by initAdpItemView. It
 * fills the comment half through convertComment and bindCommentZan, and the news half through
 * convertNews and bindNewsItem. The news half switches between a text-style layout for article and
 * video models and a full-image layout for every other model.
 */
package com.lanlalix.data.ui.view.set.attention

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.facebook.drawee.view.SimpleDraweeView
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseRefreshFragment
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.circle.DynamicInfo
import com.lanlalix.data.entity.home.CommentItem
import com.lanlalix.data.entity.home.data.NewItemEntity
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.getColorRes
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.loadImage
import com.lanlalix.data.extension.show
import com.lanlalix.data.ui.presenter.set.attention.CirclesPresenter
import com.lanlalix.data.utils.JumpActivity
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.ToastUtils

class CirclesFragment : BaseRefreshFragment<DynamicInfo>() {

    /**
     * Stays "0" when the fragment has no arguments or the key is absent, and is sent to the
     * presenter as the media id.
     */
    private var contentId = "0"
    /**
     * Null when nothing is stored or the stored object is not a MemberInfo; initViews then passes
     * an empty auth string.
     */
    private var memberInfo: MemberInfo? = null


    /**
     * Lazy so that resources is read only on first use in initViews, when the fragment is
     * attached; toInt drops any fractional pixel part.
     */
    private val margin8 by lazy { resources.getDimension(R.dimen.margin_8).toInt() }

    companion object {
        /**
         * Callers put the content id into the fragment arguments under this key.
         */
        var ContentKey = "content_id"
    }

    override fun createPresenter(): CirclesPresenter {
        return CirclesPresenter()
    }

    override fun initData() {
        // The safe cast as? gives null instead of throwing when the stored object has another
        // type.
        memberInfo = DataStoreUtil.getInstance(context).getObject(RYConfig.memberInfoKey) as? MemberInfo

        arguments?.let {
            contentId = it.getString(ContentKey, "0")
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_circle
    }

    override fun getItemLayoutId(): Int {
        return R.layout.adp_dynamic_item
    }

    /**
     * Reads memberInfo and contentId, so it depends on initData having filled them before the
     * presenter is configured and refresh is called.
     */
    override fun initViews() {
        (presenter as CirclesPresenter).run { setAuthAndMediaId(memberInfo?.userAuth ?: "", contentId); refresh() }

        setBackgroundColorRes(R.color.layout_background_f8)
        setItemDecoration(SpacesItemDecoration(0, margin8, 0, margin8))
    }


    override fun addItems(ts: List<DynamicInfo?>, isRefresh: Boolean) {

    }

    //item点击事件
    override fun onItemClick(info: DynamicInfo) {

    }


    override fun initAdpItemView(helper: BaseViewHolder, item: DynamicInfo?) {
        // A null item leaves the row untouched.
        if (null == item) return
        item.Info.comment?.let { convertComment(helper, it) }
        item.Info.content?.let { convertNews(helper, it) }
        val ivHead = helper.getView<ImageView>(R.id.iv_comment_userheader)
        // With an empty avatar no image load is started.
        if (!TextUtils.isEmpty(item.avatar))
            ivHead.loadImage(ivHead.context, item.avatar, R.mipmap.head_other, R.mipmap.head_other)
        //头像点击暂不处理
        ivHead.setOnClickListener { }
        helper.setText(R.id.iv_comment_username, item.nickName)
    }

    private fun convertComment(helper: BaseViewHolder, item: CommentItem) {
        helper.setText(R.id.tv_comment_comment, item.content)
        helper.setText(R.id.tv_comment_time, item.time)
        // A replyCount of 0 hides the label, and 3 shows it as "3回复".
        if (item.replyCount == 0) helper.setVisible(R.id.tv_comment_state, false)
        else helper.setVisible(R.id.tv_comment_state, true).setText(R.id.tv_comment_state, "${item.replyCount}回复")
        bindCommentZan(helper, item)
    }

    private fun bindCommentZan(helper: BaseViewHolder, item: CommentItem) {
        val tvZan = helper.getView<TextView>(R.id.tv_comment_zan)
        // Shows supports as given; a like below changes only this view and the item in memory,
        // with no presenter call.
        tvZan.text = item.supports
        helper.getView<RelativeLayout>(R.id.rela_comment_zan).setOnClickListener {
            if (item.isZaned) ToastUtils.showToast(context, "已赞!")
            else {  //没赞
                // Increments the parsed count for display, so "12" becomes "13".
                tvZan.text = "${item.supports.toInt() + 1}"
                tvZan.setTextColor(context!!.getColorRes(R.color.theme_color))
                helper.getView<ImageView>(R.id.iv_comment_zan_state).setImageResource(R.mipmap.ic_zan)
                // Setting the flag makes a second tap show the toast, and makes later rebinds draw
                // the liked state.
                item.isZaned = true
            }
        }

        // Runs on every bind, so a reused row always matches the item's own isZaned flag rather
        // than a previous item's.
        if (item.isZaned) {//已赞，更新ui
            tvZan.setTextColor(context!!.getColorRes(R.color.theme_color))
            helper.getView<ImageView>(R.id.iv_comment_zan_state).setImageResource(R.mipmap.ic_zan)
        } else {//没有点赞
            tvZan.setTextColor(context!!.getColorRes(R.color.color_d3d3d3))
            helper.getView<ImageView>(R.id.iv_comment_zan_state).setImageResource(R.mipmap.ic_zan_normal)
        }
    }

    private fun convertNews(helper: BaseViewHolder, item: NewItemEntity) {
        /**
         * item点击事件监听，纯设置跳转、并没有再去获取数据
         */
        helper.getView<ImageView>(R.id.iv_replay_comments).setOnClickListener {
            // activity is null once the fragment is detached, and the tap is then ignored.
            activity?.let { JumpActivity.jumpToDetail(it, item) }
        }
        val linearArticleVideo = helper.getView<LinearLayout>(R.id.linear_article_video)
        val relaFullType = helper.getView<RelativeLayout>(R.id.rela_full_type)

/**
 * article \ video是相同的布局，与pic widget布局不同
 */
        if (item.model == RYConfig.article || item.model == RYConfig.video) {
            relaFullType.hide()
            linearArticleVideo.show()

            linearArticleVideo.setOnClickListener {
                activity?.let { JumpActivity.jumpToDetail(it, item) }
            }
            when (item.model) {
                RYConfig.article -> bindNewsItem(helper, item, RYConfig.article)
                RYConfig.video -> bindNewsItem(helper, item, RYConfig.video)
            }
        } else {
            relaFullType.setOnClickListener {
                activity?.let { JumpActivity.jumpToDetail(it, item) }
            }
            relaFullType.show()
            linearArticleVideo.hide()

            val ivHeader = helper.getView<SimpleDraweeView>(R.id.iv_full_image)
            val tabImage = helper.getView<ImageView>(R.id.iv_tag)
            helper.setText(R.id.tv_des, item.title)
            ivHeader.setImageURI(item.thumb)
            // link and ad share the ad tag image; a model not listed leaves the tag image as it
            // was.
            when (item.model) {
                RYConfig.link -> tabImage.setImageResource(R.mipmap.ic_tag_ad)
                RYConfig.ad -> tabImage.setImageResource(R.mipmap.ic_tag_ad)
                RYConfig.tp -> tabImage.setImageResource(R.mipmap.ic_tag_tp)
                RYConfig.special -> tabImage.setImageResource(R.mipmap.ic_tag_special)
                RYConfig.picture -> tabImage.setImageResource(R.mipmap.ic_tag_pic)
            }

        }
    }

    /**
     * article 与 video 类型业务逻辑一致
     */
    private fun bindNewsItem(helper: BaseViewHolder, item: NewItemEntity, type: String) {
        val ivHeader = helper.getView<SimpleDraweeView>(R.id.iv_news_head)
        helper.setText(R.id.tv_news_title, item.title)
        helper.setText(R.id.tv_news_des_time, item.time)
        helper.setText(R.id.tv_news_look_nums, item.pv)
        helper.setText(R.id.tv_news_des_source, item.source)
        // An article hides the video tag and hides the thumbnail when thumb is empty. A video
        // always shows both.
        when (type) {//两种类型的类型标签的显示处理
            RYConfig.article -> {//iv_tag_video
                helper.setVisible(R.id.iv_tag_video, false)
                if (TextUtils.isEmpty(item.thumb)) ivHeader.hide()//没缩略图,需要隐藏试图
                else {
                    ivHeader.show()
                    ivHeader.setImageURI(item.thumb)
                }
            }
            else -> {
                helper.setVisible(R.id.iv_tag_video, true)
                ivHeader.show()
                ivHeader.setImageURI(item.thumb)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
