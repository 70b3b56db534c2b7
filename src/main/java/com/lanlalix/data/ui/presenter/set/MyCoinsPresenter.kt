/*
 * Pages magazines from the gold shop and loads the coin task list, sending both to the view.
 * Paging follows the same rules as the other list presenters: refresh resets page to 1, loadMore
 * reuses it, and a success delivered to an attached view advances it. loadTasks is separate and
 * does not touch the page counter.
 */
package com.lanlalix.data.ui.presenter.set

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.FlowDataEntity
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestArrayListener
import com.lanlalix.data.Lemon.listener.OnRequestFlowListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.set.MagazineItem
import com.lanlalix.data.entity.set.TaskItem
import com.lanlalix.data.ui.bridge.set.MyCoinsView

class MyCoinsPresenter : MvpBasePresenter<MyCoinsView>() {

    /**
     * The next gold-shop page to request. It advances only in the success callback while a view is
     * attached.
     */
    private var page = 1
    private val pageSize = 20

    fun loadMore() {
        loadPage()
    }

    fun refresh() {
        page = 1
        loadPage()
    }

    private fun loadPage() {
        // No userAuth is sent, only the paging values.
        val params = hashMapOf<String, Any>()
        params["page"] = page.toString()
        params["pagesize"] = pageSize.toString()
        Lemon.post().url(ApiConfig.magazineGoldShop)
                .params(params)
                .build()
                .execute(object : OnRequestFlowListener<MagazineItem> {
                    override fun onSuccess(flow: FlowDataEntity<MagazineItem>) {
                        view?.let {
                            it.showMagazineList(flow.items, flow.isMore)
                            // If the view has detached, the counter stays put and the next
                            // loadMore repeats this page.
                            page++
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        view?.let {
                            it.showErrorWithCode(message, errorCode)
                        }
                    }
                })
    }

    /**
     * The task list comes back in a single array response with no paging, and the request carries
     * an empty parameter map.
     */
    fun loadTasks() {
        val params = hashMapOf<String, Any>()
        Lemon.post().url(ApiConfig.memberGoldTask)
                .params(params)
                .build()
                .execute(object : OnRequestArrayListener<TaskItem> {
                    override fun onSuccess(lists: MutableList<TaskItem>) {
                        view?.let {
                            it.showTaskList(lists)
                        }
                    }

                    override fun onError(errorCode: Int, message: String?) {
                        // On error the view only hears that loading finished; the code and message
                        // are dropped.
                        view?.onLoadFinished()
                    }
                })
    }
}
