/*
 * Hosts two magazine pages in a CustomViewPager: MagazineAllFragment at index 0 and
 * MagazineNewFragment at index 1, with index 1 shown first. Each page gets its category value
 * through a Bundle. Tapping the title TextView flips between the pages and updates its label.
 * initViews also moves the top bar below the status bar, using the height that MainActivity
 * reports.
 */
package com.lanlalix.data.ui.view.news

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseFragment
import com.lanlalix.data.entity.NavData
import com.lanlalix.data.ui.adapter.PagerItemAdapterCustom
import com.lanlalix.data.ui.view.MainActivity

import yst.vodjk.library.weight.CustomViewPager

/**
 * 杂志tab页
 */
class TabMagazineFragment : BaseFragment() {
    private var adapter: PagerItemAdapterCustom? = null
    private val navs = mutableListOf<NavData>()
    /**
     * The lazy cast requires the host activity to be a MainActivity. Otherwise the first access
     * throws ClassCastException.
     */
    private val mainActity by lazy { activity as MainActivity }

    /**
     * Adds three entries, "0", "1" and "2". Here only their count is used, as offscreenPageLimit.
     */
    override fun initData() {
        for (i in 0..2) {
            navs.add(NavData(i.toString()))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_tab_magazine
    }

    override fun onViewInflated(view: View?) {

    }

    override fun initViews() {

        // The top margin is set only for a positive status bar height. The cast gives null if the
        // bar's params are not LinearLayout params.
        if (mainActity.getStatusBarHeight() > 0) {
            val params: LinearLayout.LayoutParams? = (view!!.findViewById<RelativeLayout>(R.id.rela_magazine_top).layoutParams as? LinearLayout.LayoutParams)
            params?.setMargins(0, mainActity.getStatusBarHeight(), 0, 0)
            view!!.findViewById<RelativeLayout>(R.id.rela_magazine_top).setLayoutParams(params)
        }

        val pages = FragmentPagerItems(context)
        var b = Bundle()
        // MagazineAllFragment gets "2" under its own key, and MagazineNewFragment gets "new",
        // which its readArguments stores as indexCatId.
        b.putString(MagazineAllFragment.key, "2")
        pages.add(FragmentPagerItem.of("", 0f, MagazineAllFragment::class.java, b))
        var newMagazineBundle = Bundle()
        newMagazineBundle.putString(MagazineNewFragment.key, "new")
        pages.add(FragmentPagerItem.of("", 0f, MagazineNewFragment::class.java, newMagazineBundle))
        val tabContainer = view!!.findViewById<CustomViewPager>(R.id.tab_magazine_content)
        adapter = PagerItemAdapterCustom(mainActity.supportFragmentManager, pages)
        tabContainer.adapter = adapter
        tabContainer.isCanScroll = false
        // A limit of 3 with only two pages keeps both fragments alive while the user switches
        // between them.
        tabContainer.offscreenPageLimit = navs.size
        tabContainer.currentItem = 1
        view!!.findViewById<TextView>(R.id.tv_magazine_right).setText("")
        view!!.findViewById<TextView>(R.id.tv_magazine_titles).setText("最新")
        // 点击标题在"最新"和"全部"两页间切换
        view!!.findViewById<TextView>(R.id.tv_magazine_titles).setOnClickListener {
            // Subtracting from 1 flips the index between 0 and 1. For example, 1 becomes 0, which
            // shows MagazineAllFragment and sets the label to "全部".
            tabContainer.currentItem = 1 - tabContainer.currentItem
            (it as TextView).text = if (tabContainer.currentItem == 1) "最新" else "全部"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
