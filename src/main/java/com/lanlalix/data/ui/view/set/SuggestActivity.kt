/*
 * Collects a feedback text and posts it, with the stored member's userAuth, to the memberIdeaBack
 * endpoint, closing the screen on success. initData loads the member, initViews lets the button
 * start submitSuggestion only for non-empty text, and both request callbacks hide the progress bar
 * before showing their toast.
 */
package com.lanlalix.data.ui.view.set

import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseActivity
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.entity.set.SuggestInfo
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.show
import com.lanlalix.data.extension.showToast

import kotlinx.android.synthetic.main.activity_suggest.*

import yst.vodjk.library.utils.DataStoreUtil

class SuggestActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_suggest
    private var memberInfo: MemberInfo? = null
    override fun initData() {
        // The safe cast gives null when nothing is stored or the stored object is not a
        // MemberInfo; the request then still goes out, with an empty userAuth.
        memberInfo = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey) as? MemberInfo
    }

    override fun initViews() {
        btn_login.setOnClickListener {
            // Empty input never reaches the network; only a prompt toast is shown.
            if (et_question_desc.text.isNotEmpty()) {
                submitSuggestion()
            } else {
                showToast("请输入反馈意见!")
            }
        }
    }

    fun submitSuggestion() {
        pgbar_login.show()
        val parame = HashMap<String, Any>()
        // A missing member sends the key with an empty string rather than leaving it out.
        parame.set("userAuth", memberInfo?.userAuth ?: "")
        parame.set("content", et_question_desc.text)
        Lemon.post()
                .url(ApiConfig.memberIdeaBack)
                .params(parame)
                .build()
                .execute(object : OnRequestObjectListener<SuggestInfo> {
                    override fun onSuccess(info: SuggestInfo) {
                        pgbar_login.hide()
                        showToast("反馈成功!")
                        closeActivity(this@SuggestActivity) // 关闭当前页
                    }

                    override fun onError(errorCode: Int, message: String?) {
                        pgbar_login.hide()
                        showToast("反馈失败,请重试!")
                    }

                })
    }


}
