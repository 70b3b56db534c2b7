package com.lanlalix.data.ui.presenter.set.attention

import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.home.data.NewItemEntity
import com.lanlalix.data.ui.presenter.base.RefreshPresenter

/**
 * 请求文章的presenter
 */
class AticlePresenter : RefreshPresenter<NewItemEntity>() {

    /**
     *自媒体编号
     */
    private var mediaId : String = ""

    fun setMediaId(id : String){
        mediaId = id
    }

    /**
     * The whole response is parsed as one object.
     */
    override fun isObjectRequest() : Boolean = true

    /**
     * No request parameters are sent, because the media id and page are part of the URL.
     */
    override fun getParams(): HashMap<String, Any?> {
        return HashMap()
    }

    override fun getUrl(): String = ApiConfig.mediaContentPrefix + buildPageUrl(mediaId,getPage())


    override fun getItemClass(): Class<NewItemEntity> = NewItemEntity::class.java

    /**
     * For id "12" and page 3, this gives "12" + separator + "3" + jsonSuffix.
     */
    private fun buildPageUrl(id : String,page : Int) = id + ApiConfig.separator + page.toString() +
            ApiConfig.jsonSuffix
}
