/*
 * Common type of the services GRobotManager holds, which callers cast after lookup; its one
 * default method lets any service accept an image-load call.
 */
package com.tencent.grobot.core;

import android.content.Context;
import android.widget.ImageView;

/**
 * A service kept by GRobotManager under its class's simple name. Image loading is a service call
 * that only the image service answers.
 */
public interface IService {

    default void load(Context context, Object url, Object placeHolder, Object error, int radius,
                      ImageView imageView, IImageLoadCallback loadCallback) {
    }
}
