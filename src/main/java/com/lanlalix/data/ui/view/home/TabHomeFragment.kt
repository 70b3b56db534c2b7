/*
 * Fragment that shows the home channels as swipeable tabs, each page a HomeItemFragment keyed by
 * its catid. readArguments loads the locally stored channels first, and initViews asks the
 * presenter for the channel list. The result comes back through showNavigation or showError.
 * showNavigation merges the incoming list with the stored one, saves it through the presenter and
 * then builds the pages with setupPages. An EBChannalEditer event received through the EventBus
 * rebuilds the pages from an edited list.
 */
package com.lanlalix.data.ui.view.home

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.hannesdorfmann.mosby.mvp.MvpPresenter
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateFragment
import com.lanlalix.data.entity.NavData
import com.lanlalix.data.entity.eb.EBChannalEditer
import com.lanlalix.data.extension.inflate
import com.lanlalix.data.ui.adapter.PagerItemAdapterCustom
import com.lanlalix.data.ui.bridge.home.TabHomeView
import com.lanlalix.data.ui.presenter.home.TabHomePresenter
import com.lanlalix.data.ui.view.MainActivity
import com.lanlalix.data.utils.RealmMannager
import com.lanlalix.data.weight.MultiStateView

import org.greenrobot.eventbus.Subscribe

import yst.vodjk.library.utils.ListUtils

class TabHomeFragment : BaseViewStateFragment(), TabHomeView, MultiStateView.OnRetryClick {

    override fun createPresenter(): MvpPresenter<*> {
        return newPresenter()
    }

    /**
     * Switches the state view back to loading before asking again, so the retry screen is replaced
     * until showNavigation or showError answers.
     */
    override fun onRetry() {
        view!!.findViewById<MultiStateView>(R.id.msv_tab_home).viewState = MultiStateView.STATE_LOADING
        (presenter as TabHomePresenter).loadNavData()
    }

    private var adapter: PagerItemAdapterCustom? = null

    /**
     * Stored channels, with isuse 0 entries first and isuse -1 entries after them. It is only read
     * in showNavigation, where an empty list means nothing was stored yet.
     */
    private val navList = ArrayList<NavData>()
    private var useNavs: List<NavData> = ArrayList()
    private var unusedNavs: List<NavData> = ArrayList()

    /**
     * The cast fails at first use if the fragment is attached to any activity other than
     * MainActivity.
     */
    private val mainActity: MainActivity by lazy { (activity as MainActivity) }

    override fun readArguments() {
        // Entries with isuse 0 are the ones later turned into pages in showNavigation; the -1
        // entries are kept only for matching.
        useNavs = RealmMannager.getInstance().query(NavData::class.java, "isuse", 0)
        unusedNavs = RealmMannager.getInstance().query(NavData::class.java, "isuse", -1)
        navList.clear()
        navList.addAll(useNavs)
        navList.addAll(unusedNavs)

    }

    override fun getLayoutId(): Int {
        return R.layout.frag_tab_home
    }

    override fun onViewInflated(view: View?) {
    }

    override fun initViews() {
        // Pushes the search bar down by the status bar height so it is not drawn under the status
        // bar.
        if (mainActity.getStatusBarHeight() > 0) {
            val layoutParams = view!!.findViewById<LinearLayout>(R.id.linear_search).layoutParams as? LinearLayout.LayoutParams
            layoutParams?.setMargins(0, mainActity.getStatusBarHeight(), 0, 0)
            view!!.findViewById<LinearLayout>(R.id.linear_search).layoutParams = layoutParams
        }

        view!!.findViewById<MultiStateView>(R.id.msv_tab_home).retryOnClick = this

        view!!.findViewById<TextView>(R.id.tv_to_search).setOnClickListener {
           activity?.let {
               it.startActivity(Intent(it, HomeSearchActivity::class.java))
           }
        }

        view!!.findViewById<ImageView>(R.id.btn_drag).setOnClickListener {
            activity?.let {
                val bundle = Bundle()
                // The editor screen receives the index of the page currently shown under the key
                // "current".
                bundle.putInt("current", view!!.findViewById<ViewPager>(R.id.vp_news_content).currentItem)
                val intent = Intent(it, EditerChannelActivity::class.java)
                intent.putExtras(bundle)
                it.startActivity(intent)
            }
        }

        (presenter as TabHomePresenter).loadNavData()
    }

