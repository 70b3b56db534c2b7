/*
 * Base presenter that pages a list from a subclass-supplied URL into a ResultFlowsView, with the
 * next page number as its only mutable state. refresh resets that number to 1 and loadMore reuses
 * it, and both go through requestData. requestData either GETs a single cached CommentNewsInfo
 * object or POSTs a paged flow request, chosen by isObjectRequest. Each success advances the page,
 * so two loadMore calls made before a response both send the same page.
 */
package com.lanlalix.data.ui.presenter.base

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.FlowDataEntity
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestFlowListener
import com.lanlalix.data.Lemon.listener.OnRequestObjectListener
import com.lanlalix.data.entity.home.data.CommentNewsInfo
import com.lanlalix.data.ui.bridge.ResultFlowsView

/**
 * FileName: RefreshPresenter
 */
abstract class RefreshPresenter<T>: MvpBasePresenter<ResultFlowsView<in T>>(){
    /**
     * Next page to request, starting at 1 and advanced by one after each successful response.
     */
    private var page = 1
    private val pageSize = 10
    private val pageKey = "page"
    private val pageSizeKey = "pagesize"

    protected fun setPage(page: Int){
        this.page = page
    }

    protected fun getPage() = page

    protected fun getPageSize() = pageSize


    fun loadMore(){ requestData() }

    /**
     * 刷新时从第一页重新读取
     */
    fun refresh(){
        page = 1
        requestData()
    }

    /**
     * 各自实现加载地址
     */
    private fun requestData(){
        // The object branch sends neither getParams nor the page keys, never calls getItemClass,
        // and requests with caching enabled.
        if (isObjectRequest()){
            //请求对象
            Lemon.get()
                    .url(getUrl())
                    .cache(true)
                    .build()
                    .execute(object : OnRequestObjectListener<CommentNewsInfo>{
                        override fun onSuccess(flow: CommentNewsInfo?) {
                            view?.let {
                                var isMore = true
                                // The page advances here even when flow is null, and in that case
                                // the view gets no call.
                                setPage(getPage() + 1)
                                flow?.let { info ->
                                    //判断是否还有更多, 由于这里不分页, 直接采用PageSize判断
                                    info.news?.let { news -> isMore = news.size >= getPageSize() }
                                    it.showNewItems(info.news ?: mutableListOf(), isMore)
                                }
                            }
                        }

                        override fun onError(errorCode: Int, message: String) {
                            view?.showError(message, errorCode)
                        }
                    })
        }else {
            //请求 flow
            val params = hashMapOf<String, Any?>()
            params.putAll(getParams())
            // These are set after putAll, so they overwrite any page or pagesize keys a subclass
            // returns from getParams.
            params[pageKey] = page.toString()
            params[pageSizeKey] = pageSize.toString()
            Lemon.post()
                    .url(getUrl())
                    .params(params)
                    .build()
                    .execute(object : OnRequestFlowListener<T>{
                        override fun onSuccess(flow: FlowDataEntity<T>) {
                            view?.let {
                                it.showItems(flow.items, flow.isMore)
                                // Unlike the object branch, the page advances only when a view is
                                // attached.
                                setPage(getPage() + 1)
                            }
                        }

                        override fun onError(errorCode: Int, message: String) {
                            view?.showError(message, errorCode)
                        }
                    }, getItemClass())
        }
    }

    /**
     * 判断是否是object请求
     */
    abstract fun isObjectRequest(): Boolean

    abstract fun getParams(): HashMap<String, Any?>

    abstract fun getUrl(): String

    abstract fun getItemClass(): Class<T>

}
