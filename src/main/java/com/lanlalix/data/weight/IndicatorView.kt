/*
 * Row of round dots for a paged view: initIndicators rebuilds the dots, and selectIndicator
 * recolors them so only the given position uses the theme color.
 */
package com.lanlalix.data.weight

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.lanlalix.data.R

/**
 * 图片页指示点: initIndicators(数量, 点大小px, 间距px), selectIndicator(位置)
 */
class IndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun initIndicators(count: Int, size: Int, margin: Int) {
        removeAllViews()
        for (i in 0 until count) {
            val dot = View(context)
            // Each dot gets its own oval drawable, which selectIndicator later casts and recolors.
            // Dots have no color until selectIndicator runs.
            dot.background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
            addView(dot, LayoutParams(size, size).apply { leftMargin = margin })
        }
    }

    fun selectIndicator(position: Int) {
        for (i in 0 until childCount) {
            // A position outside 0 to count-1 leaves every dot grey.
            val color = if (i == position) R.color.theme_color else R.color.color_d3d3d3
            (getChildAt(i).background as GradientDrawable).setColor(resources.getColor(color))
        }
    }
}
