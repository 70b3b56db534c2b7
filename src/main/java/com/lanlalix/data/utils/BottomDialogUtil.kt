/*
 * Builds dialogs that sit at the bottom of the screen, span its full width and slide in with the
 * AnimBottom animation: a plain one from any layout, a menu of strings, and a magazine purchase
 * sheet. Each builder inflates its layout, attaches it to a DialogStyle Dialog, widens the content
 * to the screen width in pixels, then sets gravity and animation on the window. The menu and
 * purchase builders show the dialog before returning it. setItemClickListener only works on
 * dialogs whose content holds lv_dbc_content, which the menu builder provides.
 */
package com.lanlalix.data.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.lanlalix.data.R
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.set.MagazineItem
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.show
import com.lanlalix.data.helper.BuyNowListener

import java.util.ArrayList

import yst.vodjk.library.base.AdapterBase
import yst.vodjk.library.utils.ViewHolder
import yst.vodjk.library.utils.glide.GlideLoader

object BottomDialogUtil {
    /**
     * Returns the dialog without showing it, so the caller must call show().
     */
    fun createBottomDialog(mContext: Context, contentLayout: Int): Dialog {
        val bottomDialog = Dialog(mContext, R.style.DialogStyle)
        bottomDialog.setCanceledOnTouchOutside(true)// 外部点击取消
        val contentView = LayoutInflater.from(mContext).inflate(contentLayout, null)
        bottomDialog.setContentView(contentView)
        // Read only after setContentView, which gives the view layout params; a view inflated with
        // a null parent has none before that.
        val layoutParams = contentView.layoutParams
        layoutParams.width = mContext.resources.displayMetrics.widthPixels
        contentView.layoutParams = layoutParams
        val window = bottomDialog.window
        window!!.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.AnimBottom)
        return bottomDialog
    }
    /**
     * Each string of dataList becomes one row, in list order, with its text set in tv_alt_menutxt;
     * attach click handling afterwards with setItemClickListener.
     */
    fun createBottomMenuDialog(mContext: Context, dataList: ArrayList<String>): Dialog {
        val bottomDialog = Dialog(mContext, R.style.DialogStyle)
        bottomDialog.setCanceledOnTouchOutside(true)// 外部点击取消
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_content, null)
        val itemList = contentView.findViewById<ListView>(R.id.lv_dbc_content)
        val adapter = object : AdapterBase<String>(mContext, dataList, R.layout.adapter_listview_menu) {
            override fun convert(helper: ViewHolder, item: String) {
                helper.setText(R.id.tv_alt_menutxt, item)
            }
        }
        itemList.adapter = adapter
        bottomDialog.setContentView(contentView)
        val layoutParams = contentView.layoutParams
        layoutParams.width = mContext.resources.displayMetrics.widthPixels
        contentView.layoutParams = layoutParams
        val window = bottomDialog.window
        window!!.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.AnimBottom)
        bottomDialog.show()
        return bottomDialog
    }

    fun setItemClickListener(dialog: Dialog, itemListener : AdapterView.OnItemClickListener){
        val lvDbc = dialog.findViewById<ListView>(R.id.lv_dbc_content)
        // The lookup gives null when the dialog's content has no lv_dbc_content, as with one from
        // createBottomDialog; then no listener is set.
        if(lvDbc != null){
            lvDbc.onItemClickListener = itemListener
        }
    }

    private var configValue = RYConfig.paySourceMoney
    @SuppressLint("SetTextI18n")
    fun createBottomBuyDialog(mContext: Context, item : MagazineItem,member: MemberInfo,listener: BuyNowListener,isRss : Boolean): Dialog {
        val bottomDialog = Dialog(mContext, R.style.DialogStyle)
        bottomDialog.setCanceledOnTouchOutside(true)// 外部点击取消
        // These two locals are captured by the listeners below. They hold the chosen payment
        // source and whether the member lacks enough of it.
        var configValue = RYConfig.paySourceMoney
        var isImsufficient = false
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_buy_magazine, null)
        // Checking btn_buy switches to money pricing; any other checked id switches to shells
        // (gold). Each switch rewrites the balance, the price and the button label.
        contentView.findViewById<RadioGroup>(R.id.rg_doc).setOnCheckedChangeListener{ _, checkedId ->
            if(checkedId == R.id.btn_buy){
                configValue = RYConfig.paySourceMoney
                contentView.findViewById<TextView>(R.id.tv_magazine_yue).text = "我的余额:${member.money}"
                contentView.findViewById<TextView>(R.id.tv_magazine_buy_price).text = "价格:${item.price}"
                // The comparison is strict, so an equal balance counts as short: a money of 10
                // against a price of 10 gives 10 > 10, which is false, so the button asks for a
                // recharge.
                if(member.money.toFloat() > item.price.toFloat()){
                    isImsufficient = false
                    contentView.findViewById<Button>(R.id.btn_buy_now).text = "确认购买"
                }else{
                    isImsufficient = true
                    contentView.findViewById<Button>(R.id.btn_buy_now).text = "余额不足,请充值"
                }
            }else{
                configValue = RYConfig.paySourceGold
                contentView.findViewById<TextView>(R.id.tv_magazine_yue).text = "我的贝壳:${member.gold}"
                contentView.findViewById<TextView>(R.id.tv_magazine_buy_price).text = "贝壳价格:${item.gold}"
                // Only item.gold is converted here; member.gold is compared as it is.
                if(member.gold > item.gold.toFloat()){
                    isImsufficient = false
                    contentView.findViewById<Button>(R.id.btn_buy_now).text = "确认兑换"
                }else{
                    isImsufficient = true
                    contentView.findViewById<Button>(R.id.btn_buy_now).text = "贝壳不足,如需阅读请购买"
                }
            }
        }
        contentView.findViewById<ImageView>(R.id.iv_buy_close).setOnClickListener {
            bottomDialog.cancel()
        }
        // When shells are short, the dialog stays open and checks btn_buy, which fires the radio
        // listener and moves to money pricing. In every other case, including money that is short,
        // the dialog closes and buyNow receives the source, eid and the shortage flag.
        contentView.findViewById<Button>(R.id.btn_buy_now).setOnClickListener {
            if(isImsufficient && configValue == RYConfig.paySourceGold){
                contentView.findViewById<RadioGroup>(R.id.rg_doc).check(R.id.btn_buy)
            }else{
                bottomDialog.cancel()
                listener.buyNow(configValue,item.eid,isImsufficient)
            }
        }
        contentView.findViewById<TextView>(R.id.tv_magazine_title).text = item.title
        contentView.findViewById<TextView>(R.id.tv_magazine_des).text = "总第${item.total}期"
        // Setup repeats the money branch of the radio listener, because no check event fires while
        // the view is being filled.
        contentView.findViewById<TextView>(R.id.tv_magazine_buy_price).text = "价格:${item.price}"
        contentView.findViewById<TextView>(R.id.tv_magazine_timeweek).text = "${item.year}年第${item.number}期${item.publish}出版"
        contentView.findViewById<TextView>(R.id.tv_magazine_yue).show()
        contentView.findViewById<TextView>(R.id.tv_magazine_yue).text = "我的余额:${member.money}"
        if(member.money.toFloat() > item.price.toFloat()){
            isImsufficient = false
            contentView.findViewById<Button>(R.id.btn_buy_now).text = "确认购买"
        }else{
            isImsufficient = true
            contentView.findViewById<Button>(R.id.btn_buy_now).text = "余额不足,请充值"
        }
        contentView.findViewById<RelativeLayout>(R.id.rl_magazine_price).hide()
        contentView.findViewById<Button>(R.id.btn_magazine_read).hide()
        contentView.findViewById<TextView>(R.id.tv_magazine_buy_price).show()
        // When isRss is false, btn_change is hidden, so the user cannot pick it.
        if(!isRss){
            contentView.findViewById<RadioButton>(R.id.btn_change).hide()
        }
        GlideLoader.loadImage(mContext,contentView.findViewById(R.id.iv_magazine_thumb),item.image, R.mipmap.bg_course_default,R.mipmap.bg_course_default)
        bottomDialog.setContentView(contentView)
        val layoutParams = contentView.layoutParams
        layoutParams.width = mContext.resources.displayMetrics.widthPixels
        contentView.layoutParams = layoutParams
        val window = bottomDialog.window
        window!!.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.AnimBottom)
        bottomDialog.show()
        return bottomDialog
    }
}
