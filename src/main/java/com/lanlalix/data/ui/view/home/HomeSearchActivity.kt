/*
 * A search screen: pressing the keyboard's search action sends the search box text to the
 * presenter for a first page of results, which come back through showSearchResults into a list
 * whose rows pick one of two layouts by item model. The refreshing flag is set before every
 * request and decides whether the returned page replaces or extends the list. hasMore, taken from
 * each response, decides whether a pull-up asks for another page or stops. Pull-down refresh, the
 * state view's retry and the search action all restart from the first page with the current box
 * text.
 */
package com.lanlalix.data.ui.view.home

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.decoration.SpacesItemDecoration
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseViewStateActivity
import com.lanlalix.data.constant.RYConfig
import com.lanlalix.data.entity.home.data.NewItemEntity
import com.lanlalix.data.extension.hide
import com.lanlalix.data.extension.show
import com.lanlalix.data.ui.bridge.home.SearchContentView
import com.lanlalix.data.ui.presenter.home.HomeSearchPresenter
import com.lanlalix.data.utils.JumpActivity
import com.lanlalix.data.weight.MultiStateView
import kotlinx.android.synthetic.main.activity_search.*
import yst.vodjk.library.utils.glide.GlideLoader
import yst.vodjk.library.weight.refresh.MaterialRefreshLayout
import yst.vodjk.library.weight.refresh.MaterialRefreshListener

class HomeSearchActivity : BaseViewStateActivity<SearchContentView, HomeSearchPresenter>(), SearchContentView, MultiStateView.OnRetryClick {
    override fun getLayoutId(): Int = R.layout.activity_search

    /**
     * Taken from the most recent result page; onRefreshLoadMore asks for another page only while this is
     * true.
     */
    private var hasMore = false
    /**
     * Only the adapter's starting data; later pages reach the adapter through setNewData and
     * addData, not through this field.
     */
    private var news: List<NewItemEntity> = ArrayList()
    private lateinit var newsAdapter: BaseQuickAdapter<NewItemEntity, BaseViewHolder>
    /**
     * True means the next response replaces the list. The search action, onRefresh and onRetry set
     * it to true, and onRefreshLoadMore sets it to false, so it must be assigned before each
     * presenter call.
     */
    private var refreshing = true

    override fun createPresenter(): HomeSearchPresenter = HomeSearchPresenter()

