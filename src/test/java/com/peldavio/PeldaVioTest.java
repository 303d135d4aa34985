/*
 * Drives the game's share and send plugins end to end under Robolectric. The game activity is
 * started, the plugins are built by reflection, and the target app is faked in the package
 * manager. Results are read from a shadow of GLTools instead of native callbacks. Each request is
 * inspected through the intent it started, and each answer is played back by launching the entry
 * activity the request names, so the whole round trip runs on the test thread. freshProcess resets
 * static state that would otherwise leak from one test into the next.
 */
package com.peldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.aweme.base.StickersObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.peldavio.core.GLConfigManager;
import com.peldavio.core.GLPlatform;
import com.peldavio.core.interfaces.send.SendInterface;
import com.peldavio.core.interfaces.share.ShareInterface;
import com.peldavio.douyin.common.DouyinObjectHelper;
import com.peldavio.douyin.douyinapi.DouYinEntryActivity;
import com.peldavio.douyin.douyinapi.StayInDouyinReceiver;
import com.peldavio.network.HttpUtils;
import com.peldavio.tools.GLTools;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmgp.wuxia.ApolloWuxia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PeldaVioTest.ShadowGLTools.class)
public class PeldaVioTest {
    /**
     * Package the requests must be addressed to; installTarget installs a fake package under this
     * name.
     */
    private static final String TARGET = "com.ss.android.ugc.aweme";
    private static final String SHARE = "com.bytedance.sdk.open.action.SHARE";
    private static final String CONTACTS = "com.bytedance.sdk.open.action.SHARE_TO_CONTACTS";
    /**
     * An image-album share request carries this category and a video share does not, so the
     * target's filters must declare it for album shares.
     */
    private static final String PUBLISH = "com.bytedance.sdk.open.category.PUBLISH";
    /**
     * App id carried in the switcher URL and the key the module switches are stored under; other
     * keys keep their defaults.
     */
    private static final String APP_ID = "douyin_client_key";

    /** Reads what reaches the native result callbacks. */
    @Implements(GLTools.class)
    public static class ShadowGLTools {
        /**
         * Static so that the shadow, which Robolectric creates, and the test share it;
         * freshProcess empties it before each test.
         */
        static final List<String> results = new ArrayList<>();

        @Implementation
        protected static void OnSharePluginResult(int code, String message) {
            results.add("share " + code + " " + message);
        }

        @Implementation
        protected static void OnSendPluginResult(int code, String message) {
            results.add("send " + code + " " + message);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        // GLPlatform initializes only once while this flag is set; resetting it lets each test's
        // startGame run initialization again.
        Field initialized = GLPlatform.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // Switches fetched or put by an earlier test would otherwise decide which modules are
        // enabled here.
        Field switches = GLConfigManager.class.getDeclaredField("mSwitcherMap");
        switches.setAccessible(true);
        ((Map<?, ?>) switches.get(null)).clear();
        Field roots = FileProvider.class.getDeclaredField("sCache"); // per-test files dirs differ
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Requests left pending in these queues would otherwise receive this test's answers or
        // stay-in broadcasts.
        DouYinEntryActivity.mDouyinMessagesQueue.clear();
        StayInDouyinReceiver.mDouyinReceiverMessagesQueue.clear();
        ShadowGLTools.results.clear();
    }

    /**
     * Mutates the metadata of the app's own package info in place, so the game reads these keys as
     * manifest metadata when it starts.
     */
    private Bundle meta() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private void startGame() {
        // setup runs create, start and resume, so the activity is current before the SDK is
        // initialized.
        Robolectric.buildActivity(ApolloWuxia.class).setup();
        ApolloWuxia.InitPeldaVio();
    }

    /** The native core creates the plugins by class name. */
    @SuppressWarnings("unchecked")
    private static <T> T plugin(String name) throws Exception {
        // The class needs a no-argument constructor; any reflection failure propagates and fails
        // the test.
        return (T) Class.forName(name).getDeclaredConstructor().newInstance();
    }

    /**
     * Installs the target package with one activity, TARGET.OpenEntry, whose filters decide which
     * request kinds the target accepts. A test that never calls this sees the target as not
     * installed.
     */
    private void installTarget(IntentFilter... filters) {
        PackageInfo info = new PackageInfo();
        info.packageName = TARGET;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = TARGET;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName entry = new ComponentName(TARGET, TARGET + ".OpenEntry");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(entry);
        for (IntentFilter filter : filters) {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(entry, filter);
        }
    }

