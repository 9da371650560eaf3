package com.draralio.sdk.ui.web;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draralio.sdk.uibase.R;
import com.draralio.sdk.uibase.ui.BaseFragment;
import com.draralio.sdk.uibase.ui.widget.VideoEnabledWebView;

/**
 * Shows a web page in a VideoEnabledWebView, with JsBridge attached under the name "JsBridge".
 * A page's full-screen video is laid over the page, and the host activity, when it is an
 * OnVideoChangeListener, hears of it. Back leaves full screen first, then goes back in the page's
 * history.
 */
public class WebFragment extends BaseFragment implements JsBridge.JsBridgeOwner {

    public interface OnVideoChangeListener {
        void onState(boolean isP);
    }

    private VideoEnabledWebView mWebView;
    private ViewGroup mVideoLayout;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    public static WebFragment newInstance(String url, String title) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.yl_ub_fragment_web, container, false);
        mWebView = root.findViewById(R.id.webView);
        mVideoLayout = root.findViewById(R.id.layout_video);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                mCustomView = view;
                mCustomViewCallback = callback;
                mVideoLayout.addView(view);
                mVideoLayout.setVisibility(View.VISIBLE);
                onVideoState(true);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
        mWebView.addJavascriptInterface(new JsBridge(this, mWebView), "JsBridge");
        mWebView.loadUrl(JsBridge.appendParameter(getArguments().getString("url")));
        return root;
    }

    private void hideCustomView() {
        if (mCustomView == null) {
            return;
        }
        mVideoLayout.removeView(mCustomView);
        mVideoLayout.setVisibility(View.GONE);
        mCustomView = null;
        mCustomViewCallback.onCustomViewHidden();
        onVideoState(false);
    }

    private void onVideoState(boolean fullScreen) {
        if (getActivity() instanceof OnVideoChangeListener) {
            ((OnVideoChangeListener) getActivity()).onState(fullScreen);
        }
    }

    @Override
    public boolean onBackPress() {
        if (mCustomView != null) {
            hideCustomView();
            return true;
        }
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }
}
