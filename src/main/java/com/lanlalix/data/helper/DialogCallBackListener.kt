/*
 * Confirm and cancel callbacks for a dialog's two buttons.
 */
package com.lanlalix.data.helper

/**
 * 对话框按钮回调: 确定, 取消
 */
interface DialogCallBackListener {
    fun onConfirm()

    fun onCancel()
}
