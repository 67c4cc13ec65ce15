/*
 * Builds the page's view tree in code: a full-size WebView in a FrameLayout with a centred
 * ProgressBar stacked on top. The bar is added second, so it draws over the page until
 * hideLoadingView removes it.
 */
package com.ixvotec.webview.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The page's WebView with a loading spinner over it.
 */
public class WebViewLayout extends FrameLayout {
    private final WebView mWebView;
    private final ProgressBar mLoadingView;

    /**
     * A transparent page lets what is behind the activity show through its own transparent parts.
     */
    public WebViewLayout(Context context, boolean showLoading, boolean transparent) {
        super(context);
        // Both the layout and the WebView take this colour, because the WebView paints its own
        // background over the layout's.
        int background = transparent ? Color.TRANSPARENT : Color.WHITE;
        setBackgroundColor(background);
        mWebView = new WebView(context);
        mWebView.setBackgroundColor(background);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLoadingView = new ProgressBar(context);
        // GONE when the caller asked for no spinner, so it takes no space and is never drawn.
        mLoadingView.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void hideLoadingView() {
        // GONE also drops it from layout; calling this again is harmless.
        mLoadingView.setVisibility(View.GONE);
    }
}
