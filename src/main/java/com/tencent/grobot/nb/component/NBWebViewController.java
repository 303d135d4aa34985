/*
 * Controller for the page's web view element. Each view it creates is whatever NBWebViewBase
 * WebViewFactory.createInstance returns for the context.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;

import com.tencent.grobot.webview.NBWebViewBase;
import com.tencent.grobot.webview.WebViewFactory;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;

/**
 * Web view of the page, from WebViewFactory.
 */
public class NBWebViewController extends HippyViewController<NBWebViewBase> {

    @Override
    protected NBWebViewBase createViewImpl(Context context) {
        return WebViewFactory.createInstance(context);
    }
}
