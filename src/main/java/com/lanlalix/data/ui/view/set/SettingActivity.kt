/*
 * Settings screen with a three-way text size choice stored under RYConfig.textSize, an about entry
 * and an app-store search for this package. Tapping a size stores its index at once and recolours
 * the labels so only the chosen one has the theme colour.
 */
package com.lanlalix.data.ui.view.set

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.extension.showToast
import com.lanlalix.data.helper.Clicker
import kotlinx.android.synthetic.main.activity_setting.*
import yst.vodjk.library.utils.DataStoreUtil

class SettingActivity : BaseActivity(), Clicker {
    override fun getLayoutId(): Int = R.layout.activity_setting

    private var textViews:List<TextView> = ArrayList<TextView>()
    /**
     * Index into textViews: 0 is small, 1 is middle and 2 is big; 1 is also the default when
     * nothing is stored.
     */
    private var selectedIndex = 1
    override fun initData() {

        selectedIndex = DataStoreUtil.getInstance(this).getInt(RYConfig.textSize, 1)
    }

    override fun initViews() {
        txt_small.setOnClickListener(this)
        txt_middle.setOnClickListener(this)
        txt_big.setOnClickListener(this)
        msv_about_us.setOnClickListener { v ->
            val intent = Intent(this@SettingActivity, AboutUsActivity::class.java)
            startActivity(intent)
        }
        msv_about_fen.setOnClickListener {
            try {
// 启动应用商店
                val intent = Intent(Intent.ACTION_VIEW)
                // Searches the market scheme for this app's package name; if no app handles it,
                // startActivity throws and the catch shows a toast.
                intent.data =
                    Uri.parse("market://search?q=" + packageName)
                startActivity(intent)
            } catch (t: Exception){
                showToast("您的手机没有安装Android应用市场")
                t.printStackTrace()
            }
        }
        // The order must match the indexes set in onClick, because updateTextColors compares
        // selectedIndex with each label's list position.
        textViews = listOf(txt_small, txt_middle, txt_big)
        updateTextColors()

    }

    override fun onClick(v: View?) {
        when (v) {
            txt_small -> selectedIndex = 0
            txt_middle -> selectedIndex = 1
            txt_big -> selectedIndex = 2
        }
        // The index is written even when v matched no label, in which case the previous index is
        // stored again.
        DataStoreUtil.getInstance(this).putInt(RYConfig.textSize, selectedIndex)
        updateTextColors()
    }

    private fun updateTextColors(){
        textViews.forEachIndexed { index, textView ->
            if (selectedIndex == index){
                textView.setTextColor(resources.getColor(R.color.theme_color))
            }else{
                textView.setTextColor(resources.getColor(R.color.color_666666))
            }
        }
    }

}
