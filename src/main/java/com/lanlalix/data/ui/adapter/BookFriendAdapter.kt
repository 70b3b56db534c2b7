/*
 * Binds circle friend entries to rows showing the avatar, nickname, comment and like counts in two
 * colours, a description with one highlighted character, and a follow toggle. Avatar and follow
 * taps are sent to the BookFriendClicker, keyed by the entry's createdby. Unlike AttentionAdapter,
 * the follow button is always shown and onFollowClick gets three arguments.
 */
package com.lanlalix.data.ui.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanlalix.data.R
import com.lanlalix.data.entity.circle.BookFriendInfo
import com.lanlalix.data.extension.loadImage
import com.lanlalix.data.helper.BookFriendClicker
import com.lanlalix.data.weight.SubTextView

class BookFriendAdapter(data: MutableList<BookFriendInfo>) : BaseQuickAdapter<BookFriendInfo, BaseViewHolder>(R.layout.adp_friend_item, data) {
    private var clicker: BookFriendClicker? = null
    override fun convert(helper: BaseViewHolder, item: BookFriendInfo?) {
        // A null item leaves the recycled row showing its previous content.
        item?.let {
            val iv = helper.getView<ImageView>(R.id.iv_friend_userheader)
            // An empty avatar clears any pending Glide load and sets the default head, so a reused
            // row does not show the previous user's picture.
            if (!TextUtils.isEmpty(item.avatar)) {
                iv.loadImage(mContext, item.avatar, R.mipmap.head_other, R.mipmap.head_other)
            } else {
                Glide.clear(iv)
                iv.setImageResource(R.mipmap.head_other)
            }
            iv.setOnClickListener {
                clicker?.onUserClick(item.createdby)
            }
            helper.setText(R.id.iv_friend_username, item.nickName)
            val commentNums = helper.getView<SubTextView>(R.id.tv_comment_nums)
            // The count and its label go to SubTextView as separate parts, each with its own
            // colour resource.
            commentNums.setContent(item.countComment.toString(), "条评论", R.color.theme_color, R.color.color_4a4a4a)
            val zanNums = helper.getView<SubTextView>(R.id.tv_comment_zan)
            zanNums.setContent(item.countSupport.toString(), "人点赞", R.color.theme_color, R.color.color_4a4a4a)
            if(!TextUtils.isEmpty(item.desc)){
                val commentDesc = helper.getView<SubTextView>(R.id.iv_friend_des)
                // Both indexes count back from the end of desc. A 10-character desc gives 7 and 8,
                // marking the third-to-last character. The indexes are non-negative only when desc
                // has at least three characters.
                commentDesc.setContentIndex(item.desc, item.desc.length - 3, item.desc.length - 2, R.color.color_4a4a4a, R.color.theme_color)
            }else{
                // Blanks the text for an empty desc so a recycled row does not keep the previous
                // entry's description.
                helper.setText(R.id.iv_friend_des, "")
            }
            val followIv = helper.getView<ImageView>(R.id.iv_friend_follow)
            if (item.isFollow) {
                followIv.setImageResource(R.mipmap.fllow_cancle)
            } else {
                followIv.setImageResource(R.mipmap.fllow_pressable)
            }
            followIv.setOnClickListener {
                // Requests the opposite of isFollow. isFollow itself is not changed here, so the
                // icon stays the same until the item is updated and rebound.
                clicker?.onFollowClick(item.createdby, !item.isFollow, helper.layoutPosition)

            }
        }

    }

    fun setClicker(listener: BookFriendClicker) {

        clicker = listener
    }
}
