/*
 * Supplies a RefreshPresenter with what it needs to load a paged list of DynamicInfo items. It
 * names a fixed URL and sends form parameters: the user credential, the media id, and the current
 * page and page size.
 */
package com.lanlalix.data.ui.presenter.set.attention

import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.circle.DynamicInfo
import com.lanlalix.data.ui.presenter.base.RefreshPresenter

/**
 * 获取圈子列表
 */
class CirclesPresenter : RefreshPresenter<DynamicInfo>() {

    /**
     * 用户凭证
     */
    private var userAuth : String = ""
    /**
     * 自媒体ID
     */
    private var weMediaId : String = "0"

    /**
     * Call this before a request is built; until then the defaults above are sent.
     */
    fun setAuthAndMediaId(auth : String,id : String){
        userAuth = auth
        weMediaId = id
    }

    /**
     * 不使用json对象解析json数据
     */
    override fun isObjectRequest() : Boolean = false

    /**
     * Page and page size are read on every call, so each request carries the presenter's current
     * page.
     */
    override fun getParams(): HashMap<String, Any?> = hashMapOf("userAuth" to userAuth,"weMediaId" to weMediaId,
            "page" to getPage().toString(),"pagesize" to getPageSize().toString())


    override fun getUrl(): String = ApiConfig.weMediaCircleLists

    override fun getItemClass(): Class<DynamicInfo> = DynamicInfo::class.java
}
