/*
 * Checks the image service handed out by GRobotManager end to end against a local TestServer. An
 * image is fetched over HTTP and delivered either straight into an ImageView or to an
 * IImageLoadCallback, and a nonzero corner radius must clip the corners of the delivered bitmap.
 * Each test calls GRobotManager.onDestroy() before getInstance(), so the service is built fresh
 * rather than carried over from an earlier test.
 */
package com.tencent.grobot.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.core.IImageLoadCallback;
import com.tencent.grobot.core.IService;
import com.tencent.up.nb.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ImageServiceTest {
    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** Loads url with that corner radius and waits for the drawable the callback is handed. */
    private static Drawable loadIntoCallback(IService images, Activity game, String url, int radius) throws Exception {
        // A one-slot array because the anonymous callback can only capture effectively final
        // locals; the callback writes the drawable here and the await below reads it.
        Drawable[] ready = new Drawable[1];
        // Passing a null view together with a callback makes the callback the only delivery path;
        // the two nulls before the radius are left unset in every call shown.
        images.load(game, url, null, null, radius, null, new IImageLoadCallback() {
            @Override
            public void onResourceReady(Drawable resource) {
                ready[0] = resource;
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
        // Polls until onResourceReady has run; onLoadCleared does nothing, so a load that never
        // succeeds never satisfies this condition.
        TestServer.await(() -> ready[0] != null);
        return ready[0];
    }

    @Test
    public void loadsAnImageIntoAViewAndIntoACallback() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GRobotManager.onDestroy();
        IService images = GRobotManager.getInstance().getServices("ImageService");
        try (TestServer server = new TestServer()) {
            String url = server.serve("/a.png", "image/png", PNG);

            ImageView view = new ImageView(game);
            // Fixed layout params give the view a definite 10x10 size before the load starts.
            view.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            images.load(game, url, null, null, 0, view, null);
            TestServer.await(() -> view.getDrawable() != null);

            // The same URL is loaded a second time, now through a callback, so both delivery paths
            // are exercised in one test.
            assertNotNull(loadIntoCallback(images, game, url, 0));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageLoadedWithARadiusHasRoundedCorners() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GRobotManager.onDestroy();
        IService images = GRobotManager.getInstance().getServices("ImageService");
        // A 60x60 opaque red square is encoded as PNG and served. With radius 20 the corner pixel
        // (0,0) lies outside the rounded shape and must come back fully transparent, while the
        // centre (30,30) stays pure red. These pixel checks rely on the NATIVE graphics mode
        // annotated above, which makes Robolectric draw real pixels.
        Bitmap square = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (TestServer server = new TestServer()) {
            String url = server.serve("/square.png", "image/png", png.toByteArray());

            // The cast assumes the callback receives a BitmapDrawable; any other drawable type
            // fails the test with a ClassCastException.
            Bitmap shown = ((BitmapDrawable) loadIntoCallback(images, game, url, 20)).getBitmap();
            assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
            assertEquals(Color.RED, shown.getPixel(30, 30));
        }
    }
}
