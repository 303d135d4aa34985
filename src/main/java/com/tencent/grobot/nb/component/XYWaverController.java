/*
 * Controller that gives the page a bare View subclass for this element. The nested class adds only
 * the HippyViewBase interface and draws nothing of its own.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;
import android.view.View;

import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;

/**
 * Voice wave view of the page, a plain view here.
 */
public class XYWaverController extends HippyViewController<XYWaverController.XYWaver> {

    public static class XYWaver extends View implements HippyViewBase {
        public XYWaver(Context context) {
            super(context);
        }
    }

    @Override
    protected XYWaver createViewImpl(Context context) {
        return new XYWaver(context);
    }
}
