/*
 * Shows one category's news feed as a refreshable list whose header is either a slider pager or a
 * single-slide view. initViews builds the adapter and header, attaches the refresh listener and
 * asks the presenter for the first page. Results come back through showHomeData or showError. The
 * shared isFirstPage flag is set by refresh, retry and load-more, and decides whether results
 * replace or append and whether the header is rebuilt. hasMore, taken from the last response,
 * decides whether load-more calls the presenter at all.
 */
package com.lanlalix.data.ui.view.home

import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.facebook.drawee.view.SimpleDraweeView
import com.hannesdorfmann.mosby.mvp.MvpPresenter
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateFragment
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.home.data.NewItemEntity
import com.lanlalix.data.entity.home.data.SliderItem
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.show
import com.lanlalix.data.ui.bridge.home.ResultHomeView
import com.lanlalix.data.ui.presenter.home.HomeItemPresenter
import com.lanlalix.data.utils.JumpActivity
import com.lanlalix.data.weight.MultiStateView
import com.lanlalix.data.weight.SliderPagerOneView
import com.lanlalix.data.weight.header.SliderPagerView

import kotlinx.android.synthetic.main.fragment_news.*

import yst.vodjk.library.utils.ListUtils
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

class HomeItemFragment : BaseViewStateFragment(),ResultHomeView, MultiStateView.OnRetryClick {
    companion object {
        /**
         * The key under which readArguments looks up the category id in the arguments bundle.
         */
        var Key_IndexCatID = "indexCatId"
    }

    /**
     * Starts false, so a load-more before any data arrives shows the no-more message instead of
     * requesting.
     */
    private var hasMore = false
    private lateinit var headerView: SliderPagerView
    private lateinit var newsAdapter: BaseQuickAdapter<NewItemEntity, BaseViewHolder>

    /**
     * True for refresh and retry, false for load-more; showHomeData reads it to choose between
     * replacing and appending.
     */
    private var isFirstPage = true
    /**
     * Stays "0" when the fragment has no arguments bundle.
     */
    private var catId="0"
    private var newsList:List<NewItemEntity> = ArrayList()
    private val refreshListener = object : MaterialRefreshListener() {
        override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
            // Turns load-more back on, since onRefreshLoadMore turns it off once hasMore is false.
            mrl_news_refresh_news.setLoadMore(true)
            // The slider scroll animation is set to 0 during a refresh; onFinish and showHomeData
            // restore it to 600.
            headerView.setScrollerDuration(0)
            isFirstPage = true
            (presenter as HomeItemPresenter).refreshNews(catId)
        }

        override fun onFinish() {
            super.onFinish()
            headerView.setScrollerDuration(600)
        }

