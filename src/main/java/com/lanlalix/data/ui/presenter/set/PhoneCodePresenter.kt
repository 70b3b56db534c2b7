/*
 * Sends the phone-verification requests behind registration, password reset and mobile binding.
 * sendVerifyCode asks the server to send a code, and register, resetPassword or bindMobile then
 * submit that code with the mobile number. Each request also carries a device uuid obtained from
 * UniqueIdUtil with the application instance. Results go to the attached PhoneCodeView. register
 * and sendVerifyCode pass messages through, while resetPassword and bindMobile only signal success
 * or failure.
 */
package com.lanlalix.data.ui.presenter.set

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.base.RYApplication
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.ui.bridge.set.PhoneCodeView

import yst.vodjk.library.utils.UniqueIdUtil

/**
 * 忘记密码 注册的手机验证码界面
 */
class PhoneCodePresenter : MvpBasePresenter<PhoneCodeView<MemberInfo>>() {


    /**
     * The view hears of success only when a non-null MemberInfo arrives. A null body reaches
     * neither showResult nor an error callback.
     */
    public fun register(mobile: String, mobileCode: String, password: String) {
        val parame: HashMap<String, Any> = HashMap()
        parame.put("mobile", mobile)
        parame.put("password", password)
        parame.put("mobileCode", mobileCode)
        // The device id is fetched the same way in every request here, using the application
        // singleton rather than a passed-in context.
        parame.put("uuid", UniqueIdUtil.getInstence().getUniqueId(RYApplication.getInstance()))
        Lemon.post().url(ApiConfig.memberRegister).params(parame)
                .build().execute(object : OnRequestObjectListener<MemberInfo> {

            override fun onSuccess(member: MemberInfo?) {
                view?.let {
                    if (member != null) {
                        it.showResult(member)
                    }
                }

            }

            override fun onError(errorCode: Int, message: String) {
                // Unlike bindMobile and resetPassword, registration failures pass both the message
                // and the error code to the view.
                view?.showErrorWithCode(message, errorCode)
            }
        })


    }


    public fun sendVerifyCode(mobile: String, checkMobile: Int) {
        val parame: HashMap<String, Any> = HashMap()
        parame.put("mobile", mobile)
        parame.put("uuid", UniqueIdUtil.getInstence().getUniqueId(RYApplication.getInstance()))
        // checkMobile is forwarded as its decimal text, so 1 becomes "1".
        parame.put("checkMobile", checkMobile.toString())
        Lemon.post().url(ApiConfig.memberSendMobileMessage).params(parame)
                .build().execute(object : OnRequestObjectListener<MemberInfo> {
            override fun onError(errorCode: Int, message: String?) {
                view?.let {
                    // A null error message falls back to a fixed retry prompt, so the view always
                    // has text to show.
                    it.showError(message ?: "验证码获取失败,请重试")
                }
            }

            override fun onSuccess(member: MemberInfo?) {
                // onCodeSent fires even when the body is null. Only the request outcome matters
                // here, and the returned MemberInfo is ignored.
                view?.onCodeSent()
            }
        })
    }


    /**
     * The view only hears success or failure. Neither the result nor the error message is passed
     * to it.
     */
    fun bindMobile(mobile: String, mobileCode: String, userAuth: String) {
        val parame: HashMap<String, Any> = HashMap()
        parame.put("mobile", mobile)
        parame.put("userAuth", userAuth)
        parame.put("mobileCode", mobileCode)
        // This is the only request here that sends userAuth alongside the code, since binding
        // applies to a signed-in member.
        parame.put("uuid", UniqueIdUtil.getInstence().getUniqueId(RYApplication.getInstance()))
        Lemon.post().url(ApiConfig.memberBindMobile).params(parame)
                .build().execute(object : OnRequestObjectListener<MemberInfo> {

            override fun onSuccess(member: MemberInfo?) {
                view?.onResetOrBindSuccess()
            }

            override fun onError(errorCode: Int, message: String?) {
                view?.onResetOrBindFailed()
            }
        })
    }


    /**
     * Same callback pattern as bindMobile, and the failure message is not shown.
     */
    fun resetPassword(mobile: String, mobileCode: String, password: String) {
        val parame: HashMap<String, Any> = HashMap()
        parame.put("mobile", mobile)
        parame.put("password", password)
        parame.put("mobileCode", mobileCode)
        // No userAuth is sent, because a reset is identified by the mobile number and its code
        // alone.
        parame.put("uuid", UniqueIdUtil.getInstence().getUniqueId(RYApplication.getInstance()))
        Lemon.post().url(ApiConfig.memberResetPassword).params(parame)
                .build().execute(object : OnRequestObjectListener<MemberInfo> {

            override fun onSuccess(member: MemberInfo?) {
                view?.onResetOrBindSuccess()
            }

            override fun onError(errorCode: Int, message: String?) {
                view?.onResetOrBindFailed()
            }
        })
    }

}
