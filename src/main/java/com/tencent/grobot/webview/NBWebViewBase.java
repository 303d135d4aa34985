/*
 * Abstract FrameLayout that also implements Hippy's HippyViewBase. It declares the web view
 * operations the rest of the code calls, so that different web engines can sit behind one type.
 * Subclasses supply URL loading, JavaScript calls, exposed Java objects, background color and jump
 * items. The constructors only forward to the matching FrameLayout constructors.
 */
package com.tencent.grobot.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewBase;

public abstract class NBWebViewBase extends FrameLayout implements HippyViewBase {

    public NBWebViewBase(Context context) {
        super(context);
    }

    public NBWebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NBWebViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NBWebViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract void addJavascriptInterface(Object jsObj, String name);

    public abstract void addJumpItem(String title, String url);

    public abstract void bgColor(int color);

    public abstract void callJs(String jsCode);

    public abstract void loadUrl(String url);
}
