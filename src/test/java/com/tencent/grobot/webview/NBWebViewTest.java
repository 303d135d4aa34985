/*
 * Checks that the page view made for the web controller wraps the alternative engine's WebView and
 * passes work on to it. The view comes from XYExtendPackagesTest.startPage on a set-up activity.
 * Child 0 is the engine view, and every effect is read back from that child's Robolectric shadow:
 * script bridges, page loads, script calls, jump items and the background colour. A last check
 * inflates the embed layout and confirms it yields the other NBWebView class.
 */
package com.tencent.grobot.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.webkit.WebView;

import com.tencent.grobot.R;
import com.tencent.grobot.nb.XYExtendPackagesTest;
import com.tencent.grobot.nb.engine.XYExtendPackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NBWebViewTest {

    @Test
    public void thePageWebViewRunsOnTheWebEngineLoadsPagesAndRunsScript() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // This is asserted first because the casts below expect the engine-backed variant, and
        // this check reports whether that engine is available.
        assertTrue(WebViews.supportTbs());
        NBWebViewBase web = (NBWebViewBase) XYExtendPackagesTest.startPage(game, new XYExtendPackages())
                .createView("NBWebViewController", game);
        assertTrue(web instanceof com.tencent.grobot.tbs.nb.component.NBWebView);
        // Child 0 is taken as the inner engine view, and every later assertion reads its shadow,
        // so the order of the children matters here.
        WebView engineView = (WebView) web.getChildAt(0);
        assertTrue(engineView instanceof com.tencent.smtt.sdk.WebView);
        ShadowWebView shadow = shadowOf(engineView);

        Object bridge = new Object();
        web.addJavascriptInterface(bridge, "galatea");
        assertSame(bridge, shadow.getJavascriptInterface("galatea"));
        web.loadUrl("https://h5.test/a");
        assertEquals("https://h5.test/a", shadow.getLastLoadedUrl());
        // The test idles the main looper before it checks the evaluated script, which leaves room
        // for the call to be posted rather than run at once.
        web.callJs("javascript:window.cb(1)");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.cb(1)", shadow.getLastEvaluatedJavascript());
        web.addJumpItem("More", "https://h5.test/more");
        // The jump item is the second child; clicking it loads its URL in the same engine view and
        // replaces the last loaded URL checked above.
        web.getChildAt(1).performClick();
        assertEquals("https://h5.test/more", shadow.getLastLoadedUrl());
        web.bgColor(Color.BLACK);
        // The background is read as a ColorDrawable, so bgColor is expected to set a plain colour
        // background on the outer view.
        assertEquals(Color.BLACK, ((ColorDrawable) web.getBackground()).getColor());

        // Inflating with a null root applies no layout params; the check is only that the layout
        // names the embed NBWebView class.
        assertTrue(LayoutInflater.from(game).inflate(R.layout.embed_webview, null)
                instanceof com.tencent.grobot.embed.nb.component.NBWebView);
    }
}
