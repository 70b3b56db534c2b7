/*
 * Shows magazine issues as a cover flow, with a tab strip bound to the same pager and three text
 * fields describing the selected issue. initViews reads the stored MagazineBean for text colours
 * and asks TabNewsPresenter to load channel indexCatId. The presenter answers through showItems or
 * showActionError. showItems keeps the full list in items and calls filterByYear, which rebuilds
 * magazines, the cover views, the pager and the tabs. currentPosition follows the selected issue,
 * so a click on the button or on any cover opens MagazineDetailActivity with that item.
 */
package com.lanlalix.data.ui.view.news

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.hannesdorfmann.mosby.mvp.MvpPresenter
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateFragment
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.MagazineBean
import com.lanlalix.data.entity.set.MagazineItem
import com.lanlalix.data.extension.inflate
import com.lanlalix.data.extension.show
import com.lanlalix.data.helper.ChangeMagazineGroupOnClickListener
import com.lanlalix.data.helper.Clicker
import com.lanlalix.data.ui.adapter.CoverFlowViewPager
import com.lanlalix.data.ui.adapter.OnPageSelectListener
import com.lanlalix.data.ui.bridge.news.TabNewsView
import com.lanlalix.data.ui.presenter.news.TabNewsPresenter
import com.lanlalix.data.weight.MultiStateView

import yst.vodjk.library.utils.DataStoreUtil

/**
 * @desc: 杂志最新期
 */
class MagazineNewFragment : BaseViewStateFragment(), Clicker, TabNewsView<MagazineItem> {
    companion object {
        /**
         * Argument key for the category id; TabMagazineFragment stores "new" under it.
         */
        val key = "magazine"
    }

    override fun createPresenter(): MvpPresenter<*> {
        return createTabNewsPresenter()
    }

    fun createTabNewsPresenter(): TabNewsPresenter {
        return TabNewsPresenter()
    }

    /**
     * With arguments present, indexCatId takes the value under key, or "new" if none is stored.
     * Without arguments it keeps its initial "0".
     */
    override fun readArguments() {
        val b = arguments
        b?.let {
            indexCatId = b.getString(key, "new")
        }
    }

    private var indexCatId = "0"
    private var magazineBean: MagazineBean? = null
    override fun getLayoutId(): Int {
        return R.layout.frag_magazine_item
    }

    override fun onViewInflated(view: View?) {

    }

    override fun initViews() {
        // If nothing is stored under RYConfig.magazineKey, or the stored object is not a
        // MagazineBean, the safe cast gives null and the layout's own text colours stay.
        magazineBean = DataStoreUtil.getInstance(context).getObject(RYConfig.magazineKey) as? MagazineBean
        (presenter as TabNewsPresenter).loadChannel(indexCatId)
        view!!.findViewById<Button>(R.id.btn_sub_managize).setOnClickListener(this)
        magazineBean?.apply {
            // Color.parseColor throws IllegalArgumentException for a wordColor string it cannot
            // parse.
            view!!.findViewById<TextView>(R.id.tv_magazine_title).setTextColor(Color.parseColor(magazineBean!!.wordColor))
            view!!.findViewById<TextView>(R.id.tv_magazine_des).setTextColor(Color.parseColor(magazineBean!!.wordColor))
            view!!.findViewById<TextView>(R.id.tv_magazine_week).setTextColor(Color.parseColor(magazineBean!!.wordColor))
            view!!.findViewById<Button>(R.id.btn_sub_managize).setTextColor(Color.parseColor(magazineBean!!.wordColor))
        }

    }

    @SuppressLint("SetTextI18n")
    private fun selectMagazine(position: Int, mData: List<MagazineItem>) {
        currentPosition = position
        val item = mData[position]
        view!!.findViewById<TextView>(R.id.tv_magazine_title).setText(item.title)
        view!!.findViewById<TextView>(R.id.tv_magazine_des).setText("总第${item.total}期")
        view!!.findViewById<TextView>(R.id.tv_magazine_week).setText("${item.year}年" + "第" + item.number + "期" + " ${item.publish}出版")
    }

    private var currentPosition = 0

    /**
     * Holds one inflated cover per entry of magazines, in the same order, and is handed to the
     * cover flow.
     */
    private val imageViews = mutableListOf<View>()

