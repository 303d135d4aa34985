/*
 * Robolectric shadows replace the JNIManager and VoiceEngine natives: each call that reaches them
 * is appended as one line to reached, and supportGVoice decides what isSupportGVoice reports.
 * notice builds the JSON of a voice engine notification for tests to pass into GVoiceManager.
 */
package com.tencent.grobot.voice;

import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.jni.VoiceEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's side of the natives the voice and page code calls: what reached it, one line each. */
public class VoiceShadows {
    /**
     * Copy-on-write, so lines added from other threads can be read while a test polls; it is
     * static, so tests clear it themselves.
     */
    public static final List<String> reached = new CopyOnWriteArrayList<>();
    public static boolean supportGVoice = true;

    @Implements(JNIManager.class)
    public static class Game {
        @Implementation
        protected static boolean isSupportGVoice() {
            return supportGVoice;
        }

        @Implementation
        protected static void urlCallback(String url) {
            reached.add("urlCallback " + url);
        }
    }

    /** The voice engine, answering every request with success. */
    @Implements(VoiceEngine.class)
    public static class Engine {
        @Implementation
        protected static String handleActionSync(String request) {
            reached.add(request);
            // Every sync request gets the same reply, with ErrNo 0.
            return "{\"api\":{\"return\":{\"ErrNo\":0}}}";
        }

        @Implementation
        protected static void handleActionAsync(String request) {
            reached.add(request);
        }
    }

    /** A voice engine notification as it comes from native. */
    public static String notice(String name, String returned) {
        // name and returned are inserted without escaping, so returned must already be valid JSON,
        // such as {"code":0,"result":"hello"}.
        return "{\"version\":\"1\",\"type\":\"out\",\"api\":{\"name\":\"" + name + "\",\"return\":" + returned + "}}";
    }
}
