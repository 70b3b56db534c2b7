/*
 * Builds a settings row as a RelativeLayout that inflates view_mine_setting_item into an inner
 * root, looks up its icon, title, info, arrow and small text views, and, when created from XML,
 * applies the SettingItem styleable attributes. Both constructors perform the same inflation, but
 * only the attribute constructor goes on to applyAttributes, which sets text, icon, colors,
 * dividers and info alignment in a fixed order. Dividers are plain Views appended to the inner
 * root with RelativeLayout rules, so they lie over the edges of the row's content rather than
 * taking a slot of their own.
 */
package com.lanlalix.data.weight

import android.content.Context
import android.graphics.Typeface
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanlalix.data.R
import com.lanlalix.data.extension.getColorRes
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.isShowing

/**
 * 个人信息view
 */
class MineSettingItemView : RelativeLayout {


    /**
     * Kept from the constructor so applyAttributes and addDividerLine can reach styled attributes
     * and resources and create new Views.
     */
    private var context: Context
    private var rootView: RelativeLayout
    private var infoText: TextView
    private var iconImage: ImageView
    private var titleText: TextView
    private var arrowImage: ImageView
    private var littleText: TextView

    constructor(context: Context) : super(context) {
        this.context = context
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The inflated root sits inside this view, and every divider is added to that root rather
        // than to this view.
        rootView = inflater.inflate(R.layout.view_mine_setting_item, this, false) as RelativeLayout
        // inflate was told not to attach, so the root is attached here; passing this as the parent
        // still gave the XML root RelativeLayout layout params.
        addView(rootView)
        infoText = rootView.findViewById(R.id.tv_setting_info)
        iconImage = rootView.findViewById(R.id.iv_setting_icon)
        titleText = rootView.findViewById(R.id.tv_setting_title)
        arrowImage = rootView.findViewById(R.id.iv_setting_arrow)
        littleText=rootView.findViewById(R.id.tv_setting_little)
    }

