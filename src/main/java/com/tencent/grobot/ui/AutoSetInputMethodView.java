/*
 * A view with no content whose attach and detach switch the soft input adjust mode of the host
 * activity's window. savedMode carries the window's original mode from attach to detach.
 */
package com.tencent.grobot.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * While attached, its window resizes for the soft keyboard, so a page's input stays in view;
 * the window's own mode comes back once it is detached.
 */
public class AutoSetInputMethodView extends View {
    /**
     * -1 means nothing was saved, so detach leaves the window alone.
     */
    private int savedMode = -1;

    public AutoSetInputMethodView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = window();
        if (window != null) {
            savedMode = window.getAttributes().softInputMode;
            // Only the adjust bits are replaced and the state bits are kept:
            // STATE_HIDDEN|ADJUST_PAN (0x22) becomes (0x22 & ~0xF0) | 0x10 = 0x12.
            window.setSoftInputMode((savedMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Window window = window();
        if (window != null && savedMode != -1) {
            window.setSoftInputMode(savedMode);
        }
        super.onDetachedFromWindow();
    }

    private Window window() {
        // Only an Activity context gives a window; a wrapped context leaves the mode untouched.
        return getContext() instanceof Activity ? ((Activity) getContext()).getWindow() : null;
    }
}
