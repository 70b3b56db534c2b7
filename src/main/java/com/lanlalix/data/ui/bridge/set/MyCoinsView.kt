package com.lanlalix.data.ui.bridge.set

import com.hannesdorfmann.mosby.mvp.MvpView
import com.lanlalix.data.entity.set.MagazineItem
import com.lanlalix.data.entity.set.TaskItem

/**
 * FileName: MyCoinsView
 */
interface MyCoinsView : MvpView {

    /**
     * 展示帖子列表
     */
    fun showTaskList(tasks: List<TaskItem>)

    /**
     * 显示杂志列表
     */
    fun showMagazineList(magazines: List<MagazineItem>, more: Boolean)

    /**
     * 数据加载结束
     */
    fun onLoadFinished()

    /**
     * 错误信息, 带code
     */
    fun showErrorWithCode(error: String, code: Int)
}
