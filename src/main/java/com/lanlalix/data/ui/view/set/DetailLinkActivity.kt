/*
 * Opens the URL passed in the launching intent's extras in a web view and keeps link navigation
 * inside that view; the toolbar's navigation icon and the back key both start MainActivity.
 */
package com.lanlalix.data.ui.view.set

import android.content.Intent
import android.view.KeyEvent
import com.lanlalix.data.R
import com.lanlalix.data.base.BaseActivity
import com.lanlalix.data.ui.view.MainActivity
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_detail_link.*

class DetailLinkActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_detail_link

    // Stays null when the intent has no extras; otherwise it holds the string stored under the
    // companion's key, or an empty string if that key is missing.
    private var url:String? = null

    override fun initData() {
        val bundle = intent.extras
        if (bundle != null){
            url = bundle.getString(getUrlKey(), "")
        }
    }

    //<editor-fold desc="初始化视图">
    override fun initViews() {
        //返回
        layout_toolbar.setNavigationOnClickListener {
            // Starts MainActivity with a plain intent; this screen itself is not finished here.
            val intent = Intent(this@DetailLinkActivity, MainActivity::class.java)
            startActivity(intent)
        }
        //设置WebChromeClient
        ad_article_detail.setWebChromeClient(WebChromeClient())
        //设置WebViewClient
        ad_article_detail.setWebViewClient(object : WebViewClient() {
            // Returning true after loading into the same view keeps links inside this view.
            override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                webView?.loadUrl(url)
                return true
            }

            override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler, sslError: SslError?) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError)
                sslErrorHandler.cancel() //证书错误时取消加载
            }

        })
        //加载
        ad_article_detail.loadUrl(url)
    }

    //</editor-fold>

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
              // On back, MainActivity is started and the key event still goes on to the default
              // handling through the super call.
              if (keyCode == KeyEvent.KEYCODE_BACK) {
                val intent = Intent(this@DetailLinkActivity, MainActivity::class.java)
                startActivity(intent)
            }
        return super.onKeyDown(keyCode, event)
    }


    // Callers put the URL extra under getUrlKey() so that initData can find it.
    companion object {
        private var urlKey:String = "url"

        fun getUrlKey(): String {
            return urlKey
        }
    }
}
