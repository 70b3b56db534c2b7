package com.lanlalix.data.ui.presenter.set.attention

import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.home.data.NewItemEntity
import com.lanlalix.data.ui.presenter.base.RefreshPresenter

/**
 * 请求文章的presenter
 */
class AticlePresenter : RefreshPresenter<NewItemEntity>() {

    /**
     *文章编号
     */
    private var articleId : String = ""

    fun setArticleId(id : String){
        articleId = id
    }

    /**
     * The whole response is parsed as one object.
     */
    override fun isObjectRequest() : Boolean = true

    /**
     * No request parameters are sent, because the article id and page are part of the URL.
     */
    override fun getParams(): HashMap<String, Any?> {
        return HashMap()
    }

    override fun getUrl(): String = ApiConfig.mediaContentPrefix + buildPageUrl(articleId,getPage())


    override fun getItemClass(): Class<NewItemEntity> = NewItemEntity::class.java

    /**
     * For id "12" and page 3, this gives "12" + separator + "3" + jsonSuffix.
     */
    private fun buildPageUrl(catid : String,page : Int) = catid + ApiConfig.separator + page.toString() +
            ApiConfig.jsonSuffix
}
