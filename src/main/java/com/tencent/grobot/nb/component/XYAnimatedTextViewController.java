/*
 * Controller that gives the page a plain TextView subclass for this element. The nested class adds
 * only the HippyViewBase interface and no behavior of its own, so it lays out and draws exactly as
 * a TextView does.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;
import android.widget.TextView;

import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;

/**
 * Text view of the page.
 */
public class XYAnimatedTextViewController extends HippyViewController<XYAnimatedTextViewController.XYAnimatedTextView> {

    public static class XYAnimatedTextView extends TextView implements HippyViewBase {
        public XYAnimatedTextView(Context context) {
            super(context);
        }
    }

    @Override
    protected XYAnimatedTextView createViewImpl(Context context) {
        return new XYAnimatedTextView(context);
    }
}
