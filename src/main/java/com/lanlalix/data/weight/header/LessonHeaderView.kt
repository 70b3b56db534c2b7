/*
 * Shows a header with a list of followable media accounts, and hides the header when that list is
 * empty. The init block inflates the layout and wires the adapter. After that, setHotItems
 * supplies the rows, updateFollowState changes one row's follow flag in place, and
 * setHeaderClicker passes a clicker to the adapter. Tapping a row opens a detail screen for that
 * row's user id.
 */
package com.lanlalix.data.weight.header

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.lanlalix.data.R
import com.lanlalix.data.entity.set.WeMediaFollowItem
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.show
import com.lanlalix.data.helper.BookFriendClicker
import com.lanlalix.data.ui.adapter.AttentionAdapter
import com.lanlalix.data.ui.view.set.attention.AttentionDetailActivity
import yst.vodjk.library.utils.ListUtils

class LessonHeaderView @JvmOverloads constructor(private val activity: Activity, attrs: AttributeSet? = null) : LinearLayout(activity, attrs) {
    private lateinit var attentionAdapter: AttentionAdapter

    init {
        LayoutInflater.from(activity).inflate(R.layout.view_lesson_header, this, true)
        attentionAdapter = AttentionAdapter(ArrayList())
        attentionAdapter.bindRecyclerView(findViewById(R.id.recycle_datas_hot)).linear(1,
                SpacesItemDecoration(0, resources.getDimension(R.dimen.margin_13).toInt(), 0,
                        resources.getDimension(R.dimen.margin_13).toInt()))
        findViewById<RecyclerView>(R.id.recycle_datas_hot).adapter = attentionAdapter
        attentionAdapter.setFollowMode(true)
        // The safe cast means a tap on any row that is not a WeMediaFollowItem does nothing.
        attentionAdapter.setOnItemClickListener { adapter, _, position ->
            (adapter.getItem(position) as? WeMediaFollowItem)?.let {
                startDetailActivity(it.userId)
            }
        }
    }

    fun setHotItems(hots: List<WeMediaFollowItem>) {
        // On an empty list only the header container is hidden. The adapter keeps whatever rows it
        // held before.
        if (ListUtils.isNotEmpty(hots)) {
            attentionAdapter.setNewData(hots)
            findViewById<LinearLayout>(R.id.header_linear).show()
        } else findViewById<LinearLayout>(R.id.header_linear).hide()
    }

    fun updateFollowState(position: Int, follow: Boolean) {
        // If getItem yields null for this position, nothing changes. Otherwise the same item is
        // changed and written back with setData, so only that row is updated.
        attentionAdapter.getItem(position)?.let {
            it.isFollow = follow
            attentionAdapter.setData(position, it)
        }
    }

    fun setHeaderClicker(l: BookFriendClicker) {
        attentionAdapter.setClicker(l)
    }

    private fun startDetailActivity(userId: String) {
        val bundle = Bundle()
        // The user id goes in under contentIdKey as a Serializable, so the detail screen must read
        // it back the same way.
        bundle.putSerializable(AttentionDetailActivity.contentIdKey, userId)

        val intent = Intent(activity, AttentionDetailActivity::class.java)
        intent.putExtras(bundle)
        activity.startActivity(intent)
    }
}
