/*
 * Binds each followed-account item to a list row, filling the avatar, name, follower count,
 * description and an optional follow button. Taps on the avatar and on the follow button go to the
 * BookFriendClicker given to setClicker, and they do nothing until one is set. convert reads
 * followMode and followVisible at bind time, so rows already on screen keep their old state until
 * they are bound again.
 */
package com.lanlalix.data.ui.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanlalix.data.R
import com.lanlalix.data.entity.set.WeMediaFollowItem
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.loadImage
import com.lanlalix.data.extension.show
import com.lanlalix.data.helper.BookFriendClicker

class AttentionAdapter(data: MutableList<WeMediaFollowItem>) : BaseQuickAdapter<WeMediaFollowItem, BaseViewHolder>(R.layout.adp_attention_item, data) {
    /**
     * Not read by the adapter itself; it is passed unchanged as the fourth argument of
     * onFollowClick.
     */
    private var followMode: Boolean = false
    private var clicker: BookFriendClicker? = null
    /**
     * Defaults to true. When false, convert hides the follow button and skips setting its icon and
     * listener.
     */
    private var followVisible: Boolean = true
    override fun convert(helper: BaseViewHolder, item: WeMediaFollowItem?) {
        // A null item leaves the row's views as they were last bound.
        item?.let {
            val iv = helper.getView<ImageView>(R.id.iv_attention_userheader)
            // An empty avatar cancels any earlier load and shows the default head, so a reused row
            // drops the previous user's image.
            if (!TextUtils.isEmpty(item.avatar)) {
                iv.loadImage(mContext, item.avatar, R.mipmap.head_other, R.mipmap.head_other)
            } else {
                Glide.clear(iv)
                iv.setImageResource(R.mipmap.head_other)
            }
            // Set again on every bind so the listener uses the current item's userId, not that of
            // the item the recycled row last showed.
            iv.setOnClickListener {
                clicker?.onUserClick(item.userId)
            }
            helper.setText(R.id.iv_attention_username, item.name)
            // Appends a fixed label to followMy, so a count of 42 shows as "42 粉丝".
            helper.setText(R.id.tv_attention_nums, item.followMy.toString() + " 粉丝")
            helper.setText(R.id.iv_attention_des, item.desc)

            val followIv = helper.getView<ImageView>(R.id.iv_attention_follow)
            if (followVisible) {
                followIv.show()
                if (item.isFollow) {
                    followIv.setImageResource(R.mipmap.fllow_cancle)
                } else {
                    followIv.setImageResource(R.mipmap.fllow_pressable)
                }
                followIv.setOnClickListener {
                    // Sends the requested state, the opposite of isFollow. The adapter never flips
                    // isFollow, so the icon changes only after the caller updates the item and
                    // rebinds. layoutPosition is read at tap time.
                    clicker?.onFollowClick(item.userId, !item.isFollow, helper.layoutPosition, followMode)
                }
            }else{
                followIv.hide()
            }
        }

    }

    fun setFollowMode(mode: Boolean) {
        followMode = mode
    }

    fun setFollowVisible(visi: Boolean) {
        followVisible = visi
    }

    fun setClicker(listener: BookFriendClicker) {

        clicker = listener
    }
}
