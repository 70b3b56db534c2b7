/*
 * Binds feed entries that pair a user's comment with the content it refers to. convert fills the
 * comment text, time, reply count and like state through bindComment and bindZan, then the content
 * preview through bindNewsEntity and bindNewsItem, then the avatar and nickname. A like tap
 * updates the item and the row in place and reports the commentId to the clicker. Taps on the
 * content open its detail screen through JumpActivity. Each row holds two content layouts, and the
 * content's model decides which one is shown.
 */
package com.lanlalix.data.ui.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.lanlalix.data.R
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.circle.DynamicInfo
import com.lanlalix.data.entity.home.CommentItem
import com.lanlalix.data.entity.home.data.NewItemEntity
import com.lanlalix.data.extension.getColorRes
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.loadImage
import com.lanlalix.data.extension.show
import com.lanlalix.data.helper.BookFriendClicker
import com.lanlalix.data.utils.JumpActivity
import yst.vodjk.library.utils.ToastUtils

class DynamicAdapter(data: MutableList<DynamicInfo>) : BaseQuickAdapter<DynamicInfo, BaseViewHolder>(R.layout.adp_dynamic_item, data) {
    private var clicker: BookFriendClicker? = null
    override fun convert(helper: BaseViewHolder, item: DynamicInfo?) {
        item?.let {
            // The comment and the content are each optional. When one is null, its views keep
            // whatever the recycled row showed before.
            if (item.Info.comment != null) {
                bindComment(helper, item.Info.comment)
            }
            if (item.Info.content != null) {
                bindNewsEntity(helper, item.Info.content)
            }
            val iv = helper.getView<ImageView>(R.id.iv_comment_userheader)
            if (!TextUtils.isEmpty(item.avatar)) {
                iv.loadImage(mContext, item.avatar, R.mipmap.head_other, R.mipmap.head_other)
            } else {
                Glide.clear(iv)
                iv.setImageResource(R.mipmap.head_other)
            }
            iv.setOnClickListener {
                clicker?.onUserClick(item.userId)
            }
            helper.setText(R.id.iv_comment_username, item.nickName)
        }
    }

    private fun bindComment(helper: BaseViewHolder, comment: CommentItem) {
        helper.setText(R.id.tv_comment_comment, comment.content)
        helper.setText(R.id.tv_comment_time, comment.time)
        // Zero hides the label. A replyCount of 3 shows "3回复".
        if (comment.replyCount == 0) {
            helper.setVisible(R.id.tv_comment_state, false)
        } else {
            helper.setVisible(R.id.tv_comment_state, true)
            helper.setText(R.id.tv_comment_state, comment.replyCount.toString() + "回复")
        }
        bindZan(helper, comment)
    }

    /**
     * supports is kept as a String. The listener is attached before the colours are applied so
     * that it can repaint this row itself.
     */
    private fun bindZan(helper: BaseViewHolder, comment: CommentItem) {
        val tvZan = helper.getView<TextView>(R.id.tv_comment_zan)
        tvZan.text = comment.supports
        helper.getView<RelativeLayout>(R.id.rela_comment_zan).setOnClickListener {
            // A comment that is already liked only shows a toast and is not reported again.
            if (comment.isZaned) {
                ToastUtils.showToast(mContext, "已赞!")
            } else {
                // Parses the string count and writes it back, so "12" becomes "13". A non-numeric
                // value makes toInt throw.
                comment.supports = (comment.supports.toInt() + 1).toString()
                tvZan.text = comment.supports
                tvZan.setTextColor(mContext.getColorRes(R.color.theme_color))
                helper.getView<ImageView>(R.id.iv_comment_zan_state).setImageResource(R.mipmap.ic_zan)
                // Stored on the item so that later rebinds, and a second tap, see the liked state.
                comment.isZaned = true
                // The local count and icon change even when no clicker is set or commentId is
                // empty. In those cases the server is just not notified.
                if (clicker != null && !TextUtils.isEmpty(comment.commentId)) {
                    clicker?.onZanClick(comment.commentId)
                }
            }
        }
        // Applied on every bind because a recycled row may still show another comment's liked
        // colour and icon.
        if (comment.isZaned) {
            tvZan.setTextColor(mContext.getColorRes(R.color.theme_color))
            helper.getView<ImageView>(R.id.iv_comment_zan_state).setImageResource(R.mipmap.ic_zan)
        } else {
            tvZan.setTextColor(mContext.getColorRes(R.color.color_d3d3d3))
            helper.getView<ImageView>(R.id.iv_comment_zan_state).setImageResource(R.mipmap.ic_zan_normal)
        }

    }

