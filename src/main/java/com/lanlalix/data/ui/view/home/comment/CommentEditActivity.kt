/*
 * Shows a full-width editor at the bottom of the screen and posts the typed text to the
 * comment-add endpoint, with the topic, follow and comment ids taken from the launch intent. The
 * member record is loaded from local storage at creation and replaced by any MemberInfo posted on
 * the default EventBus. Registration in onCreate is undone in onDestroy. A successful post
 * broadcasts RefreshComment(true) and closes the screen.
 */
package com.lanlalix.data.ui.view.home.comment

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.ViewGroup

import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.R
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.eb.RefreshComment
import com.lanlalix.data.entity.home.CommentEditInfo
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.isLogin
import com.lanlalix.data.extension.showToast

import kotlinx.android.synthetic.main.activity_comment_edit.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import yst.vodjk.library.utils.DataStoreUtil

class CommentEditActivity : AppCompatActivity() {
    /**
     * These ids stay "0" only when the intent has no extras; if extras exist but lack a key,
     * getString falls back to "".
     */
    private var topicId = "0"
    private var followId = "0"
    private var commentId = "0"
    private var memberInfo: MemberInfo? = null

    companion object {
        val topicIdKey = "topicId"
        val followIdKey = "followId"
        val commentIdKey = "mCommentId"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Full-width window anchored to the bottom of the screen
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.BOTTOM)
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // The as? cast leaves memberInfo null when nothing is stored or the stored object is not a
        // MemberInfo.
        memberInfo = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey) as? MemberInfo
        val extras = intent.extras

        if (extras != null) {
            topicId = extras.getString(topicIdKey, "")
            followId = extras.getString(followIdKey, "")
            commentId = extras.getString(commentIdKey, "")
        }
        setContentView(R.layout.activity_comment_edit)
        // The send tap does nothing here unless isLogin() returns true.
        tv_send.setOnClickListener {
            if (isLogin()) {
                submitComment()
            }
        }
    }

    private fun submitComment() {
        // Only zero-length text is rejected, so text made only of spaces is still sent.
        if (et_comment_edit.text.isEmpty()) {
            showToast("请输入评论内容!")
        } else {
            val parame: HashMap<String, Any> = HashMap()
            // With no member record, an empty userAuth is sent.
            val userAuth = memberInfo?.userAuth ?: ""
            parame["userAuth"] = userAuth
            parame["topicId"] = topicId
            parame["content"] = et_comment_edit.text.toString()
            parame["followId"] = followId
            parame["mCommentId"] = commentId
            Lemon.post().url(ApiConfig.commentAdd).params(parame).build().execute(object : OnRequestObjectListener<CommentEditInfo> {
                override fun onSuccess(info: CommentEditInfo) {
                    EventBus.getDefault().post(RefreshComment(true))
                    showToast("评论成功!")
                    finish()
                }

                // On failure the screen stays open with its text, so the user can send again.
                override fun onError(errorCode: Int, message: String) {
                    showToast(message)
                }

            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun updateInfo(info: MemberInfo) {
        memberInfo = info
    }

}