    /**
     * Used when the row is declared in XML, and it is the only path that reads attributes, so a
     * row built in code starts with layout defaults and no dividers.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = context
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        rootView = inflater.inflate(R.layout.view_mine_setting_item, this, false) as RelativeLayout
        addView(rootView)
        infoText = rootView.findViewById(R.id.tv_setting_info)
        iconImage = rootView.findViewById(R.id.iv_setting_icon)
        titleText = rootView.findViewById(R.id.tv_setting_title)
        arrowImage = rootView.findViewById(R.id.iv_setting_arrow)
        littleText=rootView.findViewById(R.id.tv_setting_little)
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet) {
        // The TypedArray is released by recycle at the end of this method and must not be read
        // after that.
        val types = context.obtainStyledAttributes(attrs, R.styleable.SettingItem)
        var title = types.getString(R.styleable.SettingItem_itemTitle)
        setTitleTxt(title)
        val isBold = types.getBoolean(R.styleable.SettingItem_itemTitleBold, false)
        if (isBold) {
            titleText.typeface = Typeface.DEFAULT_BOLD
        }

        var info = types.getString(R.styleable.SettingItem_infoText)
        setInfo(info)
        // A missing infoIcon yields 0, which setIconImageResource turns into hiding the icon; this
        // runs before the divider flags so that addInsetBottomDivider sees the final icon state.
        var iconid = types.getResourceId(R.styleable.SettingItem_infoIcon, 0)
        setIconImageResource(iconid)
        if (types.getBoolean(R.styleable.SettingItem_showTopLine, false)) addTopDivider()
        if (types.getBoolean(R.styleable.SettingItem_showBottomLine, false)) addBottomDivider()
        if (types.getBoolean(R.styleable.SettingItem_showUnderLine, false)) addInsetBottomDivider()
        if (types.getBoolean(R.styleable.SettingItem_alignArrow, false)) alignInfoLeftOfArrow()
        // Colors with no attribute fall back to color_dedede for the info text and color_222222
        // for the title.
        var infoColor = types.getColor(R.styleable.SettingItem_infoColor, context.getColorRes(R.color.color_dedede))
        setInfoColor(infoColor)
        var titleColor = types.getColor(R.styleable.SettingItem_titleColor, context.getColorRes(R.color.color_222222))
        setTitleColor(titleColor)
        types.recycle()
    }

    fun setInfo(info: String?) {
        // A null info leaves whatever text the view already has, unlike setTitleTxt, which
        // overwrites the title even with null.
        if (null!=info) infoText.text = info
    }

    fun getInfo(): String {
        return infoText.text.toString()
    }

    fun setIconImageResource(@DrawableRes resId: Int) {
        if (0 != resId) {
            iconImage.setImageResource(resId)
        } else {
            iconImage.hide()
        }
    }

    fun setInfoColor(color: Int) = infoText.setTextColor(color)
    fun setTitleColor(color: Int) = titleText.setTextColor(color)

    fun alignInfoLeftOfArrow() {
        // The info text is moved from beside the arrow to share its right edge: margins are
        // cleared, the LEFT_OF anchor is reset to 0 and ALIGN_RIGHT points at the arrow.
        val lp = infoText.layoutParams as RelativeLayout.LayoutParams
        lp.setMargins(0, 0, 0, 0)
        lp.addRule(RelativeLayout.LEFT_OF, 0)
        lp.addRule(RelativeLayout.ALIGN_RIGHT, arrowImage.id)
        infoText.layoutParams = lp

        // INVISIBLE rather than GONE keeps the arrow's space, so the ALIGN_RIGHT anchor still has
        // a position and the info text ends where the arrow would be.
        arrowImage.visibility = View.INVISIBLE
    }

    /**
     * 添加分割线
     */
    private fun addDividerLine():View{
        val height = context.resources.getDimension(R.dimen.y1).toInt()
        // Every divider starts as a full-width, one-pixel line in color_dedede, and each caller
        // then recolors it to color_f2f2f2, resets the height to 2 pixels and sets its anchor.
        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1)
        lp.setMargins(0, 0, 0, 0)
        val lineView = View(context)
        lineView.setBackgroundColor(context.resources.getColor(R.color.color_dedede))
        // Added to the inner root, not to this view, so the RelativeLayout rules set by the
        // callers resolve against the root and its children, such as titleText.
        rootView.addView(lineView, lp)
        return lineView
    }

    /**
     * Each call adds another line and nothing removes earlier ones, so repeated calls stack Views
     * at the same edge.
     */
    fun addTopDivider() {
        val lineView = addDividerLine()
        lineView.setBackgroundColor(resources.getColor(R.color.color_f2f2f2))
        val lp = lineView.layoutParams as RelativeLayout.LayoutParams
        lp.height = 2
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        lineView.layoutParams = lp
    }

    fun addInsetBottomDivider() {
        val lineView = addDividerLine()
        lineView.setBackgroundColor(resources.getColor(R.color.color_f2f2f2))
        val lp = lineView.layoutParams as RelativeLayout.LayoutParams
        lp.height = 2
        // The same as the one-argument form used in addBottomDivider.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        // With the icon showing, the line starts at the title's left edge and leaves the icon
        // column uncovered; otherwise it spans from the parent's left edge.
        if (iconImage.isShowing()) {
            lp.addRule(RelativeLayout.ALIGN_LEFT, titleText.id)
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        lineView.layoutParams = lp
    }

    fun addBottomDivider() {
        val lineView = addDividerLine()
        lineView.setBackgroundColor(resources.getColor(R.color.color_f2f2f2))
        val lp = lineView.layoutParams as RelativeLayout.LayoutParams
        lp.height = 2
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        lineView.layoutParams = lp
    }

    fun setTitleTxt(title: String?) {
        titleText.text = title
    }
}
