/*
 * Controller that gives the page a plain ImageView subclass for this element. The nested class
 * adds only the HippyViewBase interface and no behavior of its own, so it draws exactly as an
 * ImageView does.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;
import android.widget.ImageView;

import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;

/**
 * Image view of the page.
 */
public class XYAnimatedImageViewController extends HippyViewController<XYAnimatedImageViewController.XYAnimatedImageView> {

    public static class XYAnimatedImageView extends ImageView implements HippyViewBase {
        public XYAnimatedImageView(Context context) {
            super(context);
        }
    }

    @Override
    protected XYAnimatedImageView createViewImpl(Context context) {
        return new XYAnimatedImageView(context);
    }
}
