/*
 * A single shared instance that shows toasts; it may be called from worker threads because the
 * toast is built later on the main looper, and a null context does nothing.
 */
package com.tencent.grobot.common;

import android.content.Context;
import android.widget.Toast;

import com.tencent.grobot.api.system.Threads;

public class ToastUtils {
    private static final ToastUtils instance = new ToastUtils();

    public static ToastUtils getInstance() {
        return instance;
    }

    /** duration: Toast.LENGTH_SHORT or LENGTH_LONG; shown from the main thread. */
    public void showTextToast(Context context, String text, int duration) {
        if (context == null) return;
        Threads.mainThread().post(() -> Toast.makeText(context, text, duration).show());
    }
}
