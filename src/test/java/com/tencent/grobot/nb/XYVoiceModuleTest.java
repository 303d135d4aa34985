/*
 * Exercises XYVoiceModule through the page: recording and speech recognition driven by voice
 * engine notices fed into GVoiceManager, text-to-speech requests, and playback of voice messages
 * downloaded from a TestServer with Robolectric's ShadowMediaPlayer. VoiceShadows replaces the
 * natives, so requests can be read back from VoiceShadows.reached, and the page's script calls are
 * searched for the events the module sends back. The packages instance is a field because one test
 * calls its onPause and onResume directly.
 */
package com.tencent.grobot.nb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.gcloud.GVoiceManager;
import com.tencent.grobot.nb.engine.XYExtendPackages;
import com.tencent.grobot.voice.VoiceShadows;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VoiceShadows.Game.class, VoiceShadows.Engine.class})
public class XYVoiceModuleTest {
    // Created in a field initializer, which is why the constructor declares throws Exception.
    private final TestServer server = new TestServer();
    private final XYExtendPackages packages = new XYExtendPackages();
    private HippyModuleManager page;

    public XYVoiceModuleTest() throws Exception {
    }

    @Before
    public void setUp() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Permission granted and GVoice support switched on before the page starts; reached and
        // supportGVoice are static and outlive each test, so they are reset here along with
        // GRobotManager.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceShadows.supportGVoice = true;
        VoiceShadows.reached.clear();
        GRobotManager.onDestroy();
        page = XYExtendPackagesTest.startPage(game, packages).getModuleManager();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The data of the events sent to the page under that name. */
    private HippyMap event(String name) {
        // Returns the data of the first receiveNativeEvent call with that name, or null; callers
        // poll until it is non-null.
        for (Object[] call : page.scriptCalls()) {
            if (call[0].equals("receiveNativeEvent") && call[1].equals(name)) {
                return (HippyMap) call[2];
            }
        }
        return null;
    }

    @Test
    public void recordsWithPollingSendsTheTextAndSpeaksText() throws Exception {
        Promise started = new Promise();
        page.callNativeMethod("XYVoiceModule", "start", started);
        assertTrue(started.isSettled() && !started.isRejected());

        // A notice with code 20481, a file path and a result must surface as a speechRecognized
        // event with text "你好" and errCode "0".
        GVoiceManager.OnGVoiceServiceNotify(VoiceShadows.notice("OnStreamSpeechToText",
                "{\"code\":20481,\"filePath\":\"rec.dat\",\"result\":\"你好\"}"));
        TestServer.await(() -> event("speechRecognized") != null);
        assertEquals("你好", event("speechRecognized").getString("text"));
        assertEquals("0", event("speechRecognized").getString("errCode"));
        Promise stopped = new Promise();
        // stop takes an int before its promise, 0 here.
        page.callNativeMethod("XYVoiceModule", "stop", 0, stopped);
        assertFalse(stopped.isRejected());

        page.callNativeMethod("XYVoiceModule", "playVoice", "欢迎");
        // playVoice passes no promise; the request reaching the engine must name
        // TextToStreamSpeechStart with the text.
        assertTrue(String.join("\n", VoiceShadows.reached).contains("\"name\":\"TextToStreamSpeechStart\",\"args\":{\"text\":\"欢迎\""));
    }

    @Test
    public void playsAVoiceMessageAndTellsThePageWhenItStops() throws Exception {
        // Every data source is reported as 200 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        String url = server.serve("/msg.mp3", "audio/mpeg", new byte[]{1, 2, 3});
        Promise playing = new Promise();
        page.callNativeMethod("XYVoiceModule", "playVoiceMsg", url, playing);
        TestServer.await(playing::isSettled);
        assertFalse(playing.isRejected());

        // After the packages are paused and resumed, a voiceMsgStop event with errCode "3000" and
        // the played URL is expected.
        packages.onPause();
        packages.onResume();
        TestServer.await(() -> event("voiceMsgStop") != null);
        assertEquals("3000", event("voiceMsgStop").getString("errCode"));
        assertEquals(url, event("voiceMsgStop").getString("url"));
    }

    @Test
    public void aBrokenDownloadIsFetchedAgainOnTheNextPlay() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        AtomicInteger gets = new AtomicInteger();
        // HEAD gets headers only. The first GET sends three bytes of an open-ended body and then
        // throws, cutting the download; later GETs send the same three bytes with a matching
        // length.
        String url = server.handle("/cut.mp3", exchange -> {
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, -1);
            } else if (gets.incrementAndGet() == 1) {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(new byte[]{1, 2, 3});
                exchange.getResponseBody().flush();
                throw new IOException("connection lost");
            } else {
                exchange.sendResponseHeaders(200, 3);
                exchange.getResponseBody().write(new byte[]{1, 2, 3});
            }
            exchange.close();
        });
        Promise broken = new Promise();
        page.callNativeMethod("XYVoiceModule", "playVoiceMsg", url, broken);
        TestServer.await(broken::isSettled);
        // The cut download rejects the first play; the second play must fetch again rather than
        // reuse the partial file, so exactly two GETs are counted.
        assertTrue(broken.isRejected());

        Promise playing = new Promise();
        page.callNativeMethod("XYVoiceModule", "playVoiceMsg", url, playing);
        TestServer.await(playing::isSettled);
        assertFalse(playing.isRejected());
        assertEquals(2, gets.get());
    }

    @Test
    public void stoppingAVoiceMessageSettlesTheStopAndAPendingPlay() throws Exception {
        // 5000 ms long, so the message is still playing when stopVoiceMsg arrives.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Promise playing = new Promise();
        page.callNativeMethod("XYVoiceModule", "playVoiceMsg", server.serve("/msg.mp3", "audio/mpeg", new byte[]{1}), playing);
        TestServer.await(playing::isSettled);
        Promise stopped = new Promise();
        page.callNativeMethod("XYVoiceModule", "stopVoiceMsg", stopped);
        TestServer.await(stopped::isSettled);
        assertFalse(stopped.isRejected());

        CountDownLatch reply = new CountDownLatch(1);
        // reply is counted down only after the assertions, releasing whatever the server's handler
        // for this path waits on.
        String slow = server.notFoundAfter("/slow.mp3", reply);
        Promise pending = new Promise();
        page.callNativeMethod("XYVoiceModule", "playVoiceMsg", slow, pending);
        page.callNativeMethod("XYVoiceModule", "stopVoiceMsg", new Promise());
        // Checked right after the stop call without awaiting, so stopVoiceMsg itself must settle
        // the pending play.
        assertTrue(pending.isSettled());
        reply.countDown();
    }

    @Test
    public void aFailureDuringPlaybackTellsThePageItStopped() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
            // An IO error is scheduled 100 ms into a 5000 ms clip; the play promise still
            // resolves, and the failure later reaches the page as voiceMsgStop with errCode "-1".
            info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return info;
        });
        Promise playing = new Promise();
        page.callNativeMethod("XYVoiceModule", "playVoiceMsg", server.serve("/msg.mp3", "audio/mpeg", new byte[]{1}), playing);
        TestServer.await(playing::isSettled);
        assertFalse(playing.isRejected());

        TestServer.await(() -> event("voiceMsgStop") != null);
        assertEquals("-1", event("voiceMsgStop").getString("errCode"));
    }
}
