/*
 * Checks XYStoreModule's message store through the page's module manager. Messages are saved per
 * account into a default or named group, loaded in pages going backwards from a timestamp, and
 * deleted by timestamp. The account comes from the "current_session" entry in Sessions, so
 * switching that session changes which stored messages a load can see.
 */
package com.tencent.grobot.nb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.xy.XYSession;
import com.tencent.grobot.nb.engine.XYExtendPackages;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyArray;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.HippyModuleManager;
import com.tencent.grobot_hippy.mtt.hippy.modules.Promise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XYStoreModuleTest {
    private HippyModuleManager page;

    @Before
    public void setUp() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        page = XYExtendPackagesTest.startPage(game, new XYExtendPackages()).getModuleManager();
    }

    /**
     * Every store method must settle its promise before callNativeMethod returns; the method name
     * is the assertion message, so a failure names the call that stayed pending.
     */
    private Promise call(String method, Object... args) throws Exception {
        Promise promise = new Promise();
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = promise;
        page.callNativeMethod("XYStoreModule", method, all);
        assertTrue(method, promise.isSettled());
        return promise;
    }

    /**
     * Every message gets the same timestamp, yet the expected loads show them spread one apart;
     * messages(100, "hi", "there") loads back as 100 and 101.
     */
    private static HippyArray messages(long timestamp, String... values) {
        HippyArray array = new HippyArray();
        for (String value : values) {
            HippyMap message = new HippyMap();
            message.pushLong("timestamp", timestamp);
            message.pushString("value", value);
            array.pushMap(message);
        }
        return array;
    }

    /** "timestamp:value" of the messages a load resolved with. */
    private static List<String> loaded(Promise promise) {
        List<String> result = new ArrayList<>();
        HippyArray array = (HippyArray) promise.value();
        for (int i = 0; i < array.size(); i++) {
            result.add(array.getMap(i).getLong("timestamp") + ":" + array.getMap(i).getString("value"));
        }
        return result;
    }

    @Test
    public void savesLoadsAndDeletesTheMessagesOfAnAccountsGroup() throws Exception {
        // Under openid o1 one batch goes to the default group and one to group g2, and the loads
        // below show the two groups kept apart.
        Sessions.put("current_session", XYSession.parse("{\"openid\":\"o1\",\"gameId\":\"g1\",\"roleId\":\"r1\"}"));
        call("save", messages(100, "hi", "there"));
        call("saveWithGroup", messages(100, "other"), "g2");

        // loadMsg takes a count and an upper timestamp bound; with Long.MAX_VALUE everything up to
        // the count comes back, oldest first.
        assertEquals(List.of("100:hi", "101:there"), loaded(call("loadMsg", 10, Long.MAX_VALUE)));
        assertEquals(List.of("100:other"), loaded(call("loadMsgWithGroup", 10, "g2", Long.MAX_VALUE)));

        // delete resolves with 1; afterwards the default group loads only "101:there", while group
        // g2 is unchanged.
        assertEquals(1, call("delete", 101L).value());
        assertEquals(List.of("101:there"), loaded(call("loadMsg", 10, Long.MAX_VALUE)));
        assertEquals(List.of("100:other"), loaded(call("loadMsgWithGroup", 10, "g2", Long.MAX_VALUE)));

        Sessions.put("current_session", XYSession.parse("{\"openid\":\"o2\",\"gameId\":\"g1\",\"roleId\":\"r1\"}"));
        // With the openid switched to o2 the same load is rejected, so stored messages are tied to
        // the account.
        assertTrue(call("loadMsg", 10, Long.MAX_VALUE).isRejected());
    }

    @Test
    public void pagesBackwardsFromATimestampOldestFirst() throws Exception {
        // Five messages saved from timestamp 10 end up at 10 through 14.
        call("saveWithGroup", messages(10, "a", "b", "c", "d", "e"), "pages");

        // Paging with count 2 from 14 returns the two newest strictly before it, 12 and 13, oldest
        // first; paging on from 12 gives 10 and 11.
        assertEquals(List.of("12:c", "13:d"), loaded(call("loadMsgWithGroup", 2, "pages", 14L)));
        assertEquals(List.of("10:a", "11:b"), loaded(call("loadMsgWithGroup", 2, "pages", 12L)));
        // Nothing lies before 10, so the load is rejected with code "1" instead of resolving with
        // an empty list.
        Promise none = call("loadMsgWithGroup", 2, "pages", 10L);
        assertTrue(none.isRejected());
        assertEquals("1", ((HippyMap) none.value()).getString("code"));
    }
}
