/*
 * Called from the magazine buy dialog with the chosen payment source and the top-up flag.
 */
package com.lanlalix.data.helper

/**
 * 购买杂志弹窗的购买按钮: paySource 支付方式(RYConfig.paySourceX), isChongZhi 余额不足需充值
 */
interface BuyNowListener {
    fun buyNow(paySource: String, eid: String, isChongZhi: Boolean)
}
