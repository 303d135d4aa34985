/*
 * Runs the page container end to end under Robolectric: a bundle zip holding a module config and
 * two scripts is served from the local test server, the core SDK is set up against the activity,
 * and a container or fragment is attached so it downloads, checks and loads the bundle. Results
 * arrive through two shared sinks filled by listener callbacks: codes collects monitor event
 * numbers in arrival order, and loaded[0] gets the back URL once loading is reported. Every test
 * waits with TestServer.await, which also runs the main looper, and the server is closed after
 * each test.
 */
package com.tencent.up.nb.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.R;
import com.tencent.grobot.api.IsolateWebViewActivity;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.Encrypt;
import com.tencent.grobot.api.system.Files;
import com.tencent.grobot.log.LogImpl;
import com.tencent.grobot.nb.engine.XYExtendPackages;
import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.up.nb.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class NBBaseContainerTest {
    /**
     * webUrl is what the load callback hands back, so the first test expects it in loaded[0].
     */
    private static final String CONFIG = "{\"moduleId\":\"home\",\"webUrl\":\"https://h5.test/home\",\"miniSdkVersion\":1}";
    /**
     * Field initialisers run top to bottom, so the server starts before bundle is built and
     * served; reordering these three fields breaks the serve call.
     */
    private final TestServer server = new TestServer();
    private final byte[] bundle = TestServer.zip("module_config.json", CONFIG,
            "vendor.android.js", "core", "index.android.js", "page");
    private final String url = server.serve("/home.zip", "application/zip", bundle);
    /**
     * Callbacks append while await conditions read on the test thread, so the list is
     * synchronized.
     */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
    /**
     * A one-element array so lambdas can assign it; it stays null until a load callback arrives,
     * which is what the waits poll for.
     */
    private final String[] loaded = new String[1];

    /**
     * Declared because the field initialisers that start the server and build the zip can throw
     * IOException.
     */
    public NBBaseContainerTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void initCore(Activity activity) {
        // Slot 0 gets the activity before initSDK; ResManagerTest instead clears slot 0 and puts
        // the application in slot 1.
        AppContexts.put(0, activity);
        ArrayList<HippyAPIProvider> packages = new ArrayList<>();
        packages.add(new XYExtendPackages());
        // The first test later finds XYStoreModule in the engine's module manager after loading
        // with this package list.
        NBCoreInit.initSDK(activity, Files.getNBPath(), "home", false, 1, null, packages, "home-", new LogImpl());
    }

    private NBStartupInfo info(String md5, int debugEnv) {
        // The md5 argument lets each test choose whether the check passes; debugEnv is 1 only in
        // the debug-dialog test, and pathId g1_p1 appears later in that dialog's text.
        return new NBStartupInfo(url, md5, "", "0", debugEnv, "g1_p1", "{\"from\":\"test\"}", false);
    }

    private NBBaseContainer showOnGameWindow(Activity activity, NBStartupInfo info) {
        NBBaseContainer container = NBBaseContainer.newInstance(activity, info);
        container.setMonitorListener((event, extra) -> codes.add(event));
        container.coreListener = (success, backUrl) -> loaded[0] = backUrl;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(container);
        return container;
    }

    @Test
    public void downloadsTheBundleLoadsThePageAndTearsDownOnClose() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        initCore(activity);
        // The md5 is computed from the exact bytes being served, so the check passes.
        NBBaseContainer container = showOnGameWindow(activity, info(Encrypt.md5(new ByteArrayInputStream(bundle)), 0));

        TestServer.await(() -> loaded[0] != null);
        assertEquals("https://h5.test/home", loaded[0]);
        // A successful load gives exactly two events, 2000 then 2001, in that order.
        assertEquals(List.of(2000, 2001), codes);
        assertEquals(1, container.getChildCount());
        assertNotNull(container.mHippyEngine.getEngineContext().getModuleManager().getNativeModule("XYStoreModule"));

        ((ViewGroup) activity.getWindow().getDecorView()).removeView(container);
        // After the removal above detaches the container, its engine field is null.
        assertNull(container.mHippyEngine);
    }

    @Test
    public void aBundleWithTheWrongMd5ReportsTheCheckError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        initCore(activity);
        // A well-formed md5 that does not match the bundle: the only event is 1007 and no engine
        // is created.
        NBBaseContainer container = showOnGameWindow(activity, info("0123456789abcdef0123456789abcdef", 0));

        TestServer.await(() -> !codes.isEmpty());
        assertEquals(List.of(1007), codes);
        assertNull(container.mHippyEngine);
    }

    @Test
    public void anotherBundlesFailureLeavesThisPagesFailureReported() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        initCore(activity);
        CountDownLatch reply = new CountDownLatch(1);
        // The slow bundle's 404 is held until reply is counted down, so the 404 from /gone.zip is
        // reported first.
        String slow = server.notFoundAfter("/slow.zip", reply);
        String gone = server.handle("/gone.zip", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // Empty md5 and two different pathIds, so both containers are live at the same time.
        showOnGameWindow(activity, new NBStartupInfo(slow, "", "", "0", 0, "g1_p1", "", false));
        showOnGameWindow(activity, new NBStartupInfo(gone, "", "", "0", 0, "g1_p2", "", false));
        // Waiting for exactly one event shows that the second page's failure was not also reported
        // for the first.
        TestServer.await(() -> codes.size() == 1);

        reply.countDown();
        TestServer.await(() -> codes.size() == 2);
        // Each page reports 1004 once; the slow page still reports its own failure after the other
        // one failed.
        assertEquals(List.of(1004, 1004), codes);
    }

    @Test
    public void theFragmentHostsThePageInsideAnActivity() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        initCore(activity);
        // Same md5 as in the container test, so the bundle passes its check.
        NBBaseFragment fragment = NBBaseFragment.newInstance(info(Encrypt.md5(new ByteArrayInputStream(bundle)), 0));
        fragment.coreListener = (success, backUrl) -> loaded[0] = backUrl;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "TAG_XY_FG").commit();

        TestServer.await(() -> loaded[0] != null);
        assertNotNull(fragment.getHippyEngine());
        // false means the fragment did not consume the back press.
        assertFalse(fragment.onBackPressed());
    }

    @Test
    public void inTheDebugEnvTheLabelOpensTheDebugDialogWhichOpensAUrl() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        initCore(activity);
        NBBaseContainer container = showOnGameWindow(activity, info("", 1));
        TestServer.await(() -> loaded[0] != null);
        // The label is the first child of the container's last child view; adding views to the
        // container after it changes what this finds.
        View label = ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);

        long down = SystemClock.uptimeMillis();
        // Down and up at the same point share one downTime, forming one gesture, with the up 600
        // ms after the down.
        label.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        label.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, 5, 5, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DebugDialog);
        // The dialog's detail text includes the startup pathId.
        assertTrue(((EditText) dialog.findViewById(R.id.debug_info_detail)).getText().toString().contains("pathId:g1_p1"));

        ((EditText) dialog.findViewById(R.id.edit_web_url)).setText("https://h5.test/debug");
        // Clicking launch with a URL typed in starts IsolateWebViewActivity, which the shadow
        // activity records instead of running.
        dialog.findViewById(R.id.launch_webview).performClick();
        assertEquals(IsolateWebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