    private static IntentFilter filter(String action, String... categories) {
        IntentFilter filter = new IntentFilter(action);
        for (String category : categories) {
            filter.addCategory(category);
        }
        return filter;
    }

    /**
     * Writes a one-byte file into the files directory and returns its absolute path. Calling it
     * again with the same name overwrites the file.
     */
    private String file(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        return file.getPath();
    }

    /** The request the target app received, checked for the target package. */
    private Intent sentToTarget() {
        // getNextStartedActivity consumes the intent, so each request can be read only once; if
        // none was started, getPackage throws and the test fails.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(TARGET, sent.getPackage());
        return sent;
    }

    /** The target app answers by starting the entry the request names, as declared in the manifest. */
    private DouYinEntryActivity answer(Intent sent, int code) {
        // The reply repeats the request's action next to the chosen error code and a fixed
        // message, and it is addressed to the caller entry class that the request carries.
        Intent back = new Intent().setClassName(app, sent.getStringExtra("opensdk.caller_entry"))
                .putExtra("opensdk.action", sent.getAction()).putExtra("opensdk.error_code", code)
                .putExtra("opensdk.error_msg", "target error");
        // targetActivity is set only for an activity alias, so this proves the entry the request
        // names is declared as an alias of DouYinEntryActivity.
        assertEquals(DouYinEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(back, 0).activityInfo.targetActivity);
        // Only onCreate runs, so the results asserted afterwards must already have been delivered
        // there.
        return Robolectric.buildActivity(DouYinEntryActivity.class, back).create().get();
    }

    @Test
    public void initFetchesModuleSwitchesFromServerWithTimeWindows() throws Exception {
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back for the metadata URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            // Four modules: one inside its time window, one whose window has ended, one whose
            // window has not started, and one disabled outright.
            byte[] body = ("[{\"module\":\"GLShare\",\"enabled\":true,\"start\":\"2000-01-01 00:00:00\",\"end\":\"2999-01-01 00:00:00\"},"
                    + "{\"module\":\"GLSend\",\"enabled\":true,\"start\":\"2000-01-01 00:00:00\",\"end\":\"2001-01-01 00:00:00\"},"
                    + "{\"module\":\"GLLive\",\"enabled\":true,\"start\":\"2998-01-01 00:00:00\",\"end\":\"2999-01-01 00:00:00\"},"
                    + "{\"module\":\"GLPush\",\"enabled\":false}]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            meta().putString("PeldaVio.Server", "http://127.0.0.1:" + server.getAddress().getPort());
            meta().putBoolean("PeldaVio.Debug", true);
            startGame();
            // The fetch runs off the test thread, so this polls until GLPush reads disabled,
            // giving up after 100 × 50 ms, about five seconds.
            for (int i = 0; i < 100 && GLConfigManager.getModuleSwitcher(APP_ID, "GLPush"); i++) {
                Thread.sleep(50);
            }
        } finally {
            server.stop(0);
        }
        // Only the first request is checked: its path names the package and platform, its id is
        // the app key, and a ts parameter follows.
        assertTrue(asked.get(0).startsWith("/api/switch/com.tencent.tmgp.wuxia/android?id=" + APP_ID + "&ts="));
        assertFalse(GLConfigManager.getModuleSwitcher(APP_ID, "GLPush"));
        assertTrue(GLConfigManager.getModuleSwitcher(APP_ID, "GLShare"));
        assertFalse(GLConfigManager.getModuleSwitcher(APP_ID, "GLSend"));
        assertFalse(GLConfigManager.getModuleSwitcher(APP_ID, "GLLive"));
        // A module the server did not list, and any module of another app key, both default to
        // enabled.
        assertTrue(GLConfigManager.getModuleSwitcher(APP_ID, "GLOther"));
        assertTrue(GLConfigManager.getModuleSwitcher("other_app", "GLPush"));
        // With the debug flag set, the SDK logs the switcher URL it built at DEBUG level under the
        // tag GLSDK.
        assertTrue(ShadowLog.getLogsForTag("GLSDK").stream().anyMatch(
                log -> log.type == Log.DEBUG && log.msg.contains("generate switcher url")));
    }

