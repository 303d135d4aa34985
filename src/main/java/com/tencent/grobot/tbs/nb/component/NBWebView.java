/*
 * Extends the embed page web view so that createWebView hands back the web engine's WebView; both
 * constructors pass straight through to the base class.
 */
package com.tencent.grobot.tbs.nb.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view of the pages over the web engine's WebView.
 */
public class NBWebView extends com.tencent.grobot.embed.nb.component.NBWebView {

    public NBWebView(Context context) {
        super(context);
    }

    public NBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createWebView(Context context) {
        return new com.tencent.smtt.sdk.WebView(context);
    }
}
