/*
 * Wraps a WebView in a FrameLayout that creates, fills and destroys it in step with window
 * attachment. setWebData URL-decodes and stores the HTML. The HTML is loaded at once only while
 * attached; otherwise onAttachedToWindow loads it later. Detaching removes and destroys the
 * WebView and drops the reference, so the next attach with stored data builds a new one through
 * initWebView.
 */
package com.draralio.sdk.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.net.URLDecoder;

/**
 * 自定义布局。设置数据后会自动添加 WebView，不用管 WebView 的那些奇怪生命周期了。
 */
public class AdWebViewLayout extends FrameLayout {

    public AdWebViewLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public AdWebViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdWebViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

    }

    private WebView webView;
    private boolean isAttach = false;
    /**
     * Holds the last decoded HTML, where empty means nothing to show; it is kept across detach so
     * the content reappears on the next attach.
     */
    private String webData = "";

    public void setWebData(String data) {
        // Input is treated as URL-encoded text; for example "%3Cb%3Ehi%3C%2Fb%3E" becomes
        // "<b>hi</b>" and a "+" becomes a space.
        webData = URLDecoder.decode(data);
        if (isAttach && !TextUtils.isEmpty(webData)) {
            initWebView();
            webView.loadDataWithBaseURL(null, webData, "text/html", "utf-8", null);
            // An earlier call while attached may already have added the WebView, and adding a
            // child that has a parent throws IllegalStateException, so it is added only when
            // parentless.
            if (webView.getParent() == null) {
                addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * 初始化 WebView
     */
    public void initWebView() {
        // Built lazily and reused until onDetachedFromWindow destroys it; JavaScript, DOM storage
        // and clicks are off, so the content shows as static HTML.
        if (webView == null) {
            webView = new WebView(getContext());
            WebSettings settings = webView.getSettings();
            settings.setDomStorageEnabled(false);
            settings.setJavaScriptEnabled(false);
            webView.setClickable(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttach = false;
        // Teardown runs only for a WebView that sits in a parent; it is removed first, then
        // stopped, cleared and destroyed, and nulling the field makes initWebView create a new
        // instance.
        if (webView != null && webView.getParent() != null) {
            ViewGroup webViewParent = (ViewGroup) webView.getParent();
            webViewParent.removeView(webView);
            webView.stopLoading();
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttach = true;
        // 显示
        if (!TextUtils.isEmpty(webData)) {
            initWebView();
            webView.loadDataWithBaseURL(null, webData, "text/html", "utf-8", null);
            addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }
}
