/*
 * Checks that each push call the game makes through ApolloWuxia comes back to the game as a
 * message, by capturing stdout, where each message appears as Base64 after a fixed prefix, and
 * decoding it. Setup points the adapter at the test application and unregisters, so every test
 * starts unregistered; the buffer is cleared afterwards so any output of that unregister is not
 * counted. Each decoded message is an id, the separator @&@, then a JSON body whose methodNameID
 * and retCode the tests compare as one string.
 */
package com.tencent.tmgp.wuxia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class TpnsPushAdapterTest {
    /**
     * A full notification with builderID, styleID and the other options at defaults; the failure
     * test sends only type and gets "No value for title".
     */
    private static final String NOTIFICATION = "{\"type\":1,\"title\":\"Event\",\"content\":\"starts\","
            + "\"date\":\"\",\"hour\":\"\",\"min\":\"\",\"builderID\":0,\"actionType\":1,\"activity\":\"\","
            + "\"packageDownloadUrl\":\"\",\"intent\":\"\",\"styleID\":0,\"ringRaw\":\"\",\"customContent\":\"\"}";
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startAsTheGameDoes() {
        // Kept so restore() can put stdout back; otherwise later tests in the same JVM would keep
        // writing into this buffer.
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
        TpnsPushAdapter.SetContext(RuntimeEnvironment.getApplication());
        ApolloWuxia.UnregisterPushAdapter();
        out.reset();
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    /** Each message the game got, decoded: "<id>@&@<json>". */
    private List<String> messages() {
        List<String> list = new ArrayList<>();
        // Base64.DEFAULT wraps lines and ends with a newline, so the group takes whole lines of
        // the Base64 alphabet, each ended by a newline, and the decoder skips the line breaks.
        Matcher m = Pattern.compile("MSDKMessageCenter\\.OnMSDKMessage <- ((?:[A-Za-z0-9+/=]+\n)+)").matcher(out.toString());
        while (m.find()) {
            list.add(new String(Base64.decode(m.group(1), Base64.DEFAULT)));
        }
        return list;
    }

    private static JSONObject json(String message) throws Exception {
        // Takes everything after the first @&@; if the separator is missing, indexOf gives -1,
        // substring(2) is parsed and that fails.
        return new JSONObject(message.substring(message.indexOf("@&@") + 3));
    }

    private static String codes(List<String> messages) throws Exception {
        StringBuilder codes = new StringBuilder();
        for (String message : messages) {
            // For example a message with methodNameID 520 and retCode 0 adds "520 0;", so the
            // expected strings list answers in the order the game got them.
            codes.append(json(message).getInt("methodNameID")).append(' ').append(json(message).getInt("retCode")).append(';');
        }
        return codes.toString();
    }

    @Test
    public void everyPushCallAnswersTheGame() throws Exception {
        ApolloWuxia.RegisterPushAdapter("player1");
        ApolloWuxia.SetTagAdapter("vip");
        ApolloWuxia.DeleteTagAdapter("vip");
        ApolloWuxia.SetAccountAdapter("player2");
        ApolloWuxia.DeleteAccountAdapter("player2");
        ApolloWuxia.AddLocalNotificationAdapter(NOTIFICATION);
        ApolloWuxia.ClearLocalNotificationsAdapter();
        ApolloWuxia.UnregisterPushAdapter();
        // Runs pending main-looper work so answers posted through a handler are printed before
        // messages() reads the buffer.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> messages = messages();
        // Nine answers for eight calls, all with retCode 0; 520 appears twice, at the start and
        // after the account is set.
        assertEquals("520 0;511 0;513 0;514 0;520 0;521 0;515 0;516 0;512 0;", codes(messages));
        // extraJson is itself a JSON string and is parsed a second time; the token from message 1
        // must be 32 characters and equal to the one in message 0.
        String token = new JSONObject(json(messages.get(1)).getString("extraJson")).getString("token");
        assertEquals(32, token.length());
        assertEquals(token, new JSONObject(json(messages.get(0)).getString("extraJson")).getString("token"));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // No notification is left in the shadow NotificationManager once the clear has run.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void failuresReachTheGameInTheSameFormat() throws Exception {
        ApolloWuxia.SetAccountAdapter("player1");
        ApolloWuxia.RegisterPushAdapter("");
        ApolloWuxia.DeleteAccountAdapter("player1");
        ApolloWuxia.AddLocalNotificationAdapter("{\"type\":1}");

        List<String> messages = messages();
        // Four calls give five answers; the failures keep the same shape with negative retCodes
        // (-2, -1, -3, -1), while 511 still reports 0.
        assertEquals("520 -2;520 -1;511 0;521 -3;515 -1;", codes(messages));
        // The whole first message shows the format: id, @&@, then a JSON body whose extraJson is a
        // JSON string, here with an empty token.
        assertEquals("520@&@{\"methodNameID\":520,\"retCode\":-2,\"retMsg\":\"not registered: player1\","
                + "\"thirdCode\":0,\"thirdMsg\":\"\",\"extraJson\":\"{\\\"token\\\":\\\"\\\"}\"}", messages.get(0));
        assertEquals("No value for title", json(messages.get(4)).getString("retMsg"));
        // A rejected notification reports the JSON parser's error in retMsg and leaves extraJson
        // empty.
        assertEquals("", json(messages.get(4)).getString("extraJson"));
    }
}
