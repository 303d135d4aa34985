/*
 * Hosts a platform WebView that fills this container and carries out the NBWebViewBase calls on
 * it: script bridges, page loads, background color and bottom link items. Both constructors build
 * the inner view through setUp. setUp asks createWebView for the instance, so a subclass can
 * supply its own WebView, then stores it in the final field that every other method uses.
 */
package com.tencent.grobot.embed.nb.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tencent.grobot.webview.NBWebViewBase;

/**
 * Web view of the pages over the platform WebView: script enabled, links open inside it.
 */
public class NBWebView extends NBWebViewBase {
    protected final WebView webView;

    public NBWebView(Context context) {
        super(context);
        webView = setUp(context);
    }

    public NBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = setUp(context);
    }

    /** The web view this one shows. */
    protected WebView createWebView(Context context) {
        return new WebView(context);
    }

    private WebView setUp(Context context) {
        WebView view = createWebView(context);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        // A bare WebViewClient is enough for link clicks to load in this view rather than leaving
        // it.
        view.setWebViewClient(new WebViewClient());
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void addJavascriptInterface(Object jsObj, String name) {
        webView.addJavascriptInterface(jsObj, name);
    }

    /** Adds a link at the bottom that opens url here. */
    @Override
    public void addJumpItem(String title, final String url) {
        TextView item = new TextView(getContext());
        item.setText(title);
        // The click goes through loadUrl, so the target replaces the current page in the same
        // inner web view.
        item.setOnClickListener(v -> loadUrl(url));
        // Added after the web view, so this link is drawn over it; each call adds another item at
        // the same bottom-center spot.
        addView(item, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public void bgColor(int color) {
        // Set on both the container and the inner web view, so the color shows under the page as
        // well as around it.
        setBackgroundColor(color);
        webView.setBackgroundColor(color);
    }

    /** Runs script in the page; callable from any thread. */
    @Override
    public void callJs(final String jsCode) {
        // evaluateJavascript has to run on the main thread, so the call is posted there. The
        // result callback is null, so any value the script returns is dropped.
        new Handler(Looper.getMainLooper()).post(() -> webView.evaluateJavascript(jsCode, null));
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
