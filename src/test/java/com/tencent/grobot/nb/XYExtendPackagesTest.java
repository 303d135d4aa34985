/*
 * Provides startPage, the shared setup the page module tests use to bring up a page over a package
 * provider, and checks that XYExtendPackages registers its native modules and view controllers. It
 * also checks the permission flow: setPermission issues a system permission request, and its
 * promise stays open until the lifecycle relays the result.
 */
package com.tencent.grobot.nb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.grobot.api.system.Files;
import com.tencent.grobot.nb.engine.XYExtendPackages;
import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngine;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.Promise;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.up.nb.core.NBCoreInit;
import com.tencent.up.nb.core.hippyext.ExtendPackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XYExtendPackagesTest {

    /** The game activity as the plugin layer hands it on, and an engine over the session's packages. */
    public static HippyEngineContext startPage(Activity game, HippyAPIProvider packages) {
        // Registration comes before onCreate, so the listener is already present when the game
        // activity is passed to the lifecycle.
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.grobot.gcloud.GRobotLifecycleListener");
        GCloudAppLifecycle.Instance.onCreate(game, null);
        ArrayList<HippyAPIProvider> list = new ArrayList<>();
        list.add(packages);
        // The SDK is initialized with a list holding only the given packages, while the engine
        // below gets ExtendPackages in front of them.
        NBCoreInit.initSDK(game, Files.getNBPath(), "home", false, 1, null, list, "", null);
        HippyEngine.EngineInitParams params = new HippyEngine.EngineInitParams();
        params.context = game.getApplication();
        params.providers = new ArrayList<>(List.of(new ExtendPackages(), packages));
        // Only the engine context is returned; callers take its module manager or create views
        // from it.
        return HippyEngine.create(params).getEngineContext();
    }

    @Test
    public void registersTheModulesAndViewsAndGetsThePermissionResults() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        HippyEngineContext page = startPage(game, new XYExtendPackages());

        for (String name : new String[]{"XYCommonModule", "XYPermissionModule", "XYStoreModule", "XYVoiceModule",
                "XYDeviceModule", "XYNetWorkModule", "JsCommonModule", "SMWebSocketModule", "SSENetModule"}) {
            // The module name is the assertion message, so a failure names the missing module.
            assertNotNull(name, page.getModuleManager().getNativeModule(name));
        }
        for (String name : new String[]{"XYEditTextController", "NBWebViewController", "XYWaverController",
                "XYAnimatedImageViewController", "XYRadarChatController", "XYAnimatedTextViewController",
                "XYDraggableClientController"}) {
            // Each controller name must produce a HippyViewBase when created against the game
            // activity.
            assertTrue(name, page.createView(name, game) instanceof HippyViewBase);
        }

        Promise promise = new Promise();
        // setPermission with "0" must issue a permission request with code 1001 and leave the
        // promise unsettled.
        page.getModuleManager().callNativeMethod("XYPermissionModule", "setPermission", "0", promise);
        assertEquals(1001, shadowOf(game).getLastRequestedPermission().requestCode);
        assertFalse(promise.isSettled());

        // Feeding a granted RECORD_AUDIO result for code 1001 through the lifecycle settles the
        // promise with permission_state 0.
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(1001, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(promise.isRejected());
        assertEquals(0, ((HippyMap) promise.value()).get("permission_state"));
    }
}
