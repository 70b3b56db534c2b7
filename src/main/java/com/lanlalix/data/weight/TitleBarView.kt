/*
 * Title bar that reads its title and button text from XML attributes in init, then applies them in
 * onFinishInflate once the children exist. If the layout gave no view with the title id, it
 * inflates its default layout into itself. The back view closes the Activity found by unwrapping
 * the context. The setters look up views by id each time, so they work with either source of
 * children.
 */
package com.lanlalix.data.weight

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanlalix.data.R

/**
 * 标题栏: 返回按钮(关闭所在页面)、标题、右侧文字按钮(tv_vtb_textbtn).
 * 布局中不写子视图时自带 view_title_bar 的三个子视图; 属性 vtbTitle / vtbTextBtn 可直接给出文字.
 */
class TitleBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    private val titleAttr: String?
    private val textBtnAttr: String?

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView)
        titleAttr = a.getString(R.styleable.TitleBarView_vtbTitle)
        textBtnAttr = a.getString(R.styleable.TitleBarView_vtbTextBtn)
        a.recycle()
        // A background set in XML is kept; only a bar without one turns white.
        if (background == null) setBackgroundColor(resources.getColor(R.color.white))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Checked by the title id only. Layout-supplied children must also provide the back and
        // text button ids, because those lookups use !!.
        if (findViewById<View>(R.id.tv_vtb_title) == null) {
            LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true)
        }
        findViewById<View>(R.id.iv_vtb_back)!!.setOnClickListener { findActivity(context)?.onBackPressed() }
        titleAttr?.let { findViewById<TextView>(R.id.tv_vtb_title)!!.text = it }
        textBtnAttr?.let { setTextBtnText(it) }
    }

    /** showBack: 是否显示返回按钮 */
    fun setTitleText(title: String, showBack: Boolean) {
        findViewById<TextView>(R.id.tv_vtb_title)!!.text = title
        // INVISIBLE rather than GONE keeps the back button's space in the layout.
        findViewById<View>(R.id.iv_vtb_back)!!.visibility = if (showBack) View.VISIBLE else View.INVISIBLE
    }

    fun setTextBtnText(text: String) {
        findViewById<TextView>(R.id.tv_vtb_textbtn)!!.apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }

    /**
     * Walks ContextWrapper base contexts until it finds an Activity. It returns null if none is
     * found, and then the back tap does nothing.
     */
    private fun findActivity(ctx: Context?): Activity? = when (ctx) {
        is Activity -> ctx
        is ContextWrapper -> findActivity(ctx.baseContext)
        else -> null
    }
}
