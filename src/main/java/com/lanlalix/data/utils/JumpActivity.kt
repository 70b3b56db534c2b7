/*
 * Opens the detail screen for a news item by comparing its model with RYConfig constants and
 * passing the item in a Bundle under the key the target activity reads.
 */
package com.lanlalix.data.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.home.data.NewItemEntity
import com.lanlalix.data.ui.view.home.detail.DetailNewsActivity
import com.lanlalix.data.ui.view.home.detail.DetailPicsActivity
import com.lanlalix.data.ui.view.home.detail.DetailSpecialActivity
import com.lanlalix.data.ui.view.news.MagazineDetailActivity

/**
 *@Description 跳转统一判断
 */
object JumpActivity {
    /**
     * Picks the detail screen from info.model. A model matching no branch opens nothing. context must
     * be able to start an activity, because the intents carry no new-task flag.
     */
    fun jumpToDetail(context: Context, info: NewItemEntity) {
        // A new bundle is made on each call and holds a single entry.
        val bundle = Bundle()
        val model = info.model
        // Branches are checked from top to bottom and only the first match runs. Article or video,
        // and link, ad or tp, both open DetailNewsActivity under the same key.
        when {
            model == RYConfig.article || model == RYConfig.video -> {
                bundle.putSerializable(DetailNewsActivity.contentIdKey, info)
                context.startActivity(Intent(context, DetailNewsActivity::class.java).putExtras(bundle))
            }
            model == RYConfig.picture -> {
                bundle.putSerializable(DetailPicsActivity.getContentIdKey(), info)
                context.startActivity(Intent(context, DetailPicsActivity::class.java).putExtras(bundle))
            }
            model == RYConfig.link || model == RYConfig.ad || model == RYConfig.tp-> {
                bundle.putSerializable(DetailNewsActivity.contentIdKey, info)
                context.startActivity(Intent(context, DetailNewsActivity::class.java).putExtras(bundle))
            }
            model == RYConfig.special -> {
                bundle.putSerializable(DetailSpecialActivity.getInfoKey(), info)
                context.startActivity(Intent(context, DetailSpecialActivity::class.java).putExtras(bundle))
            }
            //杂志需要 editionDetail 实体对象
            model == RYConfig.magazineKey && info.editionDetail != null ->{
                    bundle.putSerializable(MagazineDetailActivity.infoKey,info.editionDetail)
                    context.startActivity(Intent(context,MagazineDetailActivity::class.java).putExtras(bundle))

            }
        }
    }
}