    override fun initViews() {
        msv_search_state_view.setRetryOnClick(this)
        msv_search_state_view.setViewState(MultiStateView.STATE_CONTENT) // nothing loads until a keyword is searched
        // Rows whose model is article or video use the linear article/video layout. Every other
        // model uses the full-width image layout, with a corner tag image chosen from the listed
        // models.
        newsAdapter = object : BaseQuickAdapter<NewItemEntity, BaseViewHolder>(R.layout.adapter_news, news) {
            override fun convert(helper: BaseViewHolder, item: NewItemEntity) {
                val linearArticleVideo = helper.getView<LinearLayout>(R.id.linear_article_video)
                val relaFullType = helper.getView<RelativeLayout>(R.id.rela_full_type)
                val model = item.model
                if (model == RYConfig.article || model == RYConfig.video) {
                    relaFullType.hide()
                    linearArticleVideo.show()
                    when (model) {
                        RYConfig.article -> bindArticle(helper, item, RYConfig.article)
                        RYConfig.video -> bindArticle(helper, item, RYConfig.video)
                    }
                } else {
                    relaFullType.show()
                    linearArticleVideo.hide()
                    val ivHeader = helper.getView<ImageView>(R.id.iv_full_image)
                    val tabImage = helper.getView<ImageView>(R.id.iv_tag)
                    // Html.fromHtml renders any markup in the title rather than showing the tags
                    // as text.
                    helper.setText(R.id.tv_des, Html.fromHtml(item.title))
                    GlideLoader.loadImage(this@HomeSearchActivity, ivHeader, item.thumb, R.mipmap.bg_course_default, R.mipmap.bg_course_default)
                    when (model) {
                        RYConfig.ad -> tabImage.setImageResource(R.mipmap.ic_tag_ad)
                        RYConfig.tp -> tabImage.setImageResource(R.mipmap.ic_tag_tp)
                        RYConfig.special -> tabImage.setImageResource(R.mipmap.ic_tag_special)
                        RYConfig.picture -> tabImage.setImageResource(R.mipmap.ic_tag_pic)
                        RYConfig.magazineKey -> tabImage.setImageResource(R.mipmap.ic_tag_magazine)
                    }
                }
            }

            // The third argument picks the variant. An article hides the video tag and hides the
            // header image when thumb is empty. A video always shows the video tag and loads
            // thumb.
            private fun bindArticle(helper: BaseViewHolder, item: NewItemEntity, article: String) {
                val ivHeader = helper.getView<ImageView>(R.id.iv_news_head)
                helper.setText(R.id.tv_news_title, Html.fromHtml(item.title))
                helper.setText(R.id.tv_news_des_time, item.time)
                helper.setText(R.id.tv_news_look_nums, item.pv)
                helper.setText(R.id.tv_news_des_source, item.source)
                if (article == RYConfig.article) {
                    helper.setVisible(R.id.iv_tag_video, false)
                    if (TextUtils.isEmpty(item.thumb)) {
                        ivHeader.hide()
                    } else {
                        ivHeader.show()
                        GlideLoader.loadImage(this@HomeSearchActivity, ivHeader, item.thumb, R.mipmap.bg_course_default, R.mipmap.bg_course_default)
                    }
                } else {
                    helper.setVisible(R.id.iv_tag_video, true)
                    GlideLoader.loadImage(this@HomeSearchActivity, ivHeader, item.thumb, R.mipmap.bg_course_default, R.mipmap.bg_course_default)
                }
            }
        }.bindRecyclerView(recycle_refresh).initContext(this).linear(LinearLayoutManager.VERTICAL, SpacesItemDecoration(0, 0, 0, resources.getDimension(R.dimen.margin_8).toInt()))
        // The item is cast safely, so a position whose item is not a NewItemEntity opens nothing.
        newsAdapter.setOnItemClickListener { adapter, view, position ->
            (adapter.getItem(position) as? NewItemEntity)?.let {
                JumpActivity.jumpToDetail(this@HomeSearchActivity, it)
            }
        }
        recycle_refresh.adapter = newsAdapter
        mrl_refresh.setMaterialRefreshListener(refreshListener)
        tv_cancle.setOnClickListener { closeActivity(this@HomeSearchActivity) }
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
                // Only the search action starts a request; returning false does not consume the
                // event, so the editor's default handling for the action still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput()
                    // Set to true so a new keyword's results replace the previous list instead of
                    // being appended to it.
                    refreshing = true
                    presenter.searchFromFirstPage(getSearchText())
                }
                return false
            }
        })
        msv_search_state_view.setRetryOnClick(this)
    }

    /**
     * For example, a load-more that returns 0 items with isMore false keeps the current list. The
     * next pull-up then finds hasMore false, shows the no_more message and disables load-more.
     */
    override fun showSearchResults(news: List<NewItemEntity>, isMore: Boolean) {
        msv_search_state_view.setViewState(MultiStateView.STATE_CONTENT)
        mrl_refresh.finishRefresh()
        // An empty first page switches to the error state; an empty load-more page leaves the list.
        // hasMore is still updated from isMore.
        if (news.isNotEmpty()) {
            if (refreshing) {
                newsAdapter.setNewData(news)
            } else {
                newsAdapter.addData(news)
            }
        } else if (refreshing) {
            showError("", MultiStateView.STATE_EMPTY)
        }
        hasMore = isMore
    }


    /**
     * Stops the refresh indicator and moves input focus back to the search box.
     */
    override fun focusSearchBox() {
        mrl_refresh.finishRefresh()
        et_search.requestFocus()
    }

    fun getSearchText() = et_search.text.toString()
    /**
     * The same listener handles both pull-down refresh (first page) and pull-up load-more (next
     * page).
     */
    private val refreshListener = object : MaterialRefreshListener() {
        override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
            // A refresh turns load-more back on, after a previous onRefreshLoadMore may have turned it
            // off.
            mrl_refresh.setLoadMore(true)
            refreshing = true
            presenter.searchFromFirstPage(getSearchText())
        }

        // refreshing is cleared before presenter.search so the returned page is appended by
        // showSearchResults. When hasMore is false, no request is made: the indicator is stopped
        // and load-more is disabled until the next onRefresh turns it back on.
        override fun onRefreshLoadMore(materialRefreshLayout: MaterialRefreshLayout) {
            super.onRefreshLoadMore(materialRefreshLayout)
            refreshing = false
            when (hasMore) {
                true -> presenter.search(getSearchText())
                else -> {
                    mrl_refresh.finishRefresh()
                    mrl_refresh.setLoadMore(false)
                    showMessage(getString(R.string.no_more))
                }
            }
        }
    }


    /**
     * Stops the refresh indicator and hands the state and message to the state view;
     * showSearchResults calls it with STATE_EMPTY and an empty message.
     */
    override fun showError(msg: String, state: Int) {
        mrl_refresh.finishRefresh()
        msv_search_state_view.setErrorState(state, msg)
    }

    /**
     * Switches the state view to loading first, because an error or empty state may be showing,
     * then restarts from the first page.
     */
    override fun onRetry() {
        msv_search_state_view.setViewState(MultiStateView.STATE_LOADING)
        refreshing = true
        presenter.searchFromFirstPage(getSearchText())
    }

    /**
     * Hides the keyboard that belongs to the search box's window; the flags argument 0 passes no
     * extra hide options.
     */
    private fun hideSoftInput() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(et_search.windowToken, 0)
    }
}
