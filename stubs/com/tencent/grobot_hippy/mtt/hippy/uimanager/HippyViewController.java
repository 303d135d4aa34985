package com.tencent.grobot_hippy.mtt.hippy.uimanager;

import android.content.Context;
import android.view.View;

/** Stand-in for the page engine's view factory of one view type the page can create. */
public abstract class HippyViewController<T extends View & HippyViewBase> {

    protected abstract T createViewImpl(Context context);

    public final T createView(Context context) {
        return createViewImpl(context);
    }
}
