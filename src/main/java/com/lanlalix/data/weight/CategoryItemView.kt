/*
 * Builds a vertical stack of category sections from CategoryItem data. bindCategories inflates one
 * titled container per category and fills it with one row per content entry, picking a compact
 * article/video layout or a full-width image layout by the entry's model. bindNewsItem fills
 * article and video rows, and the other models are filled inline. Click handling reads isRss and
 * rssData, which setRssData sets. Because the listener reads these fields when a tap happens,
 * setRssData can be called before or after binding.
 */
package com.lanlalix.data.weight

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanlalix.data.R
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.home.data.NewItemEntity
import com.lanlalix.data.entity.news.CategoryItem
import com.lanlalix.data.entity.news.CheckRssData
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.show
import com.lanlalix.data.utils.JumpActivity
import yst.vodjk.library.utils.glide.GlideLoader

class CategoryItemView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    /**
     * When true, a click looks up the detail key in rssData instead of passing the entry
     * unchanged. It stays false until setRssData is called.
     */
    private var isRss = false
    private var rssData: List<CheckRssData>? = null

    init {
        init()
    }

    private fun init() {
    }

    fun bindCategories(cates: List<CategoryItem>) {

        // Drops the sections from any earlier call, so binding again replaces the stack instead of
        // adding to it.
        if (childCount > 0) {
            removeAllViews()
        }

        cates.forEach {

            //获取item
            val rootView = LayoutInflater.from(context).inflate(R.layout.view_related_contaniner, null)
            // Each category gets its own freshly inflated container, and the category name is its
            // title.
            rootView.findViewById<TextView>(R.id.tv_related_title).text = it.name
            val itemContainer = rootView.findViewById<LinearLayout>(R.id.linear_items_container)

            // Keeps the container holding only the rows added below.
            if (itemContainer.childCount > 0) {
                itemContainer.removeAllViews()
            }

            //获取具体新闻内容
            it.contents.forEachIndexed { index, newItemEntity ->
                val itemRootView = LayoutInflater.from(context).inflate(R.layout.adapter_news, null)

                itemRootView.tag = newItemEntity

                val linearArticleVideo = itemRootView.findViewById<LinearLayout>(R.id.linear_article_video)
                val relaFullType = itemRootView.findViewById<RelativeLayout>(R.id.rela_full_type)
                val spaceView = itemRootView.findViewById<View>(R.id.sapce_view)


                // Every row except the last shows the spacer. With 3 contents, indices 0 and 1
                // show it and index 2 hides it.
                if (index < it.contents.size - 1) {
                    spaceView.show()
                } else {
                    spaceView.hide()
                }

                // Articles and videos use the compact layout with title, source, time and view
                // count. Every other model uses the full-width image with a summary and a tag
                // icon.
                if (newItemEntity.model == RYConfig.article
                        || newItemEntity.model == RYConfig.video) {
                    relaFullType.hide()
                    linearArticleVideo.show()
                    when (newItemEntity.model) {
                        RYConfig.article -> bindNewsItem(itemRootView, newItemEntity, RYConfig.article)
                        RYConfig.video -> bindNewsItem(itemRootView, newItemEntity, RYConfig.video)
                    }
                } else {
                    relaFullType.show()
                    linearArticleVideo.hide()

                    val ivHeader = itemRootView.findViewById<ImageView>(R.id.iv_full_image)
                    val tagImage = itemRootView.findViewById<ImageView>(R.id.iv_tag)

                    itemRootView.findViewById<TextView>(R.id.tv_des).text = newItemEntity.summary
                    GlideLoader.loadImage(context, ivHeader, newItemEntity.thumb, R.mipmap.bg_course_default, R.mipmap.bg_course_default)

                    // A model other than these four leaves the tag image as the layout sets it.
                    when (newItemEntity.model) {
                        RYConfig.ad -> tagImage.setImageResource(R.mipmap.ic_tag_ad)
                        RYConfig.tp -> tagImage.setImageResource(R.mipmap.ic_tag_tp)
                        RYConfig.special -> tagImage.setImageResource(R.mipmap.ic_tag_special)
                        RYConfig.picture -> tagImage.setImageResource(R.mipmap.ic_tag_pic)
                    }

                }

                itemRootView.setOnClickListener {

                    // In RSS mode, the entry's contentid is matched against each rssData item.
                    // Every match opens the detail with that item's key and the entry's own model
                    // and url. With no match, or with rssData still null, nothing opens.
                    if (isRss) {
                        rssData?.let {
                            it.forEach {
                                if (it.contentId == newItemEntity.contentid) {
                                    JumpActivity.jumpToDetail(context, NewItemEntity(it.key, newItemEntity.model, newItemEntity.url))
                                }
                            }
                        }
                    } else {
                        JumpActivity.jumpToDetail(context, newItemEntity)
                    }
                }

                itemContainer.addView(itemRootView)
            }

            // The category section is added only after all of its rows are in place.
            addView(rootView)
        }
    }

    /**
     * Fills a compact row. model is only compared with article, so any other value shows the video
     * tag.
     */
    private fun bindNewsItem(itemView: View, item: NewItemEntity, model: String) {

        val ivTagVideo = itemView.findViewById<ImageView>(R.id.iv_tag_video)
        val ivHeader = itemView.findViewById<ImageView>(R.id.iv_news_head)

        itemView.findViewById<TextView>(R.id.tv_news_title).text = item.title
        itemView.findViewById<TextView>(R.id.tv_news_des_source).text = item.source
        itemView.findViewById<TextView>(R.id.tv_news_des_time).text = item.time
        itemView.findViewById<TextView>(R.id.tv_news_look_nums).text = item.pv

        // An empty or null thumb hides the header image instead of showing the placeholder.
        if (TextUtils.isEmpty(item.thumb)) {
            ivHeader.hide()
        } else {
            ivHeader.show()
            GlideLoader.loadImage(context, ivHeader, item.thumb, R.mipmap.bg_course_default, R.mipmap.bg_course_default)
        }

        if (model == RYConfig.article) {
            ivTagVideo.hide()
        } else {
            ivTagVideo.show()
        }
    }

    /**
     * Replaces both values. This affects rows already bound, because their click listeners read
     * these fields at tap time.
     */
    fun setRssData(isRss: Boolean, data: List<CheckRssData>) {
        this.isRss = isRss
        this.rssData = data
    }
}
