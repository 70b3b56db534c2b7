package com.lanlalix.data.weight

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import com.lanlalix.data.R
import com.lanlalix.data.extension.hide
import com.lanlalix.data.helper.DialogCallBackListener

/**
 * Dialog that shows title as its content text, with confirm and cancel buttons that forward to the
 * listener.
 */
class UpdateDialogView(private val mContext: Context, private val title: String) : Dialog(mContext, R.style.updageDialog) {

    private var listener: DialogCallBackListener? = null
    private var forceUpdate: Boolean = false

    /**
     * Only this constructor sets a listener. With the primary one, button taps do nothing and
     * forceUpdate stays false.
     */
    constructor(context: Context, title: String, forceUpdate: Boolean, listener: DialogCallBackListener) : this(context, title) {
        this.listener = listener
        this.forceUpdate = forceUpdate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    fun initView() {
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null)
        this.setContentView(view)
        findViewById<TextView>(R.id.tv_update_content).text = title
        // When forceUpdate is true, the cancel button is hidden and outside touches don't dismiss.
        // Otherwise outside touches do dismiss.
        if (forceUpdate) {
            view.findViewById<TextView>(R.id.cancel).hide()
            setCanceledOnTouchOutside(false)
        } else {
            setCanceledOnTouchOutside(true)
        }
        // When the flag is set, every key event (including back) is consumed
        setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ ->
            (forceUpdate)
        })
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            listener?.onCancel()
        }
        findViewById<TextView>(R.id.confirm).setOnClickListener {
            listener?.onConfirm()
        }
        val dialogWindow = this.window
        val lp = dialogWindow.attributes
        val d = mContext.resources.displayMetrics
        // The dialog is 80% of the screen width, so 1080 px gives 864 px.
        lp.width = (d.widthPixels * 0.8).toInt()
        lp.alpha = 1.0f
        lp.dimAmount = 0.3f
        dialogWindow.attributes = lp
        dialogWindow.setGravity(Gravity.CENTER)
    }
}
