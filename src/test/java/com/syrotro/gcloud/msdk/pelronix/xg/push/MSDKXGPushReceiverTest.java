/*
 * Checks the push receiver's queue. Events that arrive before the game's plugin lifecycle starts
 * are held, then replayed to the game in arrival order, once each. The first test adds two local
 * notifications before the game exists and captures standard output, where the game prints its
 * plugin callbacks. It then starts and initialises the game, taps the shown notification and
 * parses the printed JSON results. The second test queues tag and unregister results, attaches a
 * recording proxy as handler, and checks the replay order and that attaching again replays
 * nothing.
 */
package com.syrotro.gcloud.msdk.pelronix.xg.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;

import com.tencent.tmgp.wuxia.ApolloWuxia;
import com.tencent.tmgp.wuxia.TpnsPushAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MSDKXGPushReceiverTest {
    /**
     * Builds the JSON a local notification takes. customContent passes through JSONObject.quote,
     * so a nested JSON object lands as an escaped string value. Every other field is an empty
     * string or zero.
     */
    private static String localMessage(int type, String title, String content, String customContent) {
        return "{\"type\":" + type + ",\"title\":\"" + title + "\",\"content\":\"" + content + "\",\"date\":\"\","
                + "\"hour\":\"\",\"min\":\"\",\"builderID\":0,\"actionType\":1,\"activity\":\"\",\"packageDownloadUrl\":\"\","
                + "\"intent\":\"\",\"styleID\":0,\"ringRaw\":\"\",\"customContent\":" + JSONObject.quote(customContent) + "}";
    }

    @Test
    public void pushEventsQueueUntilTheLifecycleStartsThenReachTheGame() throws Exception {
        // Clears any handler left by another test, so events queue.
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(null);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush, so every printed callback line is in the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            TpnsPushAdapter.SetContext(app);
            ApolloWuxia.AddLocalNotificationAdapter(localMessage(2, "", "gift", "{\"mail\":{\"id\":7},\"from\":\"guild\"}"));
            ApolloWuxia.AddLocalNotificationAdapter(localMessage(1, "Event", "starts", ""));
            shadowOf(Looper.getMainLooper()).idle();
            // Only one of the two local messages is shown as a notification here, and nothing has
            // reached the game yet.
            assertEquals(1, shadowOf(manager).size());
            assertEquals(-1, out.toString().indexOf("onPluginRetCallback"));

            // The lifecycle starts here; setup followed by InitGCloud is when the queued events
            // are expected to flow.
            Robolectric.buildActivity(ApolloWuxia.class).setup();
            ApolloWuxia.InitGCloud();
            // Tapping the shown notification fires its PendingIntent, and the idle runs the work
            // that follows.
            shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally, so a failing assertion cannot leave standard output captured.
            System.setOut(stdout);
        }

        List<JSONObject> results = new ArrayList<>();
        // Only lines starting "onPluginRetCallback 502 " are results, and their JSON follows the
        // "<- " marker.
        for (String line : out.toString().split("\n")) {
            if (line.startsWith("onPluginRetCallback 502 ")) {
                results.add(new JSONObject(line.substring(line.indexOf("<- ") + 3)));
            }
        }
        // Three results in order: one per queued message, in the order added, then one for the
        // tap. The tap also clears the notification.
        assertEquals(3, results.size());
        assertEquals(517, results.get(0).getInt("methodNameID"));
        assertEquals("{\"mail\":{\"id\":7},\"from\":\"guild\"}", results.get(0).getString("notification"));
        assertEquals("gift", new JSONObject(results.get(0).getString("extraJson")).getString("content"));
        assertEquals(518, results.get(1).getInt("methodNameID"));
        assertEquals("starts", results.get(1).getString("notification"));
        assertEquals("Event", new JSONObject(results.get(1).getString("extraJson")).getString("title"));
        assertEquals(519, results.get(2).getInt("methodNameID"));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void queueReplaysInArrivalOrderOnce() {
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(null);
        Application app = RuntimeEnvironment.getApplication();
        // No handler is set, so these three results are queued.
        MSDKXGPushReceiver receiver = new MSDKXGPushReceiver();
        receiver.onSetTagResult(app, 0, "vip");
        receiver.onQueryTagsResult(app, -1, "vip,new", "query");
        receiver.onUnregisterResult(app, 0);

        List<String> calls = new ArrayList<>();
        IMSDKXGPushReceiverInterface handler = (IMSDKXGPushReceiverInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMSDKXGPushReceiverInterface.class}, (proxy, method, args) -> {
                    // Records the method name with every argument after the first, the Context.
                    calls.add(method.getName() + Arrays.asList(args).subList(1, args.length));
                    return null;
                });
        // Setting a handler replays the queue in arrival order, and the next call goes straight
        // through. Setting the same handler again must replay nothing, so each call appears once.
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(handler);
        receiver.onDeleteTagResult(app, 0, "vip");
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(handler);

        assertEquals(Arrays.asList("onSetTagResult[0, vip]", "onQueryTagsResult[-1, vip,new, query]",
                "onUnregisterResult[0]", "onDeleteTagResult[0, vip]"), calls);
    }
}
