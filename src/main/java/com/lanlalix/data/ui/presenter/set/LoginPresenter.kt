/*
 * Handles three ways to sign in: username and password, a third-party profile supplied as
 * key/value entries, and WeChat with explicit fields. The two third-party paths post to the same
 * memberThirdParty endpoint and report in the same way: onBindSuccess with the member, or
 * onLoginFinished on error. Password login reports through onLoginSuccess and onLoginError
 * instead.
 */
package com.lanlalix.data.ui.presenter.set

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.ui.bridge.set.LoginView

class LoginPresenter : MvpBasePresenter<LoginView<in MemberInfo>>() {

    fun login(username: String, password: String) {
        val params = hashMapOf<String, Any>()
        params["username"] = username
        params["password"] = password
        Lemon.post().url(ApiConfig.memberLogin)
                .params(params)
                .build()
                .execute(object : OnRequestObjectListener<MemberInfo> {
                    override fun onSuccess(t: MemberInfo?) {
                        // If the body is null on success, no view method is called, so the view is
                        // not told that the login ended.
                        if (t != null) {
                            view?.onLoginSuccess(t)
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        view?.onLoginError(message)
                    }
                })
    }

    /**
     * Consumes the iterator. Only five keys are copied, and "headimgurl" is renamed "avatar".
     * Other keys are ignored, a repeated key overwrites the earlier value, and a missing key is
     * simply left out of the request.
     */
    fun loginThirdParty(iterator: Iterator<Map.Entry<String, Any>>) {
        val params = hashMapOf<String, Any>()
        while (iterator.hasNext()) {
            val (key, value) = iterator.next()
            when (key) {
                "openid" -> params["openid"] = value
                "unionid" -> params["unionid"] = value
                "sex" -> params["sex"] = value
                "nickname" -> params["nickname"] = value
                "headimgurl" -> params["avatar"] = value
            }
        }
        Lemon.post().url(ApiConfig.memberThirdParty)
                .params(params)
                .build()
                .execute(object : OnRequestObjectListener<MemberInfo> {
                    override fun onSuccess(member: MemberInfo?) {
                        if (member != null) {
                            view?.onBindSuccess(member)
                        }
                    }

                    override fun onError(errorCode: Int, message: String?) {
                        // The error code and message are dropped; the view only learns that the
                        // attempt finished.
                        view?.onLoginFinished()
                    }
                })
    }

    fun loginWeChat(unionid: String, nickname: String, headimgurl: String, sex: String) {
        val params = hashMapOf<String, Any>()
        // The unionid is sent as both openid and unionid.
        params["openid"] = unionid
        params["unionid"] = unionid
        params["nickname"] = nickname
        params["avatar"] = headimgurl
        // Only "0" maps to "男"; any other value, including an empty one, maps to "女".
        params["sex"] = if (sex == "0") "男" else "女"
        Lemon.post().url(ApiConfig.memberThirdParty)
                .params(params)
                .build()
                .execute(object : OnRequestObjectListener<MemberInfo> {
                    override fun onSuccess(member: MemberInfo?) {
                        if (member != null) {
                            view?.onBindSuccess(member)
                        }
                    }

                    override fun onError(errorCode: Int, message: String?) {
                        view?.onLoginFinished()
                    }
                })
    }
}
