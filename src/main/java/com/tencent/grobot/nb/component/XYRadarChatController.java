/*
 * Controller that gives the page a bare View subclass for this element. The nested class adds only
 * the HippyViewBase interface and draws nothing, so the element shows just its background.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;
import android.view.View;

import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;

/**
 * Radar chart view of the page, a plain view here.
 */
public class XYRadarChatController extends HippyViewController<XYRadarChatController.XYRadarChat> {

    public static class XYRadarChat extends View implements HippyViewBase {
        public XYRadarChat(Context context) {
            super(context);
        }
    }

    @Override
    protected XYRadarChat createViewImpl(Context context) {
        return new XYRadarChat(context);
    }
}
