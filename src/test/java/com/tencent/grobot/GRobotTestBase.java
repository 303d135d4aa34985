/*
 * Sets up each Robolectric test with a loopback HTTP server, which the SDK reaches through the
 * grobot.server property. Shadows record the game's native callbacks and log calls in place of
 * native code, and each test gets a fresh host activity handed to GRobot. Before each test the
 * recording lists are cleared, and the static init state of GRobot and FFI is reset by reflection
 * so initialization runs again. After each test the server stops, the listener is taken off the
 * singleton ResManager and the SDK's files directory is deleted. Tests put responses into routes,
 * can hold a path behind a latch, and poll with await.
 */
package com.tencent.grobot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.api.system.Files;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.system.FFI;
import com.tencent.up.nb.TestServer;
import com.tencent.up.nb.core.resdownload.IResDealResultListener;
import com.tencent.up.nb.core.resdownload.ResManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The servers on this machine (the setting grobot.server points the SDK at them), the game's side
 * of the natives, and a game activity that GRobot knows, as the lifecycle observer hands it on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GRobotTestBase.Game.class, GRobotTestBase.Log.class, GRobotTestBase.Remote.class})
public abstract class GRobotTestBase {
    /** What reached the game, one line a native call. */
    static final List<String> game = new CopyOnWriteArrayList<>();
    // Lines recorded by the Log shadow; static like game, since shadow methods are static and
    // cannot reach the test instance.
    static final List<String> logs = new CopyOnWriteArrayList<>();
    // Values the Remote shadow returns for GRobot.getStringFromRemote; a key that is not there
    // gives null.
    static final Map<String, String> remote = new ConcurrentHashMap<>();
    /** Responses by path; requests as "METHOD path?query body". */
    final Map<String, byte[]> routes = new ConcurrentHashMap<>();
    final List<String> requests = new CopyOnWriteArrayList<>();
    /** Paths whose response waits until their latch is counted down (at most 5 s). */
    final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    /** Urls the shared manager reported finished, once it has told the listeners added before. */
    final List<String> finished = new CopyOnWriteArrayList<>();
    // Records each finished url whatever its state; it only hears anything once a test adds it to
    // ResManager.
    final IResDealResultListener downloads = new IResDealResultListener() {
        @Override
        public void onResDownloadFinish(String url, int state, String path) {
            finished.add(url);
        }

        @Override
        public void onResDownloadProgress(String url, long current, long total) {
        }
    };
    ExecutorService serving;
    HttpServer server;
    String base;
    Activity host;

    @Before
    public void startServerAndGame() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + (query == null ? "" : "?" + query) + " " + new String(body, StandardCharsets.UTF_8));
            CountDownLatch hold = held.get(exchange.getRequestURI().getPath());
            // Waits at most 5 s; if the latch is never counted down, the response is still sent
            // once the wait runs out. An interrupt, as shutdownNow causes, ends the exchange with
            // an IOException.
            if (hold != null) try { hold.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new IOException(e); }
            byte[] out = routes.get(exchange.getRequestURI().getPath());
            // An unknown path gets a 404 with length -1, meaning no body; a known path gets 200
            // with its exact byte length.
            exchange.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
            if (out != null) try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
            exchange.close();
        });
        // A cached pool starts threads as needed, so a held request does not block the requests
        // that come after it.
        serving = Executors.newCachedThreadPool();
        server.setExecutor(serving);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Set before GRobot is reset and given the activity, so the SDK points at this test's
        // server.
        System.setProperty("grobot.server", base);
        // These lists are static and shared by all tests, so each test starts them empty.
        game.clear();
        logs.clear();
        remote.clear();
        // a fresh app start: GRobot loads its implementation and sets up the hotfix again
        setStatic(GRobot.class, "impl", null);
        ((java.util.concurrent.atomic.AtomicBoolean) getStatic(GRobot.class, "sdkFixInited")).set(false);
        setStatic(FFI.class, "inited", false);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        GRobot.setActivity(host);
    }

    /** Leaves no pages' files or partition behind for the tests that follow. */
    @After
    public void stopServer() {
        server.stop(0);
        serving.shutdownNow();
        // ResManager is a singleton that outlives the test, so the listener must be removed or it
        // would keep collecting urls.
        ResManager.getInstance().removeListener(downloads);
        System.clearProperty("grobot.server");
        Files.setPartitionId("");
        Files.deleteRecursive(new File(host.getFilesDir(), "grobot"));
    }

    /** Runs the main thread until the condition holds, while the workers do their part. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, running the paused main looper each round so tasks
        // posted by worker threads get run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle and check, even after a timeout; if the condition still fails, the
        // assertion reports what.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.getAsBoolean());
    }

    /** The page open mode and fallback page, as the native log config stores them. */
    static void openModeConfig(String mode, String fallbackUrl) {
        // FFI is initialized first, since the reset in startServerAndGame leaves it uninitialized
        // before the values are stored.
        GRobot.initFFI();
        Logger.saveConfigValue("open_mode", mode);
        Logger.saveConfigValue("fallback_h5_url", fallbackUrl);
    }

    static long count(String call) {
        // Counts exact matches only, so "nbOpenCallback 0 " counts just the successes with an
        // empty message.
        return game.stream().filter(call::equals).count();
    }

    /** A page bundle of the given version. */
    static byte[] bundle(int version) throws IOException {
        // Zips a module_config.json that names base.js and index.js, both packed alongside it,
        // with the given version number inserted.
        return TestServer.zip("module_config.json", "{\"moduleId\":\"home\",\"baseEntry\":\"base.js\",\"businessEntry\":\"index.js\",\"version\":" + version + "}",
                "base.js", "// core", "index.js", "// page");
    }

    // Writes a private static field by reflection; the null target is what a static field needs.
    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    // Replaces JNIManager's natives so each call is recorded in game as its name followed by its
    // arguments.
    @Implements(JNIManager.class)
    public static class Game {
        @Implementation
        protected static void globalCallback(int type, String value) {
            game.add("globalCallback " + type + " " + value);
        }

        @Implementation
        protected static void onGRobotShow() {
            game.add("onGRobotShow");
        }

        @Implementation
        protected static void onGRobotClose() {
            game.add("onGRobotClose");
        }

        @Implementation
        protected static void reportClose() {
            game.add("reportClose");
        }

        @Implementation
        protected static void nbOpenCallback(int code, String message) {
            game.add("nbOpenCallback " + code + " " + message);
        }

        @Implementation
        protected static void nbCloseCallback(int code, String message) {
            game.add("nbCloseCallback " + code + " " + message);
        }
    }

    // Replaces Logger's native calls, so logging and log setup only add lines to logs.
    @Implements(Logger.class)
    public static class Log {
        @Implementation
        protected static void LogNative(int level, String tag, String msg) {
            logs.add(level + " " + tag + " " + msg);
        }

        @Implementation
        protected static void InitLogNative(String logDirectory, boolean isRelease) {
            logs.add("init " + logDirectory);
        }

        @Implementation
        protected static void PrefetchLoggerNative(android.content.Context context, String configJson) {
            logs.add("prefetch " + configJson);
        }
    }

    // Shadows only getStringFromRemote; GRobot's other methods still run as written.
    @Implements(GRobot.class)
    public static class Remote {
        @Implementation
        protected static String getStringFromRemote(String key) {
            return remote.get(key);
        }
    }
}
