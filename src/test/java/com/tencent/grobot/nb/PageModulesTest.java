/*
 * Drives the page-facing native modules registered by XYExtendPackages through a
 * HippyModuleManager, calling methods the way the page script would and reading back the events
 * recorded by page.scriptCalls(). JsCommonModule must forward actions to the game, open the
 * isolated web view and download fonts. SSENetModule must open a server-sent event stream, relay
 * its parsed blocks and close it, and SMWebSocketModule must reject every call. Each test gets a
 * new activity and page in setUp, while one TestServer per test instance serves the fixtures and
 * is closed in tearDown.
 */
package com.tencent.grobot.nb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tencent.grobot.api.IsolateWebViewActivity;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.xy.XYSession;
import com.tencent.grobot.nb.engine.XYExtendPackages;
import com.tencent.grobot.voice.VoiceShadows;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyArray;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.HippyModuleManager;
import com.tencent.grobot_hippy.mtt.hippy.modules.Promise;
import com.tencent.up.nb.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VoiceShadows.Game.class})
public class PageModulesTest {
    // Created in a field initializer, which is why the constructor declares throws Exception;
    // JUnit builds a new instance, and so a new server, for every test.
    private final TestServer server = new TestServer();
    // Kept-open streams wait on this latch, so counting it down releases any handler still holding
    // a connection.
    private final CountDownLatch streamEnd = new CountDownLatch(1);
    // One "METHOD token body" line per request the SSE handler saw, in arrival order.
    private final List<String> requests = new ArrayList<>();
    private Activity game;
    private HippyModuleManager page;

