/*
 * Wallet menu page that shows the stored balance and shell count and opens the balance, shell,
 * exchange record and order record screens. It registers with EventBus in initData and unregisters
 * in onDestroy. While it is registered, any MemberInfo posted on the bus refreshes both displayed
 * values.
 */
package com.lanlalix.data.ui.view.set.wallet

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.weight.MineSettingItemView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import yst.vodjk.library.utils.DataStoreUtil

class MyWalletActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_my_wallet

    private var memberInfo: MemberInfo? = null

    override fun initData() {
        EventBus.getDefault().register(this)
        // A missing or non-MemberInfo stored object leaves memberInfo null, and the two values
        // then keep their defaults until an event arrives.
        memberInfo = DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey) as? MemberInfo
    }

    override fun initViews() {
        findViewById<MineSettingItemView>(R.id.msv_money).setOnClickListener {
            val intent = Intent(this, YuEActivity::class.java)
            startActivity(intent)
        }
        findViewById<MineSettingItemView>(R.id.msv_gold_coin).setOnClickListener {
            val intent = Intent(this, MyCoinsActivity::class.java)
            startActivity(intent)
        }

        // Opens the coin record screen in exchange mode, the same target as the record link on the
        // shell page.
        findViewById<MineSettingItemView>(R.id.msv_msv_change).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt(CoinRecordActivity.orderTypeKey, CoinRecordActivity.exchangeType)
            val intent = Intent(this, CoinRecordActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        findViewById<MineSettingItemView>(R.id.msv_order).setOnClickListener {
            val bundle = Bundle()
            // Unlike the coin record screen's int type, the order type is passed as the string
            // "1".
            bundle.putString(OrderRecordActivity.orderTypeKey, "1")
            val intent = Intent(this, OrderRecordActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        // money is passed as it is, while gold is converted to text.
        memberInfo?.let {
            findViewById<MineSettingItemView>(R.id.msv_money).setInfo(it.money)
            findViewById<MineSettingItemView>(R.id.msv_gold_coin).setInfo(it.gold.toString())
        }
    }

    /**
     * Without a threadMode, EventBus calls this on the posting thread. The posted MemberInfo also
     * replaces the cached one.
     */
    @Subscribe
    @SuppressLint("SetTextI18n")
    fun updateInfo(info: MemberInfo) {
        memberInfo = info
        memberInfo?.let {
            findViewById<MineSettingItemView>(R.id.msv_money).setInfo(it.money)
            findViewById<MineSettingItemView>(R.id.msv_gold_coin).setInfo(it.gold.toString())
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the register call in initData, so the bus stops delivering
        // events to this closed page.
        EventBus.getDefault().unregister(this)
    }
}
