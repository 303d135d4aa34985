/*
 * Reads the display cutout from the host activity's root window insets each time it is asked.
 * isNotch and notchSizeCompat both go through cutout, so with no host activity, or with a decor
 * view that is not yet attached, there is no notch and every size is zero.
 */
package com.tencent.grobot.system;

import android.app.Activity;
import android.content.Context;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.common.ViewUtils;

/** The notch of the host activity's screen. */
public class Screens {
    public static boolean isNotch() {
        return cutout() != null;
    }

    /** The notch's safe insets in dp: left, top, right, bottom; zeros without a notch. */
    public static int[] notchSizeCompat() {
        int[] size = new int[4];
        DisplayCutout cutout = cutout();
        if (cutout != null) {
            Context context = AppContexts.hostActivity();
            // Each safe inset is converted from pixels using the same host activity, in the order
            // left, top, right, bottom.
            size[0] = ViewUtils.px2dip(context, cutout.getSafeInsetLeft());
            size[1] = ViewUtils.px2dip(context, cutout.getSafeInsetTop());
            size[2] = ViewUtils.px2dip(context, cutout.getSafeInsetRight());
            size[3] = ViewUtils.px2dip(context, cutout.getSafeInsetBottom());
        }
        return size;
    }

    private static DisplayCutout cutout() {
        Context context = AppContexts.hostActivity();
        // A context that is not an Activity, or no context at all, has no window to read.
        if (!(context instanceof Activity)) return null;
        // getRootWindowInsets is null before the decor view is attached, and getDisplayCutout is
        // null on a screen without a cutout.
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
