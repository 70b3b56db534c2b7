/*
 * Mosby MVP view receiving the NavData navigation list or an error.
 */
package com.lanlalix.data.ui.bridge.home

import com.hannesdorfmann.mosby.mvp.MvpView
import com.lanlalix.data.entity.NavData

interface TabHomeView : MvpView {

    fun showNavigation(navs: List<NavData>)

    fun showError(msg: String, state: Int)

}
