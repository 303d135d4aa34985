/*
 * Runs the GRobot SDK end to end on top of GRobotTestBase. It relies on that base for the host
 * activity, the route table served at base, the list of requests received, latches that hold a
 * route, remote config, log and game-callback records, and helpers such as await and count. Each
 * test sets up pack-info and bundle routes and calls the public GRobot entry points. It then waits
 * for a page, web layer or stored setting to appear and checks the requests made and that a close
 * is reported exactly once. The local find helper walks a view tree for a view of a given class.
 */
package com.tencent.grobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.tencent.grobot.api.CoreActivity;
import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.IsolateWebViewActivity;
import com.tencent.grobot.api.preload.NBPreloader;
import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.api.system.Encrypt;
import com.tencent.grobot.api.system.LifeCycle;
import com.tencent.grobot.common.GalateaJsInterface;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.core.VoiceCallback;
import com.tencent.grobot.log.LogImpl;
import com.tencent.grobot.nb.engine.XYExtendPackages;
import com.tencent.grobot.ui.dialog.NBLoadingDialog;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.grobot.webview.NBWebViewBase;
import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.tmgp.wuxia.ApolloWuxia;
import com.tencent.up.nb.core.NBBaseFragment;
import com.tencent.up.nb.core.NBCoreInit;
import com.tencent.up.nb.core.resdownload.ResManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class GRobotJobsTest extends GRobotTestBase {
    /**
     * Game g1, open ID o1 and page p2; settings for this user are keyed "g1_p2", as in
     * url_module_g1_p2.
     */
    static final String XY_USER = "{\"gameId\":\"g1\",\"openid\":\"o1\",\"pageId\":\"p2\"}";

    @Test
    public void startHandsTheGameActivityItsLifecycleAndPermissionResults() throws Exception {
        // setup followed by InitGCloud makes this activity the SDK's host, which assertSame pins.
        ActivityController<ApolloWuxia> controller = Robolectric.buildActivity(ApolloWuxia.class).setup();
        ApolloWuxia.InitGCloud();
        assertSame(controller.get(), AppContexts.host());

        List<String> seen = new ArrayList<>();
        LifeCycle.Listener listener = new LifeCycle.Listener() {
            public void onResume(boolean host) {
                seen.add("resume " + host);
            }

            public void onPause(boolean host) {
                seen.add("pause " + host);
            }
        };
        LifeCycle.put(listener);
        int[] request = new int[1];
        // This package's permission hook should get what the game activity receives, request 7
        // below.
        ArrayList<HippyAPIProvider> packages = new ArrayList<>(Collections.singletonList(new XYExtendPackages() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                request[0] = requestCode;
            }
        }));
        NBCoreInit.initSDK(controller.get(), "", "m", false, 1, "", packages, "", new LogImpl());
        // A host pause and resume must reach the listener with host true.
        controller.pause().resume();
        controller.get().onRequestPermissionsResult(7, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{0});
        // Removed before teardown, so destroy events do not land in a stale list.
        LifeCycle.remove(listener);
        controller.pause().stop().destroy();

        assertTrue(seen.toString(), seen.contains("pause true") && seen.contains("resume true"));
        assertEquals(7, request[0]);
    }

    @Test
    public void xyShowDownloadsTheNewestPackWithProgressOpensTheOverlayAndClosesOnce() throws Exception {
        byte[] pack = bundle(3);
        routes.put("/bundle.zip", pack);
        // Pack info reports version 3, forced, with the bundle's real MD5, so the download passes
        // its check.
        routes.put("/v2/pack/info", ("{\"downloadUrl\":\"" + base + "/bundle.zip\",\"fileMD5\":\""
                + Encrypt.md5(new ByteArrayInputStream(pack)) + "\",\"versionNo\":3,\"isForced\":true}").getBytes());

        GRobot.showNativeView(XY_USER);
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        await("page over the game", () -> decor.findViewWithTag("TAG_XY_FG") != null);
        // A successful open is expected to POST a log report naming game g1 and open ID o1.
        await("success reported", () -> requests.stream().anyMatch(r -> r.startsWith("POST /native/sdk/log/report")
                && r.contains("\"game_id\":\"g1\"") && r.contains("\"open_id\":\"o1\"")));

        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("GET /v2/pack/info?key=g1&openId=o1")));
        assertEquals(1, requests.stream().filter(r -> r.startsWith("GET /bundle.zip")).count());
        NBLoadingDialog dialog = (NBLoadingDialog) ShadowDialog.getLatestDialog();
        // The loading dialog reached 100 percent and is already dismissed; it was shown without a
        // title bar.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progress_bar)).getProgress());
        assertFalse(dialog.isShowing());
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(GRobot.isShowing());
        assertEquals(1, count("onGRobotShow"));

        GRobot.closeNativeView();
        await("page closed", () -> decor.findViewWithTag("TAG_XY_FG") == null);
        assertFalse(GRobot.isShowing());
        assertEquals(1, count("reportClose"));
        assertEquals(1, count("onGRobotClose"));
    }

    @Test
    public void xyShowOpensThePackWhenAnotherDownloadOnTheManagerFinishesFirst() throws Exception {
        byte[] pack = bundle(3);
        String md5 = Encrypt.md5(new ByteArrayInputStream(pack));
        routes.put("/bundle.zip", pack);
        routes.put("/b.zip", pack);
        routes.put("/v2/pack/info", ("{\"downloadUrl\":\"" + base + "/bundle.zip\",\"fileMD5\":\"" + md5 + "\",\"versionNo\":3,\"isForced\":true}").getBytes());
        // The latch holds the /bundle.zip response until released, so another download on the same
        // ResManager can finish first.
        CountDownLatch download = new CountDownLatch(1);
        held.put("/bundle.zip", download);

        GRobot.showNativeView(XY_USER);
        await("pack download asked", () -> requests.stream().anyMatch(r -> r.startsWith("GET /bundle.zip")));
        ResManager.getInstance().addListener(downloads);
        // Same body and MD5 under another URL and module name.
        ResManager.getInstance().downloadJsBundle(base + "/b.zip", md5, "b", false);
        await("other download finished", () -> finished.contains(base + "/b.zip"));
        // Releasing the held download must still open the page, so the show waits for its own
        // download rather than any completion.
        download.countDown();
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        await("page over the game", () -> decor.findViewWithTag("TAG_XY_FG") != null);
        GRobot.closeNativeView();
        await("page closed", () -> decor.findViewWithTag("TAG_XY_FG") == null);
    }

    @Test
    public void gcloudShowFallsBackToLoaderV1OpensThePageActivityAndBackClosesOnce() throws Exception {
        byte[] pack = bundle(1);
        routes.put("/bundle.zip", pack);
        routes.put("/v1/pack/info", ("{\"downloadUrl\":\"" + base + "/bundle.zip\",\"fileMD5\":\""
                + Encrypt.md5(new ByteArrayInputStream(pack)) + "\",\"versionNo\":\"1\"}").getBytes());

        // Only a v1 pack-info route exists, so the v2 query finds nothing and the loader falls
        // back to v1, whose versionNo is a string. itopOpenId is sent as openId.
        GRobot.showNativeView(1, "{\"gameId\":\"g1\",\"itopOpenId\":\"i1\",\"newActivity\":1,\"isLandscape\":1}");
        await("page activity started", () -> shadowOf(host).peekNextStartedActivity() != null);
        assertTrue(requests.toString(), requests.get(requests.size() - 1).startsWith("GET /bundle.zip"));
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("GET /v2/pack/info?key=g1&openId=i1")));
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("GET /v1/pack/info?gameId=g1&openId=i1")));

        // newActivity 1 opens the page in CoreActivity, built from the Intent the host started.
        ActivityController<CoreActivity> page = Robolectric.buildActivity(CoreActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        assertTrue(page.get().getSupportFragmentManager().findFragmentByTag("TAG_XY_FG") instanceof NBBaseFragment);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.get().getRequestedOrientation());
        assertTrue(GRobot.isShowing());

        // Back finishes the page, and tearing it down must report the close once.
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertFalse(GRobot.isShowing());
        assertEquals(1, count("reportClose"));
        assertEquals(1, count("onGRobotClose"));
    }

    @Test
    public void webLayerOpenModeShowsTheFallbackPageWhoseBridgeHidesTheCloseIconAndTheGameClosesIt() throws Exception {
        // Open mode "2" with a page URL is expected to show the web fallback instead of a pack.
        openModeConfig("2", base + "/h5");
        // bgColor #112233 comes out as the opaque 0xFF112233 on the web view's background.
        Logger.saveConfigValue("fallback_extra_params", "{\"bgColor\":\"#112233\"}");

        GRobot.showNativeView(XY_USER);
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        await("web layer over the game", () -> decor.findViewWithTag("TAG_FALLBACK_WEBVIEW") != null);
        NBWebViewBase web = find(decor, NBWebViewBase.class);
        WebView page = find(web, WebView.class);
        assertEquals(base + "/h5", shadowOf(page).getLastLoadedUrl());
        assertEquals(0xFF112233, ((ColorDrawable) web.getBackground()).getColor());

        GalateaJsInterface galatea = (GalateaJsInterface) shadowOf(page).getJavascriptInterface("galatea");
        // The bridge's showCloseIcon with "0" hides the close icon as INVISIBLE, not GONE.
        galatea.call("showCloseIcon", "0", null);
        assertEquals(View.INVISIBLE, decor.findViewById(R.id.iv_close).getVisibility());
        GRobot.closeNativeView();
        await("web layer closed", () -> decor.findViewWithTag("TAG_FALLBACK_WEBVIEW") == null);
        assertEquals(1, count("reportClose"));
    }

    @Test
    public void webLayerInAPageActivityOpensTheFallbackInTheH5ScreenThatItsBridgeCloses() throws Exception {
        openModeConfig("2", base + "/h5");

        GRobot.showNativeView("{\"gameId\":\"g1\",\"openid\":\"o1\",\"newActivity\":1}");
        await("page activity started", () -> shadowOf(host).peekNextStartedActivity() != null);
        ActivityController<CoreActivity> core = Robolectric.buildActivity(CoreActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Inside a page activity, the fallback runs in IsolateWebViewActivity, started for result
        // with code 10001.
        ShadowActivity.IntentForResult forResult = shadowOf(core.get()).getNextStartedActivityForResult();
        assertEquals(10001, forResult.requestCode);

        ActivityController<IsolateWebViewActivity> h5 = Robolectric.buildActivity(IsolateWebViewActivity.class, forResult.intent).setup();
        ViewGroup content = h5.get().findViewById(android.R.id.content);
        assertEquals(base + "/h5", shadowOf(find(content, WebView.class)).getLastLoadedUrl());
        GalateaJsInterface galatea = (GalateaJsInterface) shadowOf(find(content, WebView.class)).getJavascriptInterface("galatea");
        // The bridge's close finishes the web screen. Its canceled result then finishes
        // CoreActivity, and the close is reported once across both teardowns.
        galatea.call("close", null, null);
        assertTrue(h5.get().isFinishing());

        shadowOf(core.get()).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        assertTrue(core.get().isFinishing());
        h5.pause().stop().destroy();
        core.pause().stop().destroy();
        assertEquals(1, count("reportClose"));
    }

    @Test
    public void aCloseForAnotherModuleLeavesThePageActivityThatItsOwnCloseEnds() throws Exception {
        openModeConfig("2", base + "/h5");
        GRobot.showNativeView("{\"gameId\":\"g1\",\"openid\":\"o1\",\"newActivity\":1}");
        await("page activity started", () -> shadowOf(host).peekNextStartedActivity() != null);
        ActivityController<CoreActivity> core = Robolectric.buildActivity(CoreActivity.class, shadowOf(host).getNextStartedActivity()).setup();

        // A close broadcast for game g2 must not finish a page opened for g1.
        host.sendBroadcast(CoreActivityImpl.getCloseIntent(host, "g2"));
        await("other close handled", () -> true);
        assertFalse(core.get().isFinishing());
        GRobot.closeNativeView();
        await("page finishes", () -> core.get().isFinishing());
        core.pause().stop().destroy();
        assertEquals(1, count("reportClose"));
    }

    @Test
    public void hotfixPatchFolderAnswersSoPathsAndTheImplementationLoads() throws Exception {
        // A patch folder named by the full version, with lib/libgrobot_dynamic.so inside.
        File lib = new File(host.getFilesDir(), "grobot/patch/" + BuildConfig.FULL_VERSION_NAME + "/lib/libgrobot_dynamic.so");
        lib.getParentFile().mkdirs();
        lib.createNewFile();

        // A library present in the patch is answered from there; others, such as gvoice, come from
        // the app's native library directory.
        assertEquals(lib.getAbsolutePath(), GRobot.getSoPath("grobot_dynamic"));
        assertEquals(host.getApplicationInfo().nativeLibraryDir + "/libgvoice.so", GRobot.getSoPath("gvoice"));
        // The active patch path saved is the version folder, two levels above the library file.
        assertEquals(lib.getParentFile().getParent(), host.getSharedPreferences("settings_grobot", 0).getString("cur_active_patch_path", ""));
        // loadClass takes a slash-separated name and is expected to return the app's own
        // GRobotImpl.
        assertSame(GRobotImpl.class, GRobot.loadClass("com/tencent/grobot/GRobotImpl"));
    }

    @Test
    public void preloadStoresTheDefaultPackAndFontThatAGCloudShowOpensOffline() throws Exception {
        byte[] pack = bundle(2);
        String md5 = Encrypt.md5(new ByteArrayInputStream(pack));
        routes.put("/pre.zip", pack);
        // The font body is read from a system font file, so that file must exist on the machine
        // running the test.
        routes.put("/f1.ttf", java.nio.file.Files.readAllBytes(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath()));
        // Remote config names a default pack and font for game g1, page p2.
        remote.put("XYPackageConfig", "[{\"gameId\":\"g1\",\"pageId\":\"p2\",\"package\":\"" + base + "/pre.zip\",\"md5\":\""
                + md5 + "\",\"fontName\":\"f1\",\"fontUrl\":\"" + base + "/f1.ttf\"}]");
        routes.put("/native/pack/config", "{\"errCode\":0,\"data\":{\"user_log_config\":{\"start_time\":\"1\",\"end_time\":\"2\"}}}".getBytes());
        GRobot.setSdkInitExParams(new GRobot.SdkInitExParams("g1", "o1", false));
        ShadowSystemClock.advanceBy(Duration.ofHours(2));

        GRobot.preload();
        SharedPreferences settings = host.getSharedPreferences("settings_grobot", 0);
        await("default pack stored", () -> md5.equals(settings.getString("default_md5_module_g1_p2", "")));
        assertEquals(base + "/pre.zip", settings.getString("default_url_module_g1_p2", ""));
        await("font stored", () -> new File(host.getFilesDir(), "grobot/fonts/f1.ttf").isFile());
        await("log config handed to the log", () -> logs.contains("prefetch {\"user_log_config\":{\"start_time\":\"1\",\"end_time\":\"2\"}}"));
        // A second preload 59 minutes later must not fetch the pack config again: after the short
        // sleep, exactly one config request is counted.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        GRobot.preload();
        Thread.sleep(200);
        assertEquals(1, requests.stream().filter(r -> r.startsWith("GET /native/pack/config?appKey=APP_KEY_PLACEHOLDER&gameId=g1&openId=o1")).count());

        // With no pack-info routes, the show must open from the stored default pack.
        GRobot.showNativeView(1, "{\"gameId\":\"g1\",\"pageId\":\"p2\",\"itopOpenId\":\"i1\"}");
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        await("preloaded page over the game", () -> decor.findViewWithTag("TAG_XY_FG") != null);
        GRobot.closeGCloudView();
        await("page closed", () -> decor.findViewWithTag("TAG_XY_FG") == null);
    }

    @Test
    public void preloadKeepsNoDefaultPackWhoseBodyIsNotItsMd5() throws Exception {
        byte[] pack = bundle(2);
        // Serves only the first half of the pack while the config gives the full pack's MD5.
        routes.put("/pre.zip", Arrays.copyOf(pack, pack.length / 2));
        remote.put("XYPackageConfig", "[{\"gameId\":\"g1\",\"package\":\"" + base + "/pre.zip\",\"md5\":\""
                + Encrypt.md5(new ByteArrayInputStream(pack)) + "\"}]");

        GRobot.preload();
        // NBPreloader's private running flag, read reflectively, shows when the preload has ended.
        AtomicBoolean running = (AtomicBoolean) getStatic(NBPreloader.class, "sIsRunning");
        await("preload done", () -> !running.get());
        // No page ID here, so the key is default_md5_module_g1, and it stays empty.
        assertEquals("", host.getSharedPreferences("settings_grobot", 0).getString("default_md5_module_g1", ""));
    }

    @Test
    public void initDownloadsAForcedNewPackWithoutOpeningThePage() throws Exception {
        byte[] pack = bundle(5);
        routes.put("/bundle.zip", pack);
        routes.put("/v2/pack/info", ("{\"downloadUrl\":\"" + base + "/bundle.zip\",\"fileMD5\":\""
                + Encrypt.md5(new ByteArrayInputStream(pack)) + "\",\"versionNo\":5,\"isForced\":true}").getBytes());

        // init downloads a forced new pack, version 5, and stores its URL and MD5 under g1_p2. It
        // opens nothing and fires no show callback.
        GRobot.init(XY_USER);
        SharedPreferences settings = host.getSharedPreferences("settings_grobot", 0);
        await("pack stored", () -> (base + "/bundle.zip").equals(settings.getString("url_module_g1_p2", "")));
        assertTrue(ResManager.getInstance().checkResExists(base + "/bundle.zip", settings.getString("md5_module_g1_p2", ""), "g1_p2"));
        assertFalse(GRobot.isShowing());
        assertEquals(0, count("onGRobotShow"));
    }

    @Test
    public void speechLogsAndGlobalCallbacksReachTheirPlaces() throws Exception {
        GRobot.showNativeView(1, "{\"gameId\":\"g1\",\"itopOpenId\":\"i1\"}");
        // Recording audio needs this permission before startRecord.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<String> heard = new ArrayList<>();
        VoiceService voice = (VoiceService) GRobotManager.getInstance().getServices("VoiceService");
        voice.startRecord(new VoiceCallback() {
            public void onResult(int code, String msg, Object... args) {
            }

            public void onSpeechToText(int code, String text) {
                heard.add(code + " " + text);
            }
        });

        // Text arriving with code 0 reaches the voice callback as "0 hello".
        GRobot.OnSpeechToText("hello", 0);
        GRobot.printLog(android.util.Log.WARN, "T", "m");
        GRobot.prefetchLogConfig("{}");
        GRobot.onGlobalCallback(5, null);

        assertEquals(Collections.singletonList("0 hello"), heard);
        // The first log entry is the init. The warning is recorded as "3 T m" and the prefetch as
        // "prefetch {}", and the global callback reaches the game record.
        assertTrue(logs.toString(), logs.get(0).startsWith("init ") && logs.contains("3 T m") && logs.contains("prefetch {}"));
        assertTrue(game.contains("globalCallback 5 "));
        GRobot.closeGCloudView();
    }

    /**
     * Depth-first: returns the view itself if it matches, otherwise the first match among its
     * children in order, or null.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