    @Test
    public void shareImagesAsAlbumThroughFileProviderAndEntry() throws Exception {
        // Declares both a plain share filter and one with the publish category, so the album
        // request can be delivered.
        installTarget(filter(SHARE), filter(SHARE, PUBLISH));
        startGame();
        String image = file("shot.png");
        // extInfo covers every optional block the share path reads: album mode, state id, landing
        // page, hashtags, hashtag and image stickers, micro app, and product extras.
        String extInfo = "{\"imageAlbumMode\":true,\"shareId\":\"s-1\",\"landedPageType\":2,"
                + "\"hashtags\":[{\"hashtag\":\"wuxia\",\"index\":0}],"
                + "\"hashtagStickers\":[{\"text\":\"duel\",\"locationX\":0.5,\"locationY\":0.25}],"
                + "\"imageStickers\":[{\"localIdentifier\":\"" + image + "\",\"offsetX\":0.1,\"offsetY\":0.2,"
                + "\"normalizedSizeX\":0.3,\"normalizedSizeY\":0.4,\"scale\":1.5,\"startTime\":1,\"endTime\":9,\"rotate\":45}],"
                + "\"microAppInfo\":{\"microAppId\":\"tt01\",\"microAppTitle\":\"Wuxia\",\"microAppDesc\":\"d\",\"microAppUrl\":\"u\"},"
                + "\"productExtraInfo\":{\"micro_app_task_id\":77,\"agent_client_key\":\"agent\"}}";
        ShareInterface share = plugin("com.peldavio.douyin.share.DouyinShare");

        // Share type 3 gets two image paths, the second of which does not exist; only the existing
        // one reaches the request.
        share.share(3, "#wuxia now", "", "", "", image + "," + image + ".missing", "", extInfo);

        Intent sent = sentToTarget();
        assertEquals(SHARE, sent.getAction());
        assertTrue(sent.hasCategory(PUBLISH));
        Bundle request = sent.getBundleExtra("opensdk.request");
        Bundle album = request.getBundle("mMediaContent").getBundle("mMediaObject");
        assertEquals("ImageAlbumObject", album.getString("class"));
        assertTrue(album.getBoolean("isImageAlbum"));
        // The file path is rewritten to a content URI of the game's FileProvider, rooted at the
        // files directory.
        String uri = "content://com.tencent.tmgp.wuxia.douyin.fileprovider/files/shot.png";
        assertEquals(Arrays.asList(uri), album.getStringArrayList("mImagePaths"));
        assertEquals("s-1", request.getString("mState"));
        // The hashtag appears both in the request's hashtag list and as a marker on the title.
        assertEquals(Arrays.asList("wuxia"), request.getStringArrayList("mHashTagList"));
        Bundle title = request.getBundle("shareParam").getBundle("titleObject");
        assertEquals("#wuxia now", title.getString("title"));
        assertEquals("wuxia", title.<Bundle>getParcelableArrayList("markers").get(0).getString("name"));
        // Hashtag stickers come first and image stickers after, so index 1 holds the image
        // sticker, whose path becomes the same content URI.
        List<Bundle> stickers = request.getBundle("shareParam").getBundle("stickersObject").getParcelableArrayList("stickers");
        assertEquals("duel", stickers.get(0).getString("name"));
        assertEquals(0.25f, stickers.get(0).getFloat("offsetY"), 0f);
        assertEquals(uri, stickers.get(1).getString("path"));
        assertEquals(9, stickers.get(1).getInt("endTime"));
        assertEquals("tt01", request.getBundle("mMicroAppInfo").getString("appId"));
        // micro_app_task_id arrives in the request extras as a long.
        assertEquals(77L, request.getBundle("extras").getLong("micro_app_task_id"));

        // Code 0 is reported as share success, and the entry finishes itself once the result has
        // been forwarded.
        DouYinEntryActivity entry = answer(sent, 0);
        assertEquals(Arrays.asList("share 0 share success"), ShadowGLTools.results);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void shareVideoCancelledThenStayInBroadcast() throws Exception {
        installTarget(filter(SHARE));
        startGame();
        ShareInterface share = plugin("com.peldavio.douyin.share.DouyinShare");

        // Share type 4 with a video path produces a request without the PUBLISH category.
        share.share(4, "clip", "", "", "", "", file("clip.mp4"), "{\"landedPageType\":2}");
        Intent sent = sentToTarget();
        assertFalse(sent.hasCategory(PUBLISH));
        assertEquals("VideoObject", sent.getBundleExtra("opensdk.request").getBundle("mMediaContent")
                .getBundle("mMediaObject").getString("class"));
        // An answer of -2 is reported as code 2, share cancel.
        answer(sent, -2);
        // This second share gets no entry answer; the stay-in broadcast alone completes it,
        // reported as success with the stay-in suffix.
        share.share(4, "clip", "", "", "", "", file("clip.mp4"), "{}");
        app.sendBroadcast(new Intent("com.aweme.opensdk.action.stay.in.dy").setPackage(app.getPackageName()));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("share 2 share cancel", "share 0 share success and stay in douyin"),
                ShadowGLTools.results);
    }

