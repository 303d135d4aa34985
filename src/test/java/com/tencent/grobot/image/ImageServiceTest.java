package com.tencent.grobot.image;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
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

import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ImageServiceTest {
    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    @Test
    public void loadsAnImageIntoAViewAndIntoACallback() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GRobotManager.onDestroy();
        IService images = GRobotManager.getInstance().getServices("ImageService");
        try (TestServer server = new TestServer()) {
            String url = server.serve("/a.png", "image/png", PNG);

            ImageView view = new ImageView(game);
            view.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            images.load(game, url, null, null, 0, view, null);
            TestServer.await(() -> view.getDrawable() != null);

            Drawable[] ready = new Drawable[1];
            images.load(game, url, null, null, 0, null, new IImageLoadCallback() {
                @Override
                public void onResourceReady(Drawable resource) {
                    ready[0] = resource;
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
            TestServer.await(() -> ready[0] != null);
            assertNotNull(ready[0]);
        }
    }
}
