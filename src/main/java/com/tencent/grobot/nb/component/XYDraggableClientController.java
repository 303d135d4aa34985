/*
 * Controller that gives the page a FrameLayout subclass for this element. The nested class adds
 * only the HippyViewBase interface, and nothing here handles touch, so the view does not move by
 * itself.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;

/**
 * Draggable container view of the page.
 */
public class XYDraggableClientController extends HippyViewController<XYDraggableClientController.XYDraggableClient> {

    public static class XYDraggableClient extends FrameLayout implements HippyViewBase {
        public XYDraggableClient(Context context) {
            super(context);
        }
    }

    @Override
    protected XYDraggableClient createViewImpl(Context context) {
        return new XYDraggableClient(context);
    }
}