    @Test
    public void shareAnswersNotInstalledMissingFilesAndSwitchOff() throws Exception {
        startGame();
        ShareInterface share = plugin("com.peldavio.douyin.share.DouyinShare");
        String missing = new File(app.getFilesDir(), "gone.png").getPath();

        // With no target installed, the request is answered with 11 and no intent is started.
        share.share(3, "t", "", "", "", file("a.png"), "", "{}");
        installTarget(filter(SHARE));
        // A missing image and a missing video both fail with code 9, but with different messages.
        share.share(3, "t", "", "", "", missing, "", "{}");
        share.share(4, "t", "", "", "", "", missing, "{}");
        // Disabling GLShare through putModuleSwitcher makes even a valid request fail with code
        // 10.
        GLConfigManager.putModuleSwitcher(APP_ID, "[{\"module\":\"GLShare\",\"enabled\":false}]");
        share.share(3, "t", "", "", "", file("a.png"), "", "{}");

        assertEquals(Arrays.asList("share 11 Douyin app is not installed", "share 9 invalid parameters",
                "share 9 missing required paramters",
                "share 10 Douyin Send module is disabled, please contact the developer and config"),
                ShadowGLTools.results);
        // None of the four calls started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sendLinkToContactAndAnswer() throws Exception {
        installTarget(filter(CONTACTS));
        startGame();
        SendInterface send = plugin("com.peldavio.douyin.send.DouyinSend");

        // Type 2 sends a link: the URL becomes the html field and linkDescription fills the
        // discription field.
        send.send(2, "Join", "", "https://example.org/room/7", "", "", "",
                "{\"linkDescription\":\"duel tonight\",\"linkCoverURLString\":\"https://example.org/c.png\"}");

        Intent sent = sentToTarget();
        assertEquals(CONTACTS, sent.getAction());
        Bundle html = sent.getBundleExtra("opensdk.request").getBundle("htmlObject");
        assertEquals("https://example.org/room/7", html.getString("html"));
        assertEquals("duel tonight", html.getString("discription"));
        // For send, an answer of 20000 is reported as 0, send success.
        answer(sent, 20000);
        assertEquals(Arrays.asList("send 0 send success"), ShadowGLTools.results);
    }

