/*
 * Edits the logged-in member's profile. Fields are filled from the stored member, and save sends
 * them to DetailInfoPresenter together with any picked avatar file. Success arrives in showData,
 * which stores and posts the new MemberInfo before moving on. When opened from login, the screen
 * also offers skip, and next either opens phone binding or posts the finish events; in every case
 * the screen closes. The progress bar marks a save in flight and is hidden again by showData or
 * showErrorWithCode.
 */
package com.lanlalix.data.ui.view.set.meber

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.eb.EBFinishPreActivity
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.isShowing
import com.lanlalix.data.extension.loadImage
import com.lanlalix.data.extension.show
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.extension.textValue
import com.lanlalix.data.ui.bridge.set.DetailInfoView
import com.lanlalix.data.ui.presenter.set.DetailInfoPresenter
import com.lanlalix.data.ui.view.set.login.PhoneCodeActivity
import kotlinx.android.synthetic.main.activity_detail_info_edit.*
import org.greenrobot.eventbus.EventBus
import yst.vodjk.library.utils.DataStoreUtil
import java.io.File

/**
 * 编辑个人资料. 首次登录时由 LoginActivity 带 mobileAuthKey 打开: 保存或跳过后,
 * 未绑定手机的去绑定, 否则结束登录流程.
 */
class DetailInfoEditActivity : BaseViewStateActivity<DetailInfoView<in MemberInfo>, DetailInfoPresenter>(), DetailInfoView<MemberInfo> {

    companion object {
        val mobileAuthKey = "mobileAuth"
        private val pickAvatarCode = 1
    }

    private var fromLogin = false
    /**
     * 1 is also the default when the extra is absent, so only an explicit 0 leads to phone
     * binding.
     */
    private var mobileAuth = 1
    private var localHeader = ""
    private var memberInfo: MemberInfo? = null

    override fun createPresenter(): DetailInfoPresenter = DetailInfoPresenter()

    override fun getLayoutId(): Int = R.layout.activity_detail_info_edit

    override fun initData() {
        val bundle = intent.extras
        // Login mode depends on the key being present, whatever its value.
        fromLogin = bundle?.containsKey(mobileAuthKey) == true
        mobileAuth = bundle?.getInt(mobileAuthKey, 1) ?: 1
        memberInfo = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey) as? MemberInfo
        // A guest gets an empty user auth.
        presenter.setUserAuth(memberInfo?.userAuth ?: "")
    }

    override fun initViews() {
        titleBar.setTitleText("编辑资料", true)
        if (fromLogin) {
            titleBar.setTextBtnText("跳过")
            // Skip hands next a new MemberInfo instead of the edited fields.
            tv_vtb_textbtn.setOnClickListener { next(MemberInfo(true)) }
        }
        memberInfo?.let {
            et_edit_nickname.setText(it.nickName)
            et_edit_company.setText(it.company)
            et_edit_position.setText(it.position)
            et_edit_email.setText(it.email)
            et_edit_address.setText(it.userAddress)
            if (!it.avatar.isNullOrEmpty()) iv_edit_header.loadImage(this, it.avatar, R.mipmap.head_other, R.mipmap.head_other)
        }
        iv_edit_header.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), pickAvatarCode)
        }
        btn_edit_save.setOnClickListener {
            // A visible progress bar means a save is running, so repeated taps are ignored.
            if (pgbar_login.isShowing()) return@setOnClickListener
            pgbar_login.show()
            // localHeader is empty unless a new picture was chosen and not yet uploaded.
            presenter.saveMemberInfo(MemberInfo(localHeader, et_edit_nickname.textValue(),
                    et_edit_company.textValue(), et_edit_position.textValue(), et_edit_email.textValue(), et_edit_address.textValue()))
        }
    }

    /** 选中的图片复制为本地文件, 保存时先上传 */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != pickAvatarCode || resultCode != Activity.RESULT_OK || uri == null) return
        // Every pick overwrites the same cache file, so only the latest choice is uploaded.
        val file = File(cacheDir, "avatar_upload.jpg")
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        localHeader = file.path
        iv_edit_header.loadImage(this, file.path, R.mipmap.head_other, R.mipmap.head_other)
    }

    override fun showData(data: MemberInfo) {
        pgbar_login.hide()
        DataStoreUtil.getInstance(this).putObject(RYConfig.memberInfoKey, data)
        // DetailInfoActivity subscribes to MemberInfo and redraws from this post.
        EventBus.getDefault().post(data)
        showToast("保存成功")
        next(data)
    }

    /** 头像上传成功, 显示服务器返回的头像 */
    override fun showAvatar(avatar: String) {
        // Cleared so a later save does not upload the same picture again.
        localHeader = ""
        iv_edit_header.loadImage(this, avatar, R.mipmap.head_other, R.mipmap.head_other)
    }

    override fun showErrorWithCode(error: String, code: Int) {
        pgbar_login.hide()
        showToast(error)
    }

    private fun next(info: MemberInfo) {
        if (fromLogin && mobileAuth == 0) {
            val bundle = Bundle()
            bundle.putInt(PhoneCodeActivity.typeKey, PhoneCodeActivity.TYPE_BIND_PHONE)
            bundle.putSerializable(PhoneCodeActivity.memberInfoKey, info)
            startActivity(Intent(this, PhoneCodeActivity::class.java).putExtras(bundle))
        } else if (fromLogin) {
            // In login mode without binding, the stored member read in initData is posted only
            // when info.isJump is set.
            memberInfo?.let { if (info.isJump) EventBus.getDefault().post(it) }
            EventBus.getDefault().post(EBFinishPreActivity(true))
        }
        // Reached in every branch, including outside login mode.
        finish()
    }
}
