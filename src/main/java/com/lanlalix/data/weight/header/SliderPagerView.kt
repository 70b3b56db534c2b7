/*
 * Home page banner: a ViewPager filling this layout shows one page per slider item, each with an
 * image, an optional title and a tap that opens the item's detail. While attached, a runnable
 * moves forward one page every 4 seconds, wraps back to the first, and schedules itself again. The
 * pager's scroller is replaced so every animated page change takes scrollDuration. setSlderData
 * replaces the items and rebuilds every page.
 */
package com.lanlalix.data.weight.header

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.Scroller
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.lanlalix.data.R
import com.lanlalix.data.entity.home.data.NewItemEntity
import com.lanlalix.data.entity.home.data.SliderItem
import com.lanlalix.data.utils.JumpActivity
import yst.vodjk.library.utils.fresco.ImageLoader

/**
 * 首页轮播图: 每 4 秒自动翻页(翻页动画时长 setScrollerDuration), 点击打开对应详情
 */
class SliderPagerView(context: Context?) : RelativeLayout(context) {

    private val sliders = ArrayList<SliderItem>()
    /**
     * context!! makes a null context fail here, at construction.
     */
    private val pager = ViewPager(context!!)
    private val scroller = DurationScroller(context!!)
    private var descriptionVisible = false

    /**
     * Keeps running even with 0 or 1 items and only skips the page change, so paging starts as
     * soon as data arrives.
     */
    private val autoPlay = object : Runnable {
        override fun run() {
            // With 3 items, page 2 goes to (2+1) % 3 = 0, animating back to the first page.
            if (sliders.size > 1) pager.setCurrentItem((pager.currentItem + 1) % sliders.size, true)
            postDelayed(this, PLAY_INTERVAL)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.adapter = SliderAdapter()
        try {
            // Replaces ViewPager's private scroller by reflection; if the field isn't found, the
            // error is printed and the default timing stays.
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            field.set(pager, scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setSlderData(items: List<SliderItem>) {
        sliders.clear()
        sliders.addAll(items)
        pager.adapter?.notifyDataSetChanged()
        // Every data change returns the pager to the first page.
        pager.currentItem = 0
    }

    fun setSliderViewHeight(dimenRes: Int) {
        // Before the view is added to a parent it has no layout params, so new full-width ones are
        // made; the height is the dimension resource in pixels.
        val params = layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        params.height = resources.getDimensionPixelSize(dimenRes)
        layoutParams = params
    }

    fun setScrollerDuration(duration: Int) {
        scroller.scrollDuration = duration
    }

    fun setDescriptionisVisible(visible: Boolean) {
        // Read only when pages are built, so set it before setSlderData or call that again.
        descriptionVisible = visible
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing first avoids a second chain if the view is attached again while one is still
        // queued.
        removeCallbacks(autoPlay)
        postDelayed(autoPlay, PLAY_INTERVAL)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(autoPlay)
        super.onDetachedFromWindow()
    }

    private inner class SliderAdapter : PagerAdapter() {
        override fun getCount() = sliders.size

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        /**
         * POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so new data always
         * shows.
         */
        override fun getItemPosition(obj: Any) = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = sliders[position]
            val v = LayoutInflater.from(container.context).inflate(R.layout.view_slide_one, container, false)
            ImageLoader.loadImage(v.findViewById<SimpleDraweeView>(R.id.daimajia_slider_image)!!, item.thumb)
            val showTitle = descriptionVisible && !item.title.isNullOrEmpty()
            // INVISIBLE keeps the title area's space, and the text is set even while it is hidden.
            v.findViewById<View>(R.id.description_layout)!!.visibility = if (showTitle) View.VISIBLE else View.INVISIBLE
            v.findViewById<TextView>(R.id.description)!!.text = item.title
            v.setOnClickListener { JumpActivity.jumpToDetail(context, NewItemEntity(item.key, item.model, item.wapurl)) }
            container.addView(v)
            return v
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    /** 按设定时长完成翻页动画 */
    private class DurationScroller(context: Context) : Scroller(context, DecelerateInterpolator()) {
        var scrollDuration = 600

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // The duration ViewPager asks for is ignored in favor of scrollDuration, 600 ms unless
            // changed.
            super.startScroll(startX, startY, dx, dy, scrollDuration)
        }
    }

    companion object {
        private const val PLAY_INTERVAL = 4_000L
    }
}
