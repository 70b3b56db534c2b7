/*
 * Drives the settings tab: it shows the member's name and avatar and the cache size, and routes
 * taps on its entries to other screens. memberInfo is filled from DataStoreUtil by loadMemberInfo
 * and replaced by updateInfo, which also takes MemberInfo objects posted on EventBus; its null
 * state decides the header text and which taps need a logged-in user. The TabSetPresenter built by
 * newPresenter reports and clears the cache size. initViews shows whatever memberInfo holds at the
 * moment it runs.
 */
package com.lanlalix.data.ui.view.set

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.hannesdorfmann.mosby.mvp.MvpPresenter
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateFragment
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.exitApp
import com.lanlalix.data.extension.loadImage
import com.lanlalix.data.extension.setClickListeners
import com.lanlalix.data.helper.Clicker
import com.lanlalix.data.ui.bridge.set.TabSetView
import com.lanlalix.data.ui.presenter.set.TabSetPresenter
import com.lanlalix.data.ui.view.MainActivity
import com.lanlalix.data.ui.view.circle.DetailMyTrendsActivity
import com.lanlalix.data.ui.view.set.attention.AttentionsActivity
import com.lanlalix.data.ui.view.set.login.LoginActivity
import com.lanlalix.data.ui.view.set.meber.DetailInfoActivity
import com.lanlalix.data.ui.view.set.wallet.CoinRecordActivity
import com.lanlalix.data.ui.view.set.wallet.MyWalletActivity
import com.lanlalix.data.ui.view.set.webtest.InputWebActivity
import com.lanlalix.data.utils.AlertDisplayUtil

import kotlinx.android.synthetic.main.frag_tab_set.*

import org.greenrobot.eventbus.Subscribe

import yst.vodjk.library.utils.DataStoreUtil

class TabSetFragment : BaseViewStateFragment(), Clicker, TabSetView {

    /**
     * Only overwrites the field, with null if the key is absent or holds another type; the header
     * views are not refreshed here.
     */
    override fun loadMemberInfo() {
        memberInfo = DataStoreUtil.getInstance(mainActity).getObject(RYConfig.memberInfoKey) as? MemberInfo
    }

    /**
     * The cast runs on first access and throws if the fragment's activity is not a MainActivity;
     * newPresenter and every navigation use it.
     */
    private val mainActity: MainActivity by lazy {
        activity as MainActivity
    }
    /**
     * Null means logged out; the header text and onClick both branch on it.
     */
    private var memberInfo: MemberInfo? = null

    override fun createPresenter(): MvpPresenter<TabSetView> {
        return newPresenter()
    }

    override fun onViewInflated(view: View?) {}

    override fun initViews() {
        activity?.let {
            // One listener, this fragment, serves every entry; onClick tells them apart by view
            // identity.
            setClickListeners(
                    it, this@TabSetFragment, user_name, sdv_user_header, iv_set_setting, msiv_my_clean,
                    msiv_my_money, msiv_my_store, msiv_my_request, msiv_my_collection, msiv_my_triends, msiv_my_web,
                    msiv_my_attention
            )
        }
        // The presenter comes from createPresenter, which builds a TabSetPresenter.
        msiv_my_clean.setInfo((presenter as TabSetPresenter).getCacheSize())
        if (memberInfo == null)
            user_name.text = "请登录"
        else
            updateInfo(memberInfo!!)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_tab_set
    }

    fun newPresenter(): TabSetPresenter {
        return TabSetPresenter(mainActity)
    }

