/*
 * Returns the TBS NBWebView when WebViews.supportTbs() can load the TBS SDK class, and the
 * embedded NBWebView otherwise.
 */
package com.tencent.grobot.webview;

import android.content.Context;

import com.tencent.grobot.tbs.nb.component.NBWebView;

public class WebViewFactory {

    public static NBWebViewBase createInstance(Context context) {
        if (WebViews.supportTbs()) {
            return new NBWebView(context);
        }
        return new com.tencent.grobot.embed.nb.component.NBWebView(context);
    }

}
