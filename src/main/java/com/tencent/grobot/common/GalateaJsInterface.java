/*
 * Bridges script calls from a WebView to native actions: call looks up a handler by method name
 * and runs it against the IWebViewController given at construction. The two handlers are close and
 * showCloseIcon, and unknown or empty names are ignored.
 */
package com.tencent.grobot.common;

import android.webkit.JavascriptInterface;

public class GalateaJsInterface {
    private IWebViewController webViewController;

    private JsCallHandler[] jsHandlers = new JsCallHandler[] {
            new CloseHandler(),
            new ShowCloseIconHandler()
    };

    public static String getName() {
        return "galatea";
    }

    public GalateaJsInterface(IWebViewController controller) {
        webViewController = controller;
    }

    @JavascriptInterface
    public void call(String methodName, String param1, String param2) {
        if (methodName == null || methodName.isEmpty()) {
            return;
        }
        for (JsCallHandler handler : jsHandlers) {
            if (handler.getName().equals(methodName)) {
                handler.handle(methodName, param1, param2);
                return;
            }
        }
    }

    private abstract class JsCallHandler {
        public abstract String getName();

        public abstract void handle(String methodName, String param1, String param2);

        /**
         * Builds a call to a global script function. With callback cb, the value ok gives
         * javascript:window.cb("ok") and null gives window.cb(null). Only double quotes inside
         * strings are escaped, and other values use toString.
         */
        private void callbackToJs(Object value, String callback) {
            String strValue = null;
            if (value instanceof String) {
                strValue = escapeString((String) value);
            } else if (value != null) {
                strValue = value.toString();
            }
            webViewController.callJs("javascript:window." + callback + "(" + strValue + ")");
        }

        /** 引号转义 */
        private String escapeString(String value) {
            return "\"" + value.replace("\"", "\\\"") + "\"";
        }
    }

    private class CloseHandler extends JsCallHandler {

        @Override
        public String getName() {
            return "close";
        }

        @Override
        public void handle(String methodName, String param1, String param2) {
            if (webViewController != null) {
                webViewController.closeWebView();
            }
        }
    }

    private class ShowCloseIconHandler extends JsCallHandler {

        @Override
        public String getName() {
            return "showCloseIcon";
        }

        @Override
        public void handle(String methodName, String param1, String param2) {
            // Only the exact strings '1' or 'true' show the icon; null, empty, 'TRUE' or anything
            // else hides it.
            boolean show = param1 != null && !param1.isEmpty() && (param1.equals("1") || param1.equals("true"));
            if (webViewController != null) {
                webViewController.showCloseIcon(show);
            }
        }
    }
}
