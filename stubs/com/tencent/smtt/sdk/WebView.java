package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for the web engine's web view: the platform web view, which the engine itself falls
 * back to when its own core is absent.
 */
public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
