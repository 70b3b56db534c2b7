/*
 * Shows the detail screen for a special item. The thumbnail from the passed NewItemEntity loads at
 * once, while the presenter fetches the detail by the item's key. On success, the screen switches
 * to content and binds the related categories. Errors go to the multi-state view.
 */
package com.lanlalix.data.ui.view.home.detail

import android.view.View
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.entity.home.data.DetailNewInfo
import com.lanlalix.data.entity.home.data.NewItemEntity
import com.lanlalix.data.extension.loadImage
import com.lanlalix.data.helper.Clicker
import com.lanlalix.data.ui.bridge.ResultObjectView
import com.lanlalix.data.ui.presenter.home.detail.DetailNewPresenter
import com.lanlalix.data.weight.MultiStateView
import kotlinx.android.synthetic.main.activity_detail_special.*

class DetailSpecialActivity : BaseViewStateActivity<ResultObjectView<DetailNewInfo>, DetailNewPresenter>(), Clicker, ResultObjectView<DetailNewInfo> {
    private lateinit var specialInfo: NewItemEntity

    companion object {
        private val INFOKEY = "info"
        fun getInfoKey() = INFOKEY
    }

    override fun createPresenter() = newPresenter()
    override fun getLayoutId(): Int {
        return R.layout.activity_detail_special
    }

    override fun readArguments() {
        val bundle = intent.extras
        if (bundle != null) {
            // A missing or null extra makes this cast throw; with no extras at all, specialInfo
            // stays unset and initViews fails.
            specialInfo = bundle.getSerializable(getInfoKey()) as NewItemEntity
        }
    }

    override fun initViews() {
        // The same image is used as both placeholder and error image, so a failed load looks like
        // a pending one.
        iv_special_thumb.loadImage(this, specialInfo.thumb, R.mipmap.bg_course_default, R.mipmap.bg_course_default)
        presenter.loadDetail(specialInfo.key)
    }

    fun newPresenter(): DetailNewPresenter {
        return DetailNewPresenter(this)
    }

    override fun onClick(v: View?) {

    }

    override fun showObject(info: DetailNewInfo) {
        msv_detail_special.setViewState(MultiStateView.STATE_CONTENT)
        // Only the categories from the loaded detail are shown; the thumbnail still comes from the
        // passed item.
        special_related_container.bindCategories(info.categorys)
    }

    override fun showError(msg: String, state: Int) {
        msv_detail_special.setErrorState(state, msg)
    }

}
