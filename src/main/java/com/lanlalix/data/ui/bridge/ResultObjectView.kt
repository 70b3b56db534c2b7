/*
 * Mosby MVP view receiving one loaded object or an error; showStatistics optionally does nothing.
 */
package com.lanlalix.data.ui.bridge

import com.hannesdorfmann.mosby.mvp.MvpView
import com.lanlalix.data.entity.home.StatisticsInfo

interface ResultObjectView<T> : MvpView {

    fun showObject(obj: T)

    fun showError(msg: String, state: Int)

    fun showStatistics(info: StatisticsInfo){

    }
}
