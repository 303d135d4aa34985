/*
 * Loads images through Glide: load turns its arguments into one RequestOptions, builds the request
 * and hands it to loadReal, which picks where the image goes. GlideRoundTransform and CenterCrop
 * are Glide bitmap transformations, each giving equals, hashCode and a disk cache key so Glide can
 * tell instances apart in its caches; only GlideRoundTransform is applied here.
 */
package com.tencent.grobot.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.grobot.core.IImageLoadCallback;
import com.tencent.up.nb.core.utils.TLog;

import java.security.MessageDigest;

/**
 * 图片加载实现类（glide）
 *
 */
public class ImageLoader {
    public static void load(
            Context context,
            Object url,
            Object placeHolder,
            Object error,
            int radius,
            final ImageView imageView,
            final IImageLoadCallback loadCallback) {
        // context and url must be non-null, else IllegalArgumentException; url must also be a
        // String or the cast below throws ClassCastException.
        if (context == null || url == null) {
            throw new IllegalArgumentException("ImageBridge has illegal argument!!");
        }
        String processUrl = (String) url;

        TLog.d("ImageLoader", "url = " + processUrl);

        // RGB_565 uses 2 bytes per pixel instead of 4 for opaque images; DATA caches only the
        // source data, so transformed results are rebuilt from it.
        RequestOptions options =
                new RequestOptions()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .disallowHardwareConfig();

        // Placeholder and error image each accept a Drawable or an Integer resource id and ignore
        // other types; a null placeholder is set to null explicitly, while a null error image
        // leaves none.
        if (placeHolder != null) {
            if (placeHolder instanceof Drawable) {
                options.placeholder((Drawable) placeHolder);
            } else if (placeHolder instanceof Integer) {
                options.placeholder((Integer) placeHolder);
            }
        } else {
            options.placeholder(null);
        }

        if (error != null) {
            if (error instanceof Drawable) {
                options.error((Drawable) error);
            } else if (error instanceof Integer) {
                options.error((Integer) error);
            }
        }

        // radius is in dp; zero or negative means no rounding.
        if (radius > 0) {
            options.transform(new GlideRoundTransform(radius));
        }

        RequestBuilder<Drawable> builder =
                Glide.with(context)
                        .load(processUrl)
                        .apply(options);


        loadReal(placeHolder, error, imageView, loadCallback, builder);
    }

    private static void loadReal(Object placeHolder,
            Object error,
            ImageView imageView,
            final IImageLoadCallback loadCallback,
            RequestBuilder<Drawable> builder) {
        // The ImageView wins over the callback; with neither, preload only fetches the image into
        // Glide's caches.
        if (imageView != null) {
            builder.into(imageView);
        } else if (loadCallback != null) {
            // The no-argument CustomTarget requests the image at its original size.
            builder.into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    loadCallback.onResourceReady(resource);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    loadCallback.onLoadCleared(placeholder);
                }
            });
        } else {
            builder.preload();
        }
    }


    public static class GlideRoundTransform extends BitmapTransformation {

        private static final String ID =
                "com.tencent.grobot.imageloader.GlideRoundTransform";
        private static final byte[] ID_BYTES = ID.getBytes();
        private float radius = 0;

        /**
         * dp becomes pixels through the system display density, so 8 dp at density 2.0 gives a 16
         * px radius.
         */
        public GlideRoundTransform(int dp) {
            radius = Resources.getSystem().getDisplayMetrics().density * dp;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return roundCrop(pool, toTransform);
        }

        /**
         * A null source returns null. The result keeps the source's size, not outWidth and
         * outHeight, and is ARGB_8888 so the cut corners can be transparent.
         */
        private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
            if (source == null)
                return null;

            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // CLAMP tiling puts each source pixel at the same spot, so filling a round rectangle
            // over the full bounds copies the image and leaves only the areas outside the corner
            // arcs transparent.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        /**
         * A radius of 16.0 px yields the class name followed by 16.
         */
        public String getId() {
            return getClass().getName() + Math.round(radius);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The disk cache key comes from the fixed ID bytes and the radius. equals and hashCode
            // below likewise tell instances apart by radius.
            messageDigest.update(ID_BYTES);
            messageDigest.update(Float.toString(radius).getBytes());
        }

        @Override
        public int hashCode() {
            // floatToIntBits gives equal radii equal bits, keeping hashCode consistent with
            // equals.
            return -215838994 + Float.floatToIntBits(radius);
        }

    }

    /**
     * Crops the bitmap to fill the output size via TransformationUtils.centerCrop; having no
     * parameters, all instances are equal, with one hash and one disk key.
     */
    public static class CenterCrop extends BitmapTransformation {
        private static final String ID = "com.tencent.grobot.imageloader.CenterCropTransformation";
        private static final byte[] ID_BYTES =
                "com.tencent.grobot.imageloader.CenterCropTransformation".getBytes();
        private Context context;
        private BitmapPool pool;

        /**
         * The pool comes from the Glide singleton at construction and transform uses it instead of
         * the pool passed in.
         */
        public CenterCrop(Context context) {
            this.context = context;
            this.pool = Glide.get(context).getBitmapPool();
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap.Config config =
                    toTransform.getConfig() != null
                            ? toTransform.getConfig()
                            : Bitmap.Config.ARGB_8888;
            // A bitmap of the output size is taken from this pool first and recycled afterwards
            // unless centerCrop returned that same bitmap.
            Bitmap pooled = this.pool.get(outWidth, outHeight, config);
            Bitmap transformed =
                    TransformationUtils.centerCrop(this.pool, toTransform, outWidth, outHeight);
            if (pooled != null && pooled != transformed) {
                pooled.recycle();
            }
            return transformed;
        }

        public String getId() {
            return ID;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CenterCrop;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
        }

        @Override
        public int hashCode() {
            return 584448867;
        }
    }
}