    @Test
    public void sendImagesStayInAndMiniAppNeedsApi() throws Exception {
        installTarget(filter(CONTACTS));
        startGame();
        SendInterface send = plugin("com.peldavio.douyin.send.DouyinSend");

        // As with share, a missing second image is dropped rather than failing the request.
        send.send(3, "", "", "", "", file("p.png") + "," + file("p.png") + ".missing", "", "{}");
        assertEquals(Arrays.asList("content://com.tencent.tmgp.wuxia.douyin.fileprovider/files/p.png"),
                sentToTarget().getBundleExtra("opensdk.request").getBundle("mMediaContent")
                        .getBundle("mMediaObject").getStringArrayList("mImagePaths"));
        // Send's stay-in uses the .im variant of the broadcast.
        app.sendBroadcast(new Intent("com.aweme.opensdk.action.stay.in.dy.im").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Type 5 is refused with code 7 while the target lacks the API_5 category; after
        // installing the target again with that category, the same request goes through.
        send.send(5, "Arena", "", "", "", "", "", "{\"appId\":\"tt01\",\"path\":\"pages/arena\"}");
        installTarget(filter(CONTACTS, "com.bytedance.sdk.open.category.API_5"));
        send.send(5, "Arena", "", "", "", "", "", "{\"appId\":\"tt01\",\"path\":\"pages/arena\"}");

        assertEquals(Arrays.asList("send 0 send success and stay in douyin", "send 7 not support"),
                ShadowGLTools.results);
        // The first sentToTarget already consumed the image request, so this reads the mini-app
        // request.
        Bundle miniApp = sentToTarget().getBundleExtra("opensdk.request").getBundle("mMediaContent").getBundle("mMediaObject");
        assertEquals("pages/arena", miniApp.getString("path"));
    }

    @Test
    public void stayInBroadcastReachesOnlyAPendingRequestOfItsKind() throws Exception {
        installTarget(filter(SHARE), filter(CONTACTS));
        startGame();
        ShareInterface share = plugin("com.peldavio.douyin.share.DouyinShare");
        SendInterface send = plugin("com.peldavio.douyin.send.DouyinSend");
        String link = "{\"linkDescription\":\"d\",\"linkCoverURLString\":\"c\"}";

        // Both first requests are answered directly, so they are no longer pending when the
        // stay-in broadcasts arrive, and those broadcasts add no results.
        send.send(2, "Join", "", "https://example.org/room/7", "", "", "", link);
        answer(sentToTarget(), 20000);
        share.share(4, "clip", "", "", "", "", file("clip.mp4"), "{}");
        answer(sentToTarget(), 0);
        stayIn("com.aweme.opensdk.action.stay.in.dy.im");
        stayIn("com.aweme.opensdk.action.stay.in.dy");
        // This send stays pending, but the share-kind broadcast completes only the pending share,
        // so the send adds no result.
        send.send(2, "Join", "", "https://example.org/room/7", "", "", "", link);
        share.share(4, "clip", "", "", "", "", file("clip.mp4"), "{}");
        stayIn("com.aweme.opensdk.action.stay.in.dy");

        assertEquals(Arrays.asList("send 0 send success", "share 0 share success",
                "share 0 share success and stay in douyin"), ShadowGLTools.results);
    }

    /**
     * Sends to the app's own package and idles the main looper, so the receiver has run by the
     * time this returns.
     */
    private void stayIn(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pluginsReachTheGameAgainAfterItsActivityWasReleased() throws Exception {
        installTarget(filter(CONTACTS));
        startGame();
        // The second startGame must make the new activity available to the plugins again;
        // otherwise the send below could not start its request.
        GLPlatform.releaseActivity();
        startGame();
        SendInterface send = plugin("com.peldavio.douyin.send.DouyinSend");

        send.send(3, "", "", "", "", file("p.png"), "", "{}");

        // No result yet means the request went out and is waiting for an answer, rather than being
        // refused.
        assertEquals(Arrays.asList(), ShadowGLTools.results);
        assertEquals(CONTACTS, sentToTarget().getAction());
    }

    @Test
    public void downloadFailsWhenTheFileCannotTakeItsName() throws Exception {
        // A file URI serves as the download source, so no network is involved.
        Uri source = Uri.fromFile(new File(file("pack.zip")));
        File taken = new File(app.getFilesDir(), "taken");
        assertTrue(taken.mkdir());

        assertTrue(HttpUtils.downloadFile(source, new File(app.getFilesDir(), "copy.zip")));
        // The destination is an existing directory, so the copy cannot take that name and
        // downloadFile returns false.
        assertFalse(HttpUtils.downloadFile(source, taken));
    }

    @Test
    public void extInfoRulesForMalformedEntries() {
        // A hashtag without an index invalidates the whole title object, while having no hashtags
        // just gives an empty marker list.
        assertNull(DouyinObjectHelper.createTitleObject("t", "{\"hashtags\":[{\"hashtag\":\"a\"}]}"));
        assertEquals(0, DouyinObjectHelper.createTitleObject("t", "{}").markers.size());
        // A hashtag entry without its text makes createHashtags return null.
        assertNull(DouyinObjectHelper.createHashtags("{\"hashtags\":[{\"index\":1}]}"));
        StickersObject stickers = new StickersObject();
        // A hashtag sticker without a location is skipped, not fatal: one of the two survives.
        DouyinObjectHelper.addHashtagStickers(stickers, "{\"hashtagStickers\":[{\"text\":\"a\",\"locationX\":1,\"locationY\":2},{\"text\":\"b\"}]}");
        assertEquals(1, stickers.stickers.size());
        Share.Request request = new Share.Request();
        // A zero micro_app_task_id leaves the request's extras unset.
        DouyinObjectHelper.addMicroAppExtraInfo(request, "{\"productExtraInfo\":{\"micro_app_task_id\":0,\"agent_client_key\":\"k\"}}");
        assertNull(request.extras);
        // A micro app needs an appId and a contact link needs its description; without them, both
        // helpers return null.
        assertNull(DouyinObjectHelper.createMicroAppObject("t", "{\"path\":\"p\"}"));
        assertNull(DouyinObjectHelper.createContactHtmlObject("h", "t", "{\"linkCoverURLString\":\"c\"}"));
    }
}