        override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
            super.onRefreshLoadMore(materialRefreshLayout)
            // This is set before hasMore is checked, so the flag is false even when no request is
            // made.
            isFirstPage = false
            if (hasMore) {
                (presenter as HomeItemPresenter).loadNews(catId)
            } else {
                // Ends the load-more indicator and blocks further load-more until the next
                // pull-to-refresh turns it back on.
                mrl_news_refresh_news.finishRefresh()
                mrl_news_refresh_news.setLoadMore(false)
                showMessage(getString(R.string.no_more))
            }

        }
    }

    override fun createPresenter(): MvpPresenter<*> = newPresenter()

    override fun getLayoutId(): Int = R.layout.fragment_news

    override fun readArguments() {
        arguments?.let {
            catId = it.getString(Key_IndexCatID)
        }
    }

    override fun initViews() {
        msv_news_stateNews.setRetryOnClick(this)
        // The pager header is created once here and reused; showHomeData detaches and reattaches
        // it as the slider count changes.
        headerView= SliderPagerView(activity)
        headerView.setDescriptionisVisible(true)
        newsAdapter = object : BaseQuickAdapter<NewItemEntity, BaseViewHolder>(
                R.layout.adapter_news,newsList){
            override fun convert(helper: BaseViewHolder, item: NewItemEntity) {
                val linearArticleVideo = helper.getView<LinearLayout>(R.id.linear_article_video)
                val relaFullType = helper.getView<RelativeLayout>(R.id.rela_full_type)

                // Article rows use the linear text-and-thumbnail layout; every other model uses
                // the full-image layout with a tag icon.
                if (item.model==RYConfig.article) {
                   relaFullType.hide()
                   linearArticleVideo.show()
                    if (item.model==RYConfig.article){
                        bindArticle(helper,item,RYConfig.article)
                    }

                }else {
                    relaFullType.show()
                    linearArticleVideo.hide()
                    val ivHeader= helper.getView<SimpleDraweeView>(R.id.iv_full_image)
                    val tabImage=helper.getView<ImageView>(R.id.iv_tag)
                    helper.setText(R.id.tv_des,item.title)
                    ivHeader.setImageURI(item.thumb)
                    when(item.model){
                        // Link and ad items share the same ad tag icon.
                        RYConfig.link->tabImage.setImageResource(R.mipmap.ic_tag_ad)
                        RYConfig.ad->tabImage.setImageResource(R.mipmap.ic_tag_ad)
                        RYConfig.tp->tabImage.setImageResource(R.mipmap.ic_tag_tp)
                        RYConfig.special->tabImage.setImageResource(R.mipmap.ic_tag_special)
                        RYConfig.picture->tabImage.setImageResource(R.mipmap.ic_tag_pic)
                        RYConfig.video->tabImage.setImageResource(R.mipmap.ic_tag_video)
                    }
                }
            }

            // When article equals RYConfig.article, the video tag is hidden and the thumbnail is
            // hidden when empty. Any other value shows the video tag and always sets the image.
            // Here it is only called with RYConfig.article.
            private fun bindArticle(helper: BaseViewHolder, item: NewItemEntity, article: String) {
                val ivHeader = helper.getView<SimpleDraweeView>(R.id.iv_news_head)
                helper.setText(R.id.tv_news_title, item.title)
                helper.setText(R.id.tv_news_des_time, item.time)
                helper.setText(R.id.tv_news_look_nums, item.pv)
                helper.setText(R.id.tv_news_des_source, item.source)
                if (article == RYConfig.article) {
                    helper.setVisible(R.id.iv_tag_video,false)
                    if(TextUtils.isEmpty(item.thumb)) {
                        ivHeader.hide()
                    } else {
                        ivHeader.show()
                        ivHeader.setImageURI(item.thumb)
                    }
                } else {
                    helper.setVisible(R.id.iv_tag_video,true)
                    ivHeader.setImageURI(item.thumb)
                }
            }

        }.bindRecyclerView(recycle_news).initContext(activity)
                .linear(LinearLayoutManager.VERTICAL, SpacesItemDecoration(0, 0, 0, resources.getDimension(R.dimen.margin_8).toInt()))
        // The header is in place before any data, so the slider area is part of the list from the
        // first bind.
        newsAdapter.addHeaderView(headerView)
        newsAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position)
            if (item is NewItemEntity){
                // The type check filters out anything getItem returns that is not a news entry;
                // context!! throws if the fragment is detached.
                JumpActivity.jumpToDetail(context!!,item)
            }
        }
        //设置adapter
        recycle_news.adapter = newsAdapter
        // The listener is attached before the first refresh, and isFirstPage is still at its
        // default of true, so the first result replaces the empty list.
        mrl_news_refresh_news.setMaterialRefreshListener(refreshListener)
        (presenter as HomeItemPresenter).refreshNews(catId)
    }

    override fun onViewInflated(view: View) {

    }

    /**
     * createPresenter returns this, and every later call casts presenter back to
     * HomeItemPresenter.
     */
    fun newPresenter(): HomeItemPresenter {
        return HomeItemPresenter()
    }

      /**
       * Marks the content as shown and stops the refresh spinner, then handles the header on first
       * pages, the list data and the hasMore flag.
       */
      override fun showHomeData(sliders: List<SliderItem>, news: List<NewItemEntity>, isMore: Boolean) {
         msv_news_stateNews.setViewState(MultiStateView.STATE_CONTENT)
          mrl_news_refresh_news.finishRefresh()
         // Load-more pages leave the header untouched; only a first page rebuilds it.
         if (isFirstPage){
             if (ListUtils.isNotEmpty(sliders)){
                 // With three sliders, the pager header is refilled with all three. With exactly
                 // one, it is replaced by a SliderPagerOneView. All headers are removed before
                 // adding, so none is duplicated.
                 if (sliders.size!= 1){
                     newsAdapter.removeAllHeaderView()
                     newsAdapter.addHeaderView(headerView)
                     headerView.setSlderData(sliders)
                     headerView.setSliderViewHeight(R.dimen.y405)
                     headerView.setScrollerDuration(600)
                 }else{
                     val sli =SliderPagerOneView(context)
                     sli.addSlideView(sliders[0])
                     sli.setOnClickListener(object : View.OnClickListener {
                         override fun onClick(v: View) {
                            // A click on the single slide builds a NewItemEntity from the slide's
                            // key, model and wapurl, so it opens like a list item.
                            val newItem = NewItemEntity(sliders[0].key,sliders[0].model,sliders[0].wapurl)
                             JumpActivity.jumpToDetail(context!!,newItem)
                         }
                     })
                     newsAdapter.removeAllHeaderView()
                     newsAdapter.addHeaderView(sli)

                 }
             }else{
                 // Without sliders the pager header is taken off the list.
                 newsAdapter.removeHeaderView(headerView)
             }
         }
         // An empty first page shows error state 2 with an empty message, even when sliders were
         // just set; an empty load-more page leaves the loaded news in place.
         if (!news.isEmpty()) {
             if (isFirstPage) {
                 // setNewData replaces the whole list; addData appends a load-more page after the
                 // rows already loaded.
                 newsAdapter.setNewData(news)
             }else{
                 newsAdapter.addData(news)
             }

         } else if (isFirstPage) {
             showError("", MultiStateView.STATE_EMPTY)
         }
         // Example: if isMore is false, the next load-more pull skips the presenter, shows no_more
         // and disables load-more.
         hasMore=isMore
     }

     /**
      * showHomeData also reaches this for an empty first page; the spinner is stopped before the
      * state view changes.
      */
     override fun showError(msg: String, state: Int) {

            mrl_news_refresh_news.finishRefresh()
            msv_news_stateNews.setErrorState(state, msg)
     }

     override fun onRetry() {
         // Shows the loading state and resets to the first page, so the reply replaces the list
         // and rebuilds the header.
         msv_news_stateNews.setViewState(MultiStateView.STATE_LOADING)
         isFirstPage=true
         (presenter as HomeItemPresenter).refreshNews(catId)

     }

     /**
      * Asks the presenter to cancel its request once the fragment's views are destroyed.
      */
     override fun onDestroyView() {
         super.onDestroyView()
         (presenter as HomeItemPresenter).cancelRequest()
     }

}
