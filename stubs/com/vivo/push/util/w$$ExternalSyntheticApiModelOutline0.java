package com.vivo.push.util;

import android.app.Activity;

/**
 * Stand-in for a compiler-generated outline of an API 27 Activity call that the build of the
 * vendor push library carried; it makes the same call.
 */
public final class w$$ExternalSyntheticApiModelOutline0 {
    public static void m(Activity activity, boolean show) {
        activity.setShowWhenLocked(show);
    }
}