    /**
     * Order matters: the web, header, settings and cache entries work for anyone, then a null
     * memberInfo sends every remaining entry to logout before the member-only entries are checked.
     */
    override fun onClick(v: View?) {
        v?.run {
            if (this == msiv_my_web) {
                val intent = Intent(mainActity, InputWebActivity::class.java)
                mainActity.startActivity(intent)
            } else if (this == sdv_user_header || this == user_name) {
                // Logged out opens login; logged in opens the member detail screen.
                if (memberInfo == null) {
                    val intent = Intent(mainActity, LoginActivity::class.java)
                    mainActity.startActivity(intent)
                } else {
                    val intent = Intent(mainActity, DetailInfoActivity::class.java)
                    mainActity.startActivity(intent)
                }
            } else if (this == iv_set_setting) { // 设置按钮
                val intent = Intent(mainActity, SettingActivity::class.java)
                mainActity.startActivity(intent)
            } else if (this == msiv_my_clean) {
                // The string comparison relies on getCacheSize producing exactly "0.0k" for an
                // empty cache; the empty cancel text makes the dialog a single notice whose
                // confirm does nothing.
                if (msiv_my_clean.getInfo() == "0.0k") {
                    showClearCacheDialog("暂无缓存数据", "确定", "")
                } else {
                    showClearCacheDialog("确定要清除缓存?", "确定", "取消")
                }
            } else if (memberInfo == null)
                logout()
            else if (this == msiv_my_triends) { // 动态
                val intent = Intent(mainActity, DetailMyTrendsActivity::class.java)
                mainActity.startActivity(intent)
            } else if (this == msiv_my_attention) { // 关注
                val intent = Intent(mainActity, AttentionsActivity::class.java)
                mainActity.startActivity(intent)

            } else if (this == msiv_my_money) { // 交易
                val intent = Intent(mainActity, MyWalletActivity::class.java)
                mainActity.startActivity(intent)
            } else if (this == msiv_my_store) { // 商店
                val intent = Intent(mainActity, StoreActivity::class.java)
                mainActity.startActivity(intent)
            } else if (this == msiv_my_request) { // 反馈
                val intent = Intent(mainActity, SuggestActivity::class.java)
                mainActity.startActivity(intent)
            } else if (this == msiv_my_collection) { // 喜欢
                val bundle = Bundle()
                // The favorites entry reuses CoinRecordActivity, told which list to show by
                // subscribeType under orderTypeKey.
                bundle.putInt(CoinRecordActivity.orderTypeKey, CoinRecordActivity.subscribeType)
                val intent = Intent(mainActity, CoinRecordActivity::class.java)
                intent.putExtras(bundle)
                mainActity.startActivity(intent)
            }
        }
    }

    private fun logout() {
        activity?.exitApp()
    }

    /**
     * txtCancel also selects the mode: null or empty means a one-button notice, anything else a
     * real clear prompt.
     */
    private fun showClearCacheDialog(txtTitle: String, txtSure: String, txtCancel: String?) {
        AlertDisplayUtil.showAlert(mainActity, txtTitle, txtCancel, txtSure,
                object : AlertDisplayUtil.OnDialogClickListener {

                    // Example: with "0.0k" shown, txtCancel is "" so confirming clears nothing;
                    // with a non-empty size, confirming clears the cache and re-reads the size
                    // into msiv_my_clean.
                    override fun onConfirm() {
                        // 只有一个按钮时不清除
                        if (txtCancel?.isNotEmpty() == true) {
                            (presenter as TabSetPresenter).clearCache()
                            // 刷新缓存大小
                            msiv_my_clean.setInfo((presenter as TabSetPresenter).getCacheSize())
                        }
                    }

                    override fun onDismiss() {}
                })
    }

    /**
     * Called directly from initViews and, once the fragment is registered on the bus, for every
     * posted MemberInfo.
     */
    @Subscribe
    fun updateInfo(info: MemberInfo) {
        // isExitApp marks a logout: the field is cleared and the header goes back to the login
        // prompt and default avatar.
        if (info.isExitApp) {
            memberInfo = null
            user_name.text = "请登录"
            sdv_user_header.setImageResource(R.mipmap.head_other)
        } else {
            memberInfo = info
            // 刷新用户数据
            if (info.nickName.isNotEmpty())
                user_name.text = info.nickName
            else
                user_name.text = info.username
            // head_other serves as the image for a missing avatar and as loadImage's placeholder
            // and error image.
            if (TextUtils.isEmpty(info.avatar))
                sdv_user_header.setImageResource(R.mipmap.head_other)
            else
                sdv_user_header.loadImage(activity!!,info.avatar,
                        R.mipmap.head_other,R.mipmap.head_other)
        }
    }

}