    public PageModulesTest() throws Exception {
    }

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        page = XYExtendPackagesTest.startPage(game, new XYExtendPackages()).getModuleManager();
    }

    @After
    public void tearDown() {
        // Counting down before close lets kept-open handlers finish instead of waiting out their
        // 10 second limit.
        streamEnd.countDown();
        server.close();
    }

    private Promise call(String module, String method, Object... args) throws Exception {
        // Module methods take their Promise as the last argument, so it is appended after the
        // caller's args; call("SSENetModule", "connect", options) sends [options, promise].
        Promise promise = new Promise();
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = promise;
        page.callNativeMethod(module, method, all);
        return promise;
    }

    /** An event stream that stays open until the test ends unless told to close. */
    private String stream(String body, boolean keepOpen) {
        return server.handle("/sse", exchange -> {
            // Records the method, the X-Token header and the raw body on one line; a request
            // without that header records "null" in the token position.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.flush();
                // With keepOpen the handler holds the connection after the body until streamEnd is
                // counted down or 10 seconds pass. Without it the body ends and the client sees
                // the stream close, which the block-parsing test relies on for its second status
                // event.
                if (keepOpen) {
                    streamEnd.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException | java.io.IOException e) {
                // the client went away
            }
        });
    }

    /** The maps sent to the page as that event. */
    private List<Map<?, ?>> events(String name) {
        List<Map<?, ?>> found = new ArrayList<>();
        // Matches the event name at index 1 and casts the data at index 2 to a map, keeping
        // recorded order, so get(0) is the earliest event of that name.
        for (Object[] call : page.scriptCalls()) {
            if (call[1].equals(name)) {
                found.add((Map<?, ?>) call[2]);
            }
        }
        return found;
    }

    @Test
    public void commonCallsReachTheGameTheH5ScreenAndTheFonts() throws Exception {
        // reached is static and shared across tests, so it is cleared before checking what this
        // action forwards to the game.
        VoiceShadows.reached.clear();
        page.callNativeMethod("JsCommonModule", "callNativeAction", "guide://open?id=3");
        TestServer.await(() -> VoiceShadows.reached.contains("urlCallback guide://open?id=3"));

        // A current session is put in place before openIsolateWebView, and the next started
        // activity must then be IsolateWebViewActivity.
        Sessions.put("current_session", XYSession.parse("{\"openid\":\"o1\",\"gameId\":\"g1\",\"roleId\":\"r1\"}"));
        page.callNativeMethod("JsCommonModule", "openIsolateWebView", "https://h5.test/guide");
        assertEquals(IsolateWebViewActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        HippyMap font = new HippyMap();
        font.pushString("name", "kai");
        font.pushString("fontUrl", server.serve("/kai.ttf", "font/ttf", new byte[]{0, 1, 0, 0}));
        HippyArray fonts = new HippyArray();
        fonts.pushMap(font);
        // The first setBizFont resolves false while the font file is not yet on disk and starts
        // the download; once grobot/fonts/kai.ttf exists under the files dir, the same call
        // resolves true.
        assertEquals(false, call("JsCommonModule", "setBizFont", fonts).value());
        TestServer.await(() -> new java.io.File(game.getFilesDir(), "grobot/fonts/kai.ttf").isFile());
        assertEquals(true, call("JsCommonModule", "setBizFont", fonts).value());
    }

    @Test
    public void anEventStreamIsOpenedRelayedAndClosed() throws Exception {
        HippyMap options = new HippyMap();
        // keepOpen holds the connection, so the stream is still open when disconnect is called
        // below instead of ending on its own and adding a closed status early.
        options.pushString("url", stream("data: hello\n\n", true));
        options.pushString("method", "POST");
        HippyMap headers = new HippyMap();
        headers.pushString("X-Token", "t1");
        options.pushMap("headers", headers);
        HippyMap body = new HippyMap();
        body.pushString("q", "hi");
        options.pushMap("body", body);

        String id = ((HippyMap) call("SSENetModule", "connect", options).value()).getString("connectionId");
        TestServer.await(() -> events("SSEDataReceived").size() == 1);
        // The logged request shows the method, the header and the body map serialized as JSON:
        // POST t1 {"q":"hi"}.
        assertEquals(List.of("POST t1 {\"q\":\"hi\"}"), requests);
        assertEquals("open", events("SSEStatusChanged").get(0).get("status"));
        assertEquals("hello", events("SSEDataReceived").get(0).get("data"));
        assertEquals(id, events("SSEDataReceived").get(0).get("connectionId"));

        HippyMap close = new HippyMap();
        close.pushString("connectionId", id);
        // The first disconnect of a live id resolves and produces the second status event,
        // "closed"; a second disconnect with the same id must be rejected.
        assertFalse(call("SSENetModule", "disconnect", close).isRejected());
        assertEquals("closed", events("SSEStatusChanged").get(1).get("status"));
        assertTrue(call("SSENetModule", "disconnect", close).isRejected());
    }

    @Test
    public void aDisconnectRightAfterConnectIsAcceptedAndNoEventFollows() throws Exception {
        HippyMap options = new HippyMap();
        options.pushString("url", stream("data: hello\n\n", true));
        HippyMap close = new HippyMap();
        close.pushString("connectionId", ((HippyMap) call("SSENetModule", "connect", options).value()).getString("connectionId"));

        // Disconnect comes right after connect, before the first event can be relayed; after half
        // a second no data event may have arrived and the only status event is "closed", with no
        // "open" before it.
        assertFalse(call("SSENetModule", "disconnect", close).isRejected());
        Thread.sleep(500);
        assertEquals(List.of(), events("SSEDataReceived"));
        assertEquals(1, events("SSEStatusChanged").size());
        assertEquals("closed", events("SSEStatusChanged").get(0).get("status"));
    }

    @Test
    public void eventStreamLinesMakeOneEventPerBlock() throws Exception {
        HippyMap options = new HippyMap();
        // The body covers the parsing cases: a comment line, event and id fields, two data lines
        // with and without the space after the colon, a retry field, an extra blank line, a block
        // with an event but no data, and a trailing block with no closing blank line. Expected:
        // "answer|7|line one\nline two", then "message|7|{"n":2}", where the event name falls back
        // to message and id 7 carries over. The data-less and unterminated blocks yield nothing.
        options.pushString("url", stream(": keep-alive\nevent: answer\nid: 7\ndata: line one\ndata:line two\n\n"
                + "data: {\"n\":2}\nretry: 100\n\n\nevent: ignored\n\ndata: unterminated", false));
        call("SSENetModule", "connect", options);

        // keepOpen is false here, so the server ends the stream and the second status event
        // ("closed") marks that every block has been parsed.
        TestServer.await(() -> events("SSEStatusChanged").size() == 2);
        List<String> received = new ArrayList<>();
        for (Map<?, ?> event : events("SSEDataReceived")) {
            received.add(event.get("event") + "|" + event.get("id") + "|" + event.get("data"));
        }
        assertEquals(List.of("answer|7|line one\nline two", "message|7|{\"n\":2}"), received);
        assertEquals("closed", events("SSEStatusChanged").get(1).get("status"));
    }

    @Test
    public void theDisabledSocketRejectsEveryCall() throws Exception {
        // createConnection resolves with code "2001", while connect, send, reply and closeConnect
        // are each rejected with code "2003"; codes are compared as strings.
        assertEquals("2001", ((HippyMap) call("SMWebSocketModule", "createConnection", new HippyMap()).value()).getString("code"));
        for (String method : new String[]{"connect", "send", "reply", "closeConnect"}) {
            Promise promise = call("SMWebSocketModule", method, new HippyMap());
            assertTrue(promise.isRejected());
            assertEquals("2003", ((HippyMap) promise.value()).getString("code"));
        }
    }
}