    /**
     * Both lists are cleared on each call, so a repeated load rebuilds them from scratch.
     */
    private val navDataList = ArrayList<NavData>()
    private val removedNavs = ArrayList<NavData>()
    override fun showNavigation(t: List<NavData>) {
        val mList = ArrayList<NavData>(t)
        navDataList.clear()
        removedNavs.clear()
        if (mList.isNotEmpty()) {
            view!!.findViewById<MultiStateView>(R.id.msv_tab_home).viewState = MultiStateView.STATE_CONTENT

            // A single counter runs through both loops, so stored channels keep their stored order
            // and new ones follow. For example, stored [A, B] and incoming [B, C, A] give A=0,
            // B=1, C=2.
            var position = 0
            if (navList.isNotEmpty()) {
                // Channels already stored locally keep their stored "isuse" flag
                for (nav in navList)
                    for (data in mList)
                        // Entries with an empty catid never match, so they stay in mList and are
                        // appended as new channels.
                        if (nav.catid.isNotEmpty() && data.catid.isNotEmpty() && nav.catid == data.catid) {
                            removedNavs.add(data)
                            val navData = NavData()
                            navData.catid = data.catid
                            navData.name = data.name
                            navData.catname = data.catname
                            // The copy takes its name fields from the incoming data but keeps the
                            // stored isuse flag, so a user's hidden or shown choice survives a
                            // reload.
                            navData.setIsuse(nav.isuse)
                            navData.setPosition(position++)
                            navDataList.add(navData)
                        }
                // Channels not known locally yet are appended after the known ones
                mList.removeAll(removedNavs)
                mList.forEach {
                    // New channels keep the isuse value they arrived with.
                    it.position = position++
                    navDataList.add(it)
                }
                (presenter as TabHomePresenter).saveNavData(navDataList)
                // Pages are built from what is read back from storage after saving, so only
                // entries stored with isuse 0 become tabs.
                val uses = RealmMannager.getInstance().query(NavData::class.java, "isuse", 0)
                setupPages(uses)
            } else {
                // On the first run with nothing stored, every incoming channel becomes a tab.
                setupPages(mList)
                (presenter as TabHomePresenter).saveNavData(mList)
            }

        } else
            showError("", MultiStateView.STATE_EMPTY)
    }

    override fun showError(msg: String, state: Int) {
        view!!.findViewById<MultiStateView>(R.id.msv_tab_home).setErrorState(state, msg)
    }

    fun newPresenter(): TabHomePresenter {
        return TabHomePresenter()
    }

    @Subscribe
    fun onEBUpdateNavData(editer: EBChannalEditer) {
        // Pages are rebuilt only when the event says something was edited and it carries a
        // non-empty list; otherwise the current tabs stay.
        if (editer.isEditered) {
            val t = editer.navDatas
            if (ListUtils.isNotEmpty(t)) {
                // Old page fragments are dropped before a new adapter replaces the previous one.
                adapter?.removeAllFragments()
                setupPages(t)
            }
        }
    }

    private fun setupPages(t: List<NavData>) {
        val pages = FragmentPagerItems(context)
        t.forEachIndexed { index, navigationData ->
            val bundle = Bundle().apply {
                putString(HomeItemFragment.Key_IndexCatID, navigationData.catid)
            }
            pages.add(FragmentPagerItem.of(navigationData.name, index.toFloat(), HomeItemFragment::class.java, bundle))
        }

        // A new adapter is created on every call, and the field always points at the latest one.
        adapter = PagerItemAdapterCustom(mainActity.supportFragmentManager, pages)
        view!!.findViewById<ViewPager>(R.id.vp_news_content).adapter = adapter

        // Keeps up to three pages on each side of the current page alive.
        view!!.findViewById<ViewPager>(R.id.vp_news_content).offscreenPageLimit = 3
        view!!.findViewById<SmartTabLayout>(R.id.stl_news_smart_tab).setTitleData(t.map { it -> it.name.length })
        view!!.findViewById<SmartTabLayout>(R.id.stl_news_smart_tab).setCustomTabView(object : SmartTabLayout.TabProvider {
            // The tab title is looked up by position in the same list that produced the pages, so
            // tabs and pages line up.
            override fun createTabView(container: ViewGroup, position: Int, noName: PagerAdapter?): View {
                val v = container.inflate(context!!, R.layout.view_slide_tab_title_color)
                val title = v.findViewById<TextView>(R.id.slidetab_title)
                title.text = t[position].name
                return v
            }
        })
        // The pager is attached last, after the custom tab provider is set, so the tabs are
        // created with that provider's layout.
        view!!.findViewById<SmartTabLayout>(R.id.stl_news_smart_tab).setViewPager(view!!.findViewById<ViewPager>(R.id.vp_news_content))
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
