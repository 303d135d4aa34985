/*
 * Actions a WebView host provides to GalateaJsInterface's script handlers.
 */
package com.tencent.grobot.common;

public interface IWebViewController {
    void callJs(String script);
    void closeWebView();
    void showCloseIcon(boolean show);
}
