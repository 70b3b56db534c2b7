/*
 * X5 web view set up for article pages. Both constructors enable JavaScript and DOM storage, use
 * utf-8 and apply the text zoom stored in settings. loadContent reads that setting again before
 * each load, so a size changed in settings applies to the next article without a new view.
 */
package com.lanlalix.data.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.lanlalix.data.constant.RYConfig;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import yst.vodjk.library.utils.DataStoreUtil;

/**
 * 腾讯 X5 网页视图: 开启 JavaScript 与 DOM 存储; 正文字号按设置页保存的大小(小/中/大)缩放
 */
public class TencentWebView extends WebView {

    public TencentWebView(Context context) {
        super(context);
        initSettings();
    }

    public TencentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        applyTextSize();
    }

    /** 设置页的字号: 0 小, 1 中(默认), 2 大 */
    private void applyTextSize() {
        int index = DataStoreUtil.getInstance(getContext()).getInt(RYConfig.INSTANCE.getTextSize(), 1);
        // Maps 0 to 85%, 2 to 115%, and any other value, including the default 1, to 100%.
        getSettings().setTextZoom(index == 0 ? 85 : index == 2 ? 115 : 100);
    }

    /** 显示文章正文(html) */
    public void loadContent(String html) {
        applyTextSize();
        // With no base URL, relative links and resources in the html are not resolved against any
        // site.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /** 停止加载, 从父视图移除并释放 */
    public void destroyWebView() {
        stopLoading();
        // Removed from its parent before destroy, so the view tree no longer holds it.
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        removeAllViews();
        destroy();
    }
}
