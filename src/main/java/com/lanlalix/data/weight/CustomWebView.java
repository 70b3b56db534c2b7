/*
 * A WebView that configures itself in every constructor through initSettings. It keeps link
 * navigation inside the view and enables JavaScript and DOM storage. It also fixes a custom user
 * agent, turns caching off and consumes long presses. The settings are applied once, so any later
 * changes made through getSettings() replace them.
 */
package com.lanlalix.data.weight;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlalix.data.R;

public class CustomWebView extends WebView {
    private WebSettings settings;

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initSettings();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initSettings();
    }

    public CustomWebView(Context context) {
        super(context);

        initSettings();
    }

    private void initSettings() {
        // Loading the URL here and returning true keeps followed links inside this view instead of
        // handing them to another app.
        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        setVisibility(View.VISIBLE);
        settings = getSettings();
        // Images load automatically only from KitKat upward; on older versions they are not
        // fetched automatically.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true); // 加载图片
        } else {
            settings.setLoadsImagesAutomatically(false); // 不加载图片
        }
        settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.4.2; zh-cn;XinMa/YST/5.0 Mobile) AppleWebKit/537.36 (KHTML, like Gecko)Version/4.0  Safari/537.36");
        settings.setJavaScriptEnabled(true); // 状态JavaScript
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 设置允许JS弹窗
        settings.setSupportZoom(false); // 是否可以缩放，默认
        settings.setTextSize(WebSettings.TextSize.NORMAL);// 文字大小设置
        // This cache mode is replaced further down by LOAD_NO_CACHE, which is the one that takes
        // effect.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setAllowFileAccess(true); // 设置允许访问文件数据
        settings.setAllowContentAccess(true);
        // These file-URL access switches exist only from Jelly Bean, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setDomStorageEnabled(true); // 启用或禁用DOM存储API
        settings.setSupportMultipleWindows(true); // 设置允许打开多窗口
        settings.setPluginState(WebSettings.PluginState.ON); // 设置启用或禁用插件
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true); // 设置允许在WebView使用viewport
        settings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP resources; the setting exists
            // only from Lollipop.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Returning true consumes the long press, so no text selection or context menu appears.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        }); // 禁止长按
        // A value of 100 starts the page at 100% scale.
        setInitialScale(100);
    }

}
