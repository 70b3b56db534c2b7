package com.lanlalix.data.ui.bridge.set

import com.hannesdorfmann.mosby.mvp.MvpView

/**
 * FileName: LoginView
 */
interface LoginView<in T> : MvpView {

    /**
     * 登录成功
     */
    fun onLoginSuccess(data: T)

    /**
     * 登录失败
     */
    fun onLoginError(error: String)

    /**
     * 绑定电话成功, 获取userauth
     */
    fun onBindSuccess(data: T)

    /**
     * 登录结束
     */
    fun onLoginFinished()
}
