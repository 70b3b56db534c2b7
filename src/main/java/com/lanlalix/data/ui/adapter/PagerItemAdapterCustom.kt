/*
 * Supplies a ViewPager with fragment pages built from a FragmentPagerItems list, and labels each
 * tab with its item's title. Live fragments are tracked by position through weak references, so
 * removeAllFragments can remove them all in one transaction. Every page is reported as changed on
 * refresh.
 */
package com.lanlalix.data.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.util.SparseArrayCompat
import android.view.ViewGroup
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import java.lang.ref.WeakReference

/**
 * Custom FragmentStatePagerAdapter for ViewPager
 */
class PagerItemAdapterCustom(
        private val fragmentManager: FragmentManager,
        private val pages: FragmentPagerItems) : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * instantiateItem fills this and destroyItem clears it, so it holds only pages the pager
     * currently keeps. Weak references let collected fragments turn into nulls, which
     * removeAllFragments skips.
     */
    private val fragmentRefs: SparseArrayCompat<WeakReference<Fragment>> = SparseArrayCompat(pages.size)

    override fun getCount(): Int {
        return pages.size
    }

    override fun getItem(position: Int): Fragment? {
        return getPagerItem(position).instantiate(pages.context, position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass may return a fragment restored from saved state without calling getItem,
        // so the reference is taken from its result.
        val item = super.instantiateItem(container, position)
        if (item is Fragment) {
            fragmentRefs.put(position, WeakReference<Fragment>(item))
        }
        return item
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        fragmentRefs.remove(position)
        super.destroyItem(container, position, obj)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return getPagerItem(position).title
    }

    override fun getPageWidth(position: Int): Float {
        return super.getPageWidth(position)
    }

    protected fun getPagerItem(position: Int): FragmentPagerItem {
        return pages[position] as FragmentPagerItem
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, even
        // unchanged ones.
        return POSITION_NONE
    }

    fun removeAllFragments() {
        val transaction = fragmentManager.beginTransaction()
        (0 until count).mapNotNull { fragmentRefs.get(it)?.get() }
                .forEach {
                    transaction.remove(it)
                }
        // commitAllowingStateLoss lets this run after the host saved its state, though the removal
        // may then not survive a restore.
        transaction.commitAllowingStateLoss()
    }

    override fun finishUpdate(container: ViewGroup) {
        // Any exception from the superclass, not only a NullPointerException, is printed to
        // standard output and swallowed.
        try {
            super.finishUpdate(container)
        } catch (e: Exception) {
            println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate")
        }

    }
}
