/*
 * Shows the member's profile, taken from the memberInfoKey extra or else from the stored member.
 * The screen stays registered on EventBus, so each MemberInfo posted later redraws it, such as the
 * one DetailInfoEditActivity posts after saving. The subscription ends in onDestroy.
 */
package com.lanlalix.data.ui.view.set.meber

import android.content.Intent
import android.text.TextUtils
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.eb.EBFinishPreActivity
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.loadImage
import kotlinx.android.synthetic.main.activity_detail_info.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import yst.vodjk.library.utils.DataStoreUtil

/**
 * 个人资料: 显示会员信息, "编辑"进入 DetailInfoEditActivity
 */
class DetailInfoActivity : BaseActivity() {

    companion object {
        /**
         * The extra key for a MemberInfo passed in as a Serializable.
         */
        val memberInfoKey = "memberInfo"
    }

    private var memberInfo: MemberInfo? = null

    override fun getLayoutId(): Int = R.layout.activity_detail_info

    override fun initData() {
        // 绑定手机后带入会员信息, 否则读取已登录的会员
        memberInfo = intent.extras?.getSerializable(memberInfoKey) as? MemberInfo
                ?: DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey) as? MemberInfo
        EventBus.getDefault().register(this)
        // 登录流程到此结束, 关闭登录和绑定页
        EventBus.getDefault().post(EBFinishPreActivity(true))
    }

    override fun initViews() {
        titleBar.setTitleText("个人资料", true)
        titleBar.setTextBtnText("编辑")
        tv_vtb_textbtn.setOnClickListener {
            startActivity(Intent(this, DetailInfoEditActivity::class.java))
        }
        // With no member, the fields keep their layout defaults.
        memberInfo?.let { updateInfo(it) }
    }

    /** 资料保存后刷新 */
    @Subscribe
    fun updateInfo(info: MemberInfo) {
        // The logout event from exitApp carries isExitApp and is skipped, so it does not overwrite
        // the shown profile; with EventBus's default thread mode this runs on the posting thread.
        if (info.isExitApp) return
        memberInfo = info
        msiv_info_nickname.setInfo(info.nickName)
        msiv_info_username.setInfo(info.username)
        msiv_info_mobile.setInfo(info.mobile)
        msiv_info_company.setInfo(info.company)
        msiv_info_position.setInfo(info.position)
        msiv_info_email.setInfo(info.email)
        msiv_info_address.setInfo(info.userAddress)
        // An empty avatar shows head_other directly instead of loading anything.
        if (TextUtils.isEmpty(info.avatar))
            iv_info_header.setImageResource(R.mipmap.head_other)
        else
            iv_info_header.loadImage(this, info.avatar, R.mipmap.head_other, R.mipmap.head_other)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
