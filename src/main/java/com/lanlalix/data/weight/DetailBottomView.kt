/*
 * Provides the bottom bar of a detail screen, with back, comment list, write comment, like and
 * share actions. withActivity must run before the back, comment-list or write-comment handlers
 * fire, because they read the lateinit activity. setTopicId supplies the id that both comment
 * screens receive, and withListener receives like and share events. showStatistics fills the like
 * and comment counts. After that, the like handler raises the shown count locally, once per view.
 */
package com.lanlalix.data.weight

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanlalix.data.R
import com.lanlalix.data.entity.home.StatisticsInfo
import com.lanlalix.data.extension.invisible
import com.lanlalix.data.extension.isLogin
import com.lanlalix.data.extension.show
import com.lanlalix.data.helper.DetailBottomListener
import com.lanlalix.data.ui.view.home.comment.CommentEditActivity
import com.lanlalix.data.ui.view.home.comment.CommentsActivity
import yst.vodjk.library.utils.AppManager
import yst.vodjk.library.utils.ToastUtils

class DetailBottomView : LinearLayout {
    /**
     * Set after the first like. Later taps only show a toast, so one view counts at most one like.
     */
    private var liked = false

    private var listener: DetailBottomListener? = null
    /**
     * Empty until setTopicId is called. The comment screens receive whatever value it holds at
     * click time.
     */
    private var topicId = ""
    private var statistics: StatisticsInfo? = null

    private lateinit var activity: Activity
    private lateinit var mRootView: View

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        // With attachToRoot true, inflate returns this view itself, so mRootView.findViewById and
        // findViewById search the same children.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_detail_bottom, this, true)

        mRootView.findViewById<RelativeLayout>(R.id.iv_bottom_back).setOnClickListener {
            AppManager.getAppManager().finishActivity(activity)
        }

        findViewById<RelativeLayout>(R.id.rela_msg).setOnClickListener {

            // When isLogin returns false, this handler starts nothing.
            if (activity.isLogin()) {
                val bundle = Bundle()
                bundle.putString(CommentsActivity.CommentKey, topicId)

                val intent = Intent(activity, CommentsActivity::class.java)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }
        }

        findViewById<RelativeLayout>(R.id.rela_pingj).setOnClickListener {

            if (activity.isLogin()) {
                val bundle = Bundle()
                bundle.putString(CommentEditActivity.topicIdKey, topicId)

                val intent = Intent(activity, CommentEditActivity::class.java)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }
        }

        findViewById<RelativeLayout>(R.id.rela_lover).setOnClickListener {
            if (liked) {
                ToastUtils.showToast(context, "已赞!")
                return@setOnClickListener
            }

            // An empty count is read as 0. Otherwise the text must be a plain integer for toInt;
            // for example, "12" becomes 13 below.
            var num = if (TextUtils.isEmpty(mRootView.findViewById<TextView>(R.id.tv_lover_num).text)) {
                0
            } else {
                mRootView.findViewById<TextView>(R.id.tv_lover_num).text.toString().toInt()
            }

            // The displayed count goes up, and a hidden zero shows, even when no listener is set.
            mRootView.findViewById<TextView>(R.id.tv_lover_num).show()
            mRootView.findViewById<TextView>(R.id.tv_lover_num).text = (++num).toString()
            // The listener is told only after the count on screen has already been raised.
            listener?.onLike()

            liked = true
            findViewById<ImageView>(R.id.iv_ic_lover).setImageResource(R.mipmap.ic_lover_press)
        }

        findViewById<ImageView>(R.id.iv_detail_share).setOnClickListener {
            listener?.onShare()
        }
    }

    /**
     * Returns this so setup can be chained, for example withActivity(a).withListener(l).
     */
    fun withActivity(activity: Activity): DetailBottomView {
        this.activity = activity
        return this
    }

    fun showStatistics(info: StatisticsInfo) {
        statistics = info

        // Counts arrive as strings. Only exactly "0" hides the number; any other string, including
        // an empty one, is shown as it is.
        if (info.support == "0") {  //点赞 不显示内容
            mRootView.findViewById<TextView>(R.id.tv_lover_num).invisible()
        } else {
            mRootView.findViewById<TextView>(R.id.tv_lover_num).show()
            mRootView.findViewById<TextView>(R.id.tv_lover_num).text = info.support
        }

        if (info.comments == "0") {  //评论 不显示内容
            mRootView.findViewById<TextView>(R.id.tv_lover_msg).invisible()
        } else {
            mRootView.findViewById<TextView>(R.id.tv_lover_msg).show()
            mRootView.findViewById<TextView>(R.id.tv_lover_msg).text = info.comments
        }
    }

    /**
     * Stored only; it is read when the comment or write-comment button is tapped.
     */
    fun setTopicId(topicID: String) {
        this.topicId = topicID
    }

    fun withListener(listener: DetailBottomListener): DetailBottomView {
        this.listener = listener
        return this
    }
}
