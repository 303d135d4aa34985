/*
 * Controller that gives the page a plain EditText subclass for this element. The nested class adds
 * only the HippyViewBase interface, so input and editing behave exactly as EditText's.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;
import android.widget.EditText;

import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;

/**
 * Text input view of the page.
 */
public class XYEditTextController extends HippyViewController<XYEditTextController.XYEditText> {

    public static class XYEditText extends EditText implements HippyViewBase {
        public XYEditText(Context context) {
            super(context);
        }
    }

    @Override
    protected XYEditText createViewImpl(Context context) {
        return new XYEditText(context);
    }
}
