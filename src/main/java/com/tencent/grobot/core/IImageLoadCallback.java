/*
 * Callback form of an image load: receives the drawable when it is ready, or a placeholder when
 * the load is cleared.
 */
package com.tencent.grobot.core;

import android.graphics.drawable.Drawable;

/**
 * Receives an image loaded without a view.
 */
public interface IImageLoadCallback {
    void onResourceReady(Drawable resource);

    void onLoadCleared(Drawable placeholder);
}
