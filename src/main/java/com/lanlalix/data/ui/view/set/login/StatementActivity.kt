/*
 * Loads the statement page from ApiConfig.declareUrl into an X5 WebView and keeps link navigation
 * inside that view. After every page load it calls the page's setVersion JavaScript function with
 * the app's version name.
 */
package com.lanlalix.data.ui.view.set.login

import com.lanlalix.data.R
import com.lanlalix.data.base.BaseActivity
import com.lanlalix.data.constant.ApiConfig
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import kotlinx.android.synthetic.main.activity_statement.*

import yst.vodjk.library.utils.AppUtil

/**
 * 声明
 *
 */
class StatementActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_statement

    override fun initData() {

    }

    override fun initViews() {
        wb_aboutus.webChromeClient=WebChromeClient()
        wb_aboutus.webViewClient=object : WebViewClient(){

            override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                // Loads every clicked link in the same view; returning true stops the default
                // handling.
                webView?.loadUrl(url)
                return true
            }
            override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler, sslError: SslError?) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError)
                // The load is cancelled on any SSL error, so a page with a certificate problem
                // stays blank.
                sslErrorHandler.cancel()
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                // Runs after each finished page, including pages reached through links, so every
                // page receives the version call.
                webView?.loadUrl(buildVersionScript(AppUtil.getVersionName(this@StatementActivity).toString()))
            }
        }

        wb_aboutus.loadUrl(ApiConfig.declareUrl)
    }

    /**
     * For example, "1.2.0" yields javascript:setVersion("1.2.0"); and the content is inserted as
     * given.
     */
    fun buildVersionScript(content: String):String{
        var sb:StringBuilder = StringBuilder();
        sb.append("javascript:");
        sb.append("setVersion(");
        sb.append("\"");
        sb.append(content);
        sb.append("\"");
        sb.append(");");
        return sb.toString();
    }


}
