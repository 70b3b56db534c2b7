/*
 * Activity for replying to a comment; it supplies only its layout and does no view or data setup.
 */
package com.lanlalix.data.ui.presenter.home.detail

import com.lanlalix.data.R
import com.lanlalix.data.base.BaseActivity

/**
 * des:评论回复页面
 */

class CommentReplyActivity : BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_comment_reply
    }

    override fun initViews() {
    }

    override fun initData() {
    }
}
