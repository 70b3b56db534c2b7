package com.lanlalix.data.ui.bridge.set

import com.hannesdorfmann.mosby.mvp.MvpView

/**
 * FileName: PhoneCodeView
 */
interface PhoneCodeView<in T> : MvpView {

    /**
     * 电话验证成功, 返回包含userauth的LoginInfo
     */
    fun showResult(data: T)

    /**
     * 验证码发送成功
     */
    fun onCodeSent()

    /**
     * 验证码倒计时开始
     */
    fun onCodeCountdownStart()

    /**
     * 验证码倒计时结束
     */
    fun onCodeCountdownEnd()

    /**
     * Reports a failure by message only; showErrorWithCode is for failures that carry a server
     * code.
     */
    fun showError(error: String)

    fun showErrorWithCode(error: String, code: Int)
}
