/*
 * Loads the category navigation list from the data host and shows it, and separately replaces the
 * locally stored NavData with a given list. loadNavData only displays the items; storing them
 * happens only when a caller passes them to saveNavData.
 */
package com.lanlalix.data.ui.presenter.home

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.lanlalix.data.Lemon.FlowDataEntity
import com.lanlalix.data.Lemon.Lemon
import com.lanlalix.data.Lemon.listener.OnRequestFlowListener
import com.lanlalix.data.constant.ApiConfig
import com.lanlalix.data.entity.NavData
import com.lanlalix.data.ui.bridge.home.TabHomeView
import com.lanlalix.data.utils.RealmMannager

class TabHomePresenter : MvpBasePresenter<TabHomeView>() {

    fun loadNavData() {
        Lemon.get().url(ApiConfig.categoryListFile)
                .setUseDataHost(true)
                .build()
                .execute(object : OnRequestFlowListener<NavData> {

                    override fun onSuccess(flow: FlowDataEntity<NavData>?) {
                        view?.run {
                            flow?.apply {
                                showNavigation(items)
                            }
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        view?.run {
                            showError(message, errorCode)

                        }
                    }
                })
    }


    fun saveNavData(apiData: List<NavData>) {
        // Deleting all stored NavData before saving leaves the store holding exactly the new list,
        // with no entries kept from an older one.
        RealmMannager.getInstance().deleteAll(NavData::class.java)
        RealmMannager.getInstance().saveAll(apiData)
    }

}
