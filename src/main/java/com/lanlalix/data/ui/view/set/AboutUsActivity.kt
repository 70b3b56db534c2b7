/*
 * Shows an about page in a web view and, after each page finishes loading, calls the page's
 * setVersion script function with the app's version name.
 */
package com.lanlalix.data.ui.view.set

import com.lanlalix.data.R
import com.lanlalix.data.base.BaseActivity
import com.lanlalix.data.constant.ApiConfig
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_about_us.*
import yst.vodjk.library.utils.AppUtil

class AboutUsActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_about_us

    override fun initData() {

    }

    //<editor-fold desc="初始化视图">
    override fun initViews() {
        //设置WebChromeClient
        wb_aboutus.setWebChromeClient(WebChromeClient())
        //设置WebViewClient
        wb_aboutus.setWebViewClient(object : WebViewClient() {

            override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler, sslError: SslError?) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError)
                sslErrorHandler.cancel() //证书错误时取消加载
            }
            // Loading the URL in the same view and returning true keeps link navigation inside
            // this view instead of handing it to another app.
            override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                webView?.loadUrl(url)
                return true
            }

            // This runs after every finished page, including pages reached through links, so
            // setVersion is invoked on each of them.
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                //调用页面的setVersion方法
                webView?.loadUrl(buildVersionScript(AppUtil.getVersionName(this@AboutUsActivity).toString()))
            }
        })
        //加载
        wb_aboutus.loadUrl(ApiConfig.aboutUsUrl)
    }

    //</editor-fold>

    fun buildVersionScript(content:String): String {
        // Builds a javascript: URL that the web view runs as script; for content "2.1.0" the
        // result is javascript:setVersion("2.1.0"); with the content inserted between the quotes
        // as it is.
        val sb = StringBuilder("javascript:")
        sb.append("setVersion").append("(").append("\"").append(content).append("\"").append(")").append(";")
        return sb.toString()
    }


}
