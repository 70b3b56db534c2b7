/*
 * Saves edits to the member profile, with an optional avatar upload before the text fields.
 * saveMemberInfo chooses the path: it uploads the avatar first when a local image is set, then
 * always calls updateMemberInfo. userAuth is held state, and setUserAuth must run before saving;
 * until then every request carries the initial empty value.
 */
package com.lanlalix.data.ui.presenter.set

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.ui.bridge.set.DetailInfoView
import java.io.File

class DetailInfoPresenter : MvpBasePresenter<DetailInfoView<in MemberInfo>>() {

    private var userAuth = ""

    fun setUserAuth(auth: String) {
        userAuth = auth
    }

    fun saveMemberInfo(info: MemberInfo) {
        // localHeaer is used as a local file path; when it is empty, no upload happens and only
        // the text fields are posted.
        if (info.localHeaer.isEmpty()) {
            updateMemberInfo(info)
        } else {
            // Upload the new avatar first, then save the remaining fields
            val parame = hashMapOf("userAuth" to userAuth)
            Lemon.upload()
                    .url(ApiConfig.memberAvatar)
                    .params(parame)
                    .addFile("avatar", File(info.localHeaer))
                    .build()
                    .execute(object : OnRequestObjectListener<MemberInfo> {
                        override fun onSuccess(member: MemberInfo) {
                            // The avatar returned by the server reaches the view before the text
                            // fields are saved.
                            view?.showAvatar(member.avatar)
                            updateMemberInfo(info)
                        }

                        override fun onError(errorCode: Int, message: String) {
                            // A failed upload still saves the text fields, and the view gets no
                            // avatar change and no upload error.
                            updateMemberInfo(info)
                        }
                    })
        }
    }

    /**
     * This method is public and can be called directly. It sends userAuth and five text fields;
     * the avatar is never part of this request.
     */
    fun updateMemberInfo(info: MemberInfo) {
        val params = hashMapOf<String, Any>()
        params["userAuth"] = userAuth
        params["nickName"] = info.nickName
        params["userAddress"] = info.userAddress
        params["position"] = info.position
        params["company"] = info.company
        params["email"] = info.email
        Lemon.post().url(ApiConfig.memberUpdateData)
                .params(params)
                .build()
                .execute(object : OnRequestObjectListener<MemberInfo> {
                    override fun onSuccess(t: MemberInfo?) {
                        // A successful reply with a null body leaves the view unchanged.
                        if (t != null) {
                            view?.showData(t)
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        view?.showErrorWithCode(message, errorCode)
                    }
                })
    }
}
