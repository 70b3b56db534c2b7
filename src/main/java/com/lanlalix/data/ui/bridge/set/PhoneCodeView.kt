/*
 * Callbacks a presenter invokes on a phone-verification screen: code sent, verified login result,
 * reset-or-bind outcome, and errors with or without a numeric code.
 */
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
     * 重置密码或绑定手机失败
     */
    fun onResetOrBindFailed()

    /**
     * 重置密码或绑定手机成功
     */
    fun onResetOrBindSuccess()

    fun showError(error: String)

    fun showErrorWithCode(error: String, code: Int)
}
