/*
 * Small helpers shared by the screens: view visibility and inflation, toasts and colours, login
 * and network checks, logout, and phone-number checking. Login state is read from the member
 * object stored under RYConfig.memberInfoKey, and logout clears it. Other screens read the same
 * stored object through DataStoreUtil.
 */
package com.lanlalix.data.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.support.annotation.ColorRes
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.ui.view.set.login.LoginActivity
import org.greenrobot.eventbus.EventBus
import yst.vodjk.library.utils.AppManager
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.utils.glide.GlideLoader

/******************************** View ********************************/

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * Unlike hide(), INVISIBLE keeps the view's space in the layout.
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Only VISIBLE counts; INVISIBLE and GONE both give false, and the visibility of the parents is
 * not checked.
 */
fun View.isShowing(): Boolean = visibility == View.VISIBLE

fun TextView.textValue(): String = text.toString()

fun ImageView.loadImage(context: Context, url: String?, placeholderRes: Int, errorRes: Int) {
    GlideLoader.loadImage(context, this, url, placeholderRes, errorRes)
}

/**
 * With the default attachToRoot false, the view comes back unattached but carries layout params
 * built for this group.
 */
fun ViewGroup.inflate(context: Context, @LayoutRes layoutId: Int, attachToRoot: Boolean = false): View =
        LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

@Suppress("UNUSED_PARAMETER")
fun setClickListeners(context: Context, listener: View.OnClickListener, vararg views: View) {
    views.forEach { it.setOnClickListener(listener) }
}

/******************************** Context ********************************/

fun Context.showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Context.getColorRes(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/** 已登录: 本地保存了会员信息 */
fun Context.isLogin(): Boolean = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey) is MemberInfo

fun isNetworkAvailable(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network, activeNetworkInfo is null, which the == true comparison turns into
    // false.
    return cm.activeNetworkInfo?.isConnected == true
}

/**
 * 退出登录: 清除会员信息并通知各页面(MemberInfo.isExitApp), 关闭所有页面后打开登录页, 登录后回到首页
 */
fun Activity.exitApp() {
    // The stored member is cleared before the event goes out, so subscribers that check login
    // state already see a logged-out user.
    DataStoreUtil.getInstance(this).putObject(RYConfig.memberInfoKey, null)
    EventBus.getDefault().post(MemberInfo(false, true))
    // Screens tracked by AppManager are closed first; starting the login screen still works from
    // this finishing activity.
    AppManager.getAppManager().finishAllActivity()
    startActivity(Intent(this, LoginActivity::class.java).putExtra(LoginActivity.exitAppTag, true))
}

/******************************** String ********************************/

/** 大陆手机号: 1 开头的 11 位数字 */
fun String.isPhoneNumber(): Boolean = Regex("^1[3-9]\\d{9}$").matches(this)