    private fun bindNewsEntity(helper: BaseViewHolder, item: NewItemEntity) {
        // This icon opens the detail screen for every model, whichever layout is shown.
        helper.getView<ImageView>(R.id.iv_replay_comments).setOnClickListener {
            JumpActivity.jumpToDetail(mContext,item)
        }
        val linearArticleVideo = helper.getView<LinearLayout>(R.id.linear_article_video)
        val relaFullType = helper.getView<RelativeLayout>(R.id.rela_full_type)
        // Articles and videos use the list-style layout. Every other model uses the full-image
        // layout with a type tag.
        if (item.model == RYConfig.article || item.model == RYConfig.video) {
            relaFullType.hide()
            linearArticleVideo.show()
            linearArticleVideo.setOnClickListener {
                JumpActivity.jumpToDetail(mContext,item)
            }
            if (item.model == RYConfig.article) {
                bindNewsItem(helper, item, RYConfig.article)
            } else if (item.model == RYConfig.video) {
                bindNewsItem(helper, item, RYConfig.video)
            }
        } else {
            relaFullType.setOnClickListener {
                JumpActivity.jumpToDetail(mContext,item)
            }
            relaFullType.show()
            linearArticleVideo.hide()
            val ivHeader = helper.getView<SimpleDraweeView>(R.id.iv_full_image)
            val tagImage = helper.getView<ImageView>(R.id.iv_tag)
            helper.setText(R.id.tv_des, item.title)
            ivHeader.setImageURI(item.thumb)
            // link and ad share the same tag image. A model matching none of these branches leaves
            // the tag as the recycled row last had it.
            if (item.model == RYConfig.link) {
                tagImage.setImageResource(R.mipmap.ic_tag_ad)
            } else if (item.model == RYConfig.ad) {
                tagImage.setImageResource(R.mipmap.ic_tag_ad)
            } else if (item.model == RYConfig.tp) {
                tagImage.setImageResource(R.mipmap.ic_tag_tp)
            } else if (item.model == RYConfig.special) {
                tagImage.setImageResource(R.mipmap.ic_tag_special)
            } else if (item.model == RYConfig.picture) {
                tagImage.setImageResource(R.mipmap.ic_tag_pic)
            }
        }
    }

    /**
     * model is either RYConfig.article or RYConfig.video.
     */
    private fun bindNewsItem(helper: BaseViewHolder, item: NewItemEntity, model: String) {
        // Fills the fields shared by articles and videos, then decides whether the image is shown
        // and whether the video badge appears.
        val ivHeader = helper.getView<SimpleDraweeView>(R.id.iv_news_head)
        helper.setText(R.id.tv_news_title, item.title)
        helper.setText(R.id.tv_news_des_time, item.time)
        helper.setText(R.id.tv_news_look_nums, item.pv)
        helper.setText(R.id.tv_news_des_source, item.source)
        if (model == RYConfig.article) {
            // The video badge is hidden for articles so a recycled video row does not carry it
            // over.
            helper.setVisible(R.id.iv_tag_video,false)
            // Articles without a thumbnail hide the image; videos always show it.
            if (TextUtils.isEmpty(item.thumb)) {
                ivHeader.hide()
            } else {
                ivHeader.show()
                ivHeader.setImageURI(item.thumb)
            }
        } else {
            helper.setVisible(R.id.iv_tag_video,true)
            ivHeader.show()
            ivHeader.setImageURI(item.thumb)
        }
    }

    /**
     * Replaces any earlier listener. Taps made before this is called reach no clicker.
     */
    fun setClicker(listener: BookFriendClicker) {

        clicker = listener
    }

}
