/*
 * Implements IService image loading by passing every argument unchanged to ImageLoader.load, so
 * its argument checks, target choice and corner rounding apply as they are.
 */
package com.tencent.grobot.image;

import android.content.Context;
import android.widget.ImageView;

import com.tencent.grobot.core.IImageLoadCallback;
import com.tencent.grobot.core.IService;

public class ImageService implements IService {

    @Override
    public void load(
            Context context,
            Object url,
            Object placeHolder,
            Object error,
            int radius,
            final ImageView imageView,
            final IImageLoadCallback loadCallback) {
        ImageLoader.load(context, url, placeHolder, error, radius, imageView, loadCallback);
    }
}
