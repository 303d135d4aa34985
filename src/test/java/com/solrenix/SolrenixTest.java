/*
 * Checks the Java side of native networking, with the native methods replaced by shadows that
 * record what reaches them. HTTP hands each request to a native method that returns a request ID.
 * Answers come back through the private static onNativeHttpCallback, called here by reflection,
 * and must reach the matching callback exactly once, even when the answer lands before the ID is
 * returned. Another test drives SystemProxy from a proxy-change broadcast and from an explicit
 * reload, and checks what it pushes to native. Shadow state is static, so the HTTP lists and flag
 * are reset before each test.
 */
package com.solrenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.net.ProxyInfo;
import android.os.Looper;

import com.solrenix.http.HTTP;
import com.solrenix.http.HttpCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SolrenixTest.ShadowHTTP.class, SolrenixTest.ShadowSystemProxy.class})
public class SolrenixTest {
    /** Reads what reaches the native side of the peers. */
    @Implements(HTTP.class)
    public static class ShadowHTTP {
        /**
         * One line per GET or POST, with URL, headers and body length; PUT is not recorded.
         */
        static final List<String> sent = new ArrayList<>();
        /** When set, native answers each request from its own thread before it hands back the ID. */
        static boolean answersAtOnce;
        /**
         * Threads started by answer; tests join them before asserting.
         */
        static final List<Thread> answering = new ArrayList<>();

        @Implementation
        protected long nativeGet(String url, HashMap<String, String> headers) {
            sent.add("GET " + url + " " + headers);
            // Fixed IDs 41, 42 and 43, one per method, let tests tell requests apart without a
            // counter.
            return answer(41);
        }

        @Implementation
        protected long nativePost(String url, HashMap<String, String> headers, byte[] data) {
            // data.length would throw on null, so a POST with a null body reaching here shows that
            // HTTP passes a non-null array.
            sent.add("POST " + url + " " + headers + " " + data.length);
            return answer(42);
        }

        @Implementation
        protected long nativePut(String url, HashMap<String, String> headers, byte[] data) {
            return answer(43);
        }

        private static long answer(long requestID) {
            if (answersAtOnce) {
                // Delivers a 200 with no headers and an empty body from another thread, the way
                // native answers from its own thread.
                Thread thread = new Thread(() -> {
                    try {
                        deliver().invoke(null, requestID, 200, new HashMap<String, String>(), new byte[0], "origin", 1L);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                });
                thread.start();
                // Returns once the answer is delivered or waits for the lock.
                while (thread.getState() != Thread.State.BLOCKED && thread.getState() != Thread.State.TERMINATED) {
                    Thread.yield();
                }
                // Kept so the test can join it; @Before clears the list between tests.
                answering.add(thread);
            }
            return requestID;
        }
    }

    // Looked up by its exact parameter types and invoked with a null receiver because it is
    // static.
    private static Method deliver() throws ReflectiveOperationException {
        Method deliver = HTTP.class.getDeclaredMethod("onNativeHttpCallback",
                long.class, int.class, HashMap.class, byte[].class, String.class, long.class);
        // Needed because the callback is private to HTTP.
        deliver.setAccessible(true);
        return deliver;
    }

    @Implements(SystemProxy.class)
    public static class ShadowSystemProxy {
        /**
         * The toString of each Info pushed to native, in order.
         */
        static final List<String> pushed = new ArrayList<>();

        @Implementation
        protected void nativeSetProxy(SystemProxy.Info info) {
            pushed.add(info.toString());
        }
    }

    @Before
    public void quietNative() {
        ShadowHTTP.sent.clear();
        ShadowHTTP.answersAtOnce = false;
        ShadowHTTP.answering.clear();
    }

    @Test
    public void httpHandsRequestsToNativeAndEachResponseOnceToItsCallback() throws Exception {
        List<String> got = new ArrayList<>();
        HttpCallback callback = (id, status, response) -> got.add(id + " " + status + " "
                + new String(response.data, StandardCharsets.UTF_8) + " " + response.headers + " "
                + response.originIP + " " + response.networkTime);
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "text/plain");

        // A POST with null headers and body reaches native as "{}" and length 0, per the assertion
        // below.
        assertEquals(41L, HTTP.get("https://example.org/a", headers, callback));
        assertEquals(42L, HTTP.post("https://example.org/b", null, null, callback));
        Method deliver = deliver();
        HashMap<String, String> answer = new HashMap<>();
        answer.put("Content-Type", "text/plain");
        deliver.invoke(null, 41L, 200, answer, "ok".getBytes(StandardCharsets.UTF_8), "origin", 12L);
        // A second answer for 41 must be dropped: the callback sees only the first. 42 is never
        // answered, so it yields nothing.
        deliver.invoke(null, 41L, 200, answer, "again".getBytes(StandardCharsets.UTF_8), "origin", 13L);

        assertEquals(Arrays.asList("GET https://example.org/a {Accept=text/plain}", "POST https://example.org/b {} 0"),
                ShadowHTTP.sent);
        assertEquals(Arrays.asList("41 200 ok {Content-Type=text/plain} origin 12"), got);
    }

    @Test
    public void httpAnswerDeliveredBeforeNativeReturnsTheIdReachesItsCallback() throws Exception {
        // Synchronized because answers arrive on the shadow's threads.
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        HttpCallback callback = (id, status, response) -> got.add(id + " " + status);
        ShadowHTTP.answersAtOnce = true;

        HTTP.get("https://example.org/a", null, callback);
        HTTP.post("https://example.org/b", null, null, callback);
        HTTP.put("https://example.org/c", null, null, callback);
        for (Thread thread : ShadowHTTP.answering) {
            thread.join();
        }

        // Delivery order depends on thread scheduling, so the list is sorted before comparing.
        Collections.sort(got);
        assertEquals(Arrays.asList("41 200", "42 200", "43 200"), got);
    }

    @Test
    public void systemProxyIsReadFromTheSystemOnEachChange() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Registers the receiver. The proxy set next is read from ConnectivityManager when the
        // change broadcast arrives.
        SystemProxy.register(app);

        shadowOf(connectivity).setProxyForNetwork(null, ProxyInfo.buildDirectProxy("proxy.example.org", 8080));
        app.sendBroadcast(new Intent(Proxy.PROXY_CHANGE_ACTION));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8080, SystemProxy.get().port);
        // On a reload, port 0 is pushed as host '' and port 0, as the second expected entry shows.
        shadowOf(connectivity).setProxyForNetwork(null, ProxyInfo.buildDirectProxy("proxy.example.org", 0));
        SystemProxy.loadFromSystem(app);
        SystemProxy.unregister(app);

        assertEquals(Arrays.asList("Info{host='proxy.example.org', port=8080}", "Info{host='', port=0}"),
                ShadowSystemProxy.pushed);
    }
}