    /**
     * Shared by the subscribe button and every cover image. It opens the entry at currentPosition
     * in magazines, so that index must belong to the current filtered list. Nothing starts while
     * the fragment has no activity.
     */
    override fun onClick(v: View?) {
        val b = Bundle()
        b.putSerializable(MagazineDetailActivity.infoKey, magazines[currentPosition])
        activity?.let {
            Intent(it, MagazineDetailActivity::class.java).apply {
                putExtras(b)
                it.startActivity(this)
            }
        }

    }

    private var changeGroupListener: ChangeMagazineGroupOnClickListener? = null
    private var items = mutableListOf<MagazineItem>()
    private var magazines = mutableListOf<MagazineItem>()
    /**
     * A non-empty list replaces items, through a cast that needs a mutable list at runtime, and is
     * shown under the "全部" group. An empty list switches the view to STATE_EMPTY.
     */
    override fun showItems(magas: List<MagazineItem>) {
        if (!magas.isEmpty()) {
            items = magas as MutableList<MagazineItem>
            filterByYear("全部", true)
        } else {
            showActionError("", MultiStateView.STATE_EMPTY)
        }
    }


    /**
     * When isFirst is false, the pager goes back to page 0 before the list is swapped, to match
     * selectMagazine(0) below.
     */
    fun filterByYear(year: String, isFirst: Boolean) {
        if (!isFirst) {
            view!!.findViewById<CoverFlowViewPager>(R.id.cover_flow_view).viewPager.currentItem = 0
        }
        // Only magazines is replaced. items keeps the full list, so every later filter starts from
        // all issues.
        magazines = ChangeMagazineGroupOnClickListener.filterByYear(year, items)
        if (!magazines.isEmpty()) {
            // Cleared so that covers from the previous filter are not passed to the pager again.
            imageViews.clear()
            selectMagazine(0, magazines)
            view!!.findViewById<MultiStateView>(R.id.msv_magazine_new).viewState = MultiStateView.STATE_CONTENT
            magazines.let {
                for (item in it) {
                    val ivImg = LayoutInflater.from(activity).inflate(R.layout.view_magazine_image, null) as SimpleDraweeView //可以new 一个返回
                    ivImg.setImageURI(item.image)
                    ivImg.setOnClickListener(this)
                    imageViews.add(ivImg)
                }
            }
            val coverFlow = view!!.findViewById<CoverFlowViewPager>(R.id.cover_flow_view)
            coverFlow.setViewList(imageViews)
            currentPosition = 0
            // A swipe to another page updates the texts and currentPosition.
            coverFlow.setOnPageSelectListener(OnPageSelectListener {
                selectMagazine(it, magazines)
            })
            view!!.findViewById<SmartTabLayout>(R.id.stl_magazine_tab).run {
                // Passes one value per tab, the character length of that issue's title.
                setTitleData(magazines.map {
                    it.title.length
                })
                setCustomTabView(SmartTabLayout.TabProvider { container, position, _ ->
                    val tabView = container.inflate(activity!!, R.layout.view_slide_tab_title_color)
                    tabView.findViewById<TextView>(R.id.slidetab_title).setText(magazines[position].title)
                    tabView
                })
                setViewPager(coverFlow.viewPager)
                // A tab click selects the issue by the same path as a swipe.
                setOnTabClickListener(SmartTabLayout.OnTabClickListener { position: Int ->
                    selectMagazine(position, magazines)
                })
                show()
            }
        } else {
            showActionError("", MultiStateView.STATE_EMPTY)
        }
        // Rebuilt on every call, even when the filtered list is empty. It gets this fragment, the
        // tv_magazine_right view and the full items list.
        changeGroupListener = ChangeMagazineGroupOnClickListener(context, this, view!!.findViewById<TextView>(R.id.tv_magazine_right), items)
        view!!.findViewById<TextView>(R.id.tv_magazine_right).setOnClickListener(changeGroupListener)
    }

    override fun showActionError(msg: String, state: Int) {
        // Both callers here pass STATE_EMPTY with an empty message.
        view!!.findViewById<MultiStateView>(R.id.msv_magazine_new).setErrorState(state, msg)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
