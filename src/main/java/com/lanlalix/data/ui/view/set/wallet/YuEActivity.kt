/*
 * Shows the wallet balance screen. The balance comes from a MemberInfo read from DataStoreUtil in
 * initData, and updateInfo replaces it whenever EventBus posts a new MemberInfo. initViews fills
 * the balance text and builds a list of top-up amounts, each of which opens PaySeclectActivity. It
 * then requests those amounts from ApiConfig.payLists and puts them into the list's adapter. A
 * RadioGroup switches between that list and a web description loaded from ApiConfig.rechargeUrl.
 * The EventBus registration made in initData is removed in onDestroy.
 */
package com.lanlalix.data.ui.view.set.wallet

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestArrayListener
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseActivity
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.set.InputMoneyItem
import com.lanlalix.data.entity.set.MemberInfo
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.show
import com.lanlalix.data.weight.TencentWebView
import kotlinx.android.synthetic.main.activity_yu_e.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import yst.vodjk.library.utils.DataStoreUtil
import yst.vodjk.library.weight.AutoScaleTextView

class YuEActivity : BaseActivity() {


    /**
     * Assigned in initViews and later filled by the onSuccess callback of loadInputMoneyItems.
     */
    private lateinit var inputMoneyAdapter: BaseQuickAdapter<InputMoneyItem, BaseViewHolder>

    /**
     * Receives each MemberInfo posted while the activity is registered. It stores the info and
     * overwrites the balance text, so the newest post wins over the stored value.
     */
    @Subscribe
    @SuppressLint("SetTextI18n")
    fun updateInfo(info: MemberInfo) {
        this.memberInfo = info
        this.findViewById<AutoScaleTextView>(R.id.tv_yu_e).setText(info.money)
    }

    /**
     * Holds the latest member info, whether it came from DataStoreUtil or from an EventBus post.
     */
    private var memberInfo: MemberInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_yu_e
    }

    override fun initData() {
        EventBus.getDefault().register(this)

        // The safe cast yields null when nothing is stored or the stored object is another type.
        // In that case initViews leaves the balance text as laid out.
        memberInfo = (DataStoreUtil.getInstance(this).getObject(RYConfig.memberInfoKey)) as? MemberInfo
    }

    override fun initViews() {
        memberInfo?.run {
            findViewById<AutoScaleTextView>(R.id.tv_yu_e).setText(this.money)
        }

        // Starts with an empty list, so no rows show until the request succeeds. Each row shows
        // the item's price, and its button passes that price and the item id to PaySeclectActivity
        // under that activity's keys.
        inputMoneyAdapter = object : BaseQuickAdapter<InputMoneyItem, BaseViewHolder>(R.layout.adapter_input_money, ArrayList<InputMoneyItem>()) {
            override fun convert(helper: BaseViewHolder, item: InputMoneyItem) {
                helper.setText(R.id.tv_input_money, "${item.price}")
                var btn = helper.getView(R.id.btn_input_money) as Button
                btn.setOnClickListener {

                    var bundle = Bundle()
                    bundle.putString(PaySeclectActivity.payMoneyKey, item.price)
                    bundle.putString(PaySeclectActivity.payEidKey, item.id)
                    startActivity(Intent(this@YuEActivity, PaySeclectActivity::class.java).putExtras(bundle))
                }
            }
        }
                .bindRecyclerView(recycle_input_money)
                .initContext(this).linear(LinearLayoutManager.VERTICAL)

        recycle_input_money.adapter = inputMoneyAdapter


        // Only the btn_inputmoney choice shows the amount list and hides the description; any
        // other checked id does the reverse.
        this.findViewById<RadioGroup>(R.id.rg_doc)
                .setOnCheckedChangeListener({ radioGroup, checkedId ->
                    if (checkedId == R.id.btn_inputmoney) {
                        recycle_input_money.show()
                        this.findViewById<LinearLayout>(R.id.linear_content_descri).hide()
                    } else {
                        recycle_input_money.hide()
                        this.findViewById<LinearLayout>(R.id.linear_content_descri).show()
                    }
                })


        // Opens the order records with orderTypeKey set to "2".
        tv_vtb_textbtn.setOnClickListener {
            var bundle = Bundle()
            bundle.putString(OrderRecordActivity.orderTypeKey, "2")
            startActivity(Intent(this, OrderRecordActivity::class.java).putExtras(bundle))
        }

        this.findViewById<TencentWebView>(R.id.wb_content_descri).loadUrl(ApiConfig.rechargeUrl)

        // inputMoneyAdapter is assigned above before this request starts, so the callback never meets an
        // uninitialised lateinit.
        loadInputMoneyItems()
    }


    /**
     * Posts with an empty parameter map. On success, the whole list replaces the adapter's data.
     * onError does nothing, so the list keeps its previous content, which is empty on first load.
     */
    private fun loadInputMoneyItems() {
        var parame = HashMap<String, Any>()
        Lemon.post()
                .url(ApiConfig.payLists)
                .params(parame)
                .build()
                .execute(object : OnRequestArrayListener<InputMoneyItem> {
                    override fun onError(errorCode: Int, message: String) {

                    }

                    override fun onSuccess(lists: MutableList<InputMoneyItem>) {
                        inputMoneyAdapter.setNewData(lists)
                    }
                })
    }

    /**
     * Pairs with the register call in initData, so posts after destruction no longer reach
     * updateInfo.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


}
