package com.lanlalix.data.helper

import android.view.View

/**
 * 页面点击处理(数据绑定布局中的 clicker / presenter 变量)
 */
interface Clicker : View.OnClickListener
