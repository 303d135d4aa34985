/*
 * Converts between dp and pixels using the screen density and reads the status bar height, falling
 * back to the system resources when the context is null.
 */
package com.tencent.grobot.common;

import android.content.Context;
import android.content.res.Resources;

public class ViewUtils {
    public static int dip2px(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28 px.
        return Math.round(dp * density(context));
    }

    public static int px2dip(Context context, int px) {
        return Math.round(px / density(context));
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = (context != null ? context.getResources() : Resources.getSystem());
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    private static float density(Context context) {
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics().density;
    }
}
