/*
 * Builds and shows an alert dialog with a message, a positive button and an optional negative
 * button. Button presses and cancellation are forwarded to an optional listener, and the already
 * shown dialog is returned to the caller.
 */
package com.lanlalix.data.utils

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.lanlalix.data.R
import com.lanlalix.data.extension.getColorRes

object AlertDisplayUtil {

    /**
     * onConfirm and onCancel have empty defaults, so callers must implement only onDismiss.
     */
    interface OnDialogClickListener {
        fun onConfirm() {}
        fun onCancel() {}
        fun onDismiss()
    }

    /**
     * A null or empty cancel label becomes "", and AlertDialog hides a button whose text is empty.
     * The title defaults to "", so no title is set unless one is passed.
     */
    fun showAlert(context: Context, content: String, cancleBtnTxt: String?, confrimBtnTxt: String, listener: OnDialogClickListener? = null, title: String? = ""): AlertDialog {
        val dialogBuilder = AlertDialog.Builder(context)
                .setMessage(content).setNegativeButton(
                        if (cancleBtnTxt.isNullOrEmpty()) "" else cancleBtnTxt,
                        { dialog, _ ->
                            dialog.dismiss()
                            listener?.onCancel()
                        })
                .setPositiveButton(confrimBtnTxt)
                { dialog, i ->
                    dialog.dismiss()
                    listener?.onConfirm()
                }
                .setOnCancelListener(
                        DialogInterface.OnCancelListener {
                            // Called only when the dialog is cancelled, such as by the back key;
                            // dismissing through either button does not reach it.
                            listener?.onDismiss()
                        }
                )

        if (!title.isNullOrEmpty()) {
            dialogBuilder.setTitle(title)
        }
        var dialog = dialogBuilder.create()
        // Touches outside the dialog do not cancel it, so they never trigger onDismiss.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getColorRes(R.color.color_aaaaaa))
        return dialog

    }


}
