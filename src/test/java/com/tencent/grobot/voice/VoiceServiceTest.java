/*
 * Checks VoiceService from GRobotManager against the shadowed voice engine. initVoice sends
 * SetAppInfo with the open id, a start and stop of recording send StartRecording and
 * StopRecording, and notices fed through GVoiceManager drive the upload-then-recognize sequence
 * until the callback gets the text.
 */
package com.tencent.grobot.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.tencent.grobot.api.GRobot;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.core.VoiceCallback;
import com.tencent.grobot.gcloud.GVoiceManager;
import com.tencent.grobot.image.ImageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VoiceShadows.Game.class, VoiceShadows.Engine.class})
public class VoiceServiceTest {

    @Test
    public void recordsThroughTheVoiceEngineAndRelaysTheRecognizedText() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The activity, the VoiceShadows settings and the manager are static state that would
        // otherwise carry over from other tests, so each is set or reset here.
        GRobot.setActivity(game);
        VoiceShadows.supportGVoice = true;
        VoiceShadows.reached.clear();
        GRobotManager.onDestroy();
        // Also confirms that the manager hands out the concrete ImageService under "ImageService".
        assertTrue(GRobotManager.getInstance().getServices("ImageService") instanceof ImageService);
        VoiceService voice = (VoiceService) GRobotManager.getInstance().getServices("VoiceService");
        List<String> texts = new ArrayList<>();

        voice.initVoice(game, "open1");
        // The first request reaching the engine must be SetAppInfo carrying openID open1.
        assertTrue(VoiceShadows.reached.get(0).contains("\"name\":\"SetAppInfo\"") && VoiceShadows.reached.get(0).contains("\"openID\":\"open1\""));
        assertTrue(voice.startRecord(new VoiceCallback() {
            @Override
            public void onResult(int result, String msg, Object... data) {
            }

            @Override
            public void onSpeechToText(int errorCode, String text) {
                texts.add(errorCode + " " + text);
            }
        }));
        voice.stopRecord(0);
        // The upload notice with code 12293 carries fileID f1, and the service must follow it with
        // a SpeechToText request for that file id.
        GVoiceManager.OnGVoiceServiceNotify(VoiceShadows.notice("OnUploadFile",
                "{\"code\":12293,\"filePath\":\"rec.dat\",\"fileID\":\"f1\"}"));
        // Idling the main looper lets work posted from the notice handling run before the next
        // notice and before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        GVoiceManager.OnGVoiceServiceNotify(VoiceShadows.notice("OnSpeechToText", "{\"code\":0,\"result\":\"hello\"}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        String requests = String.join("\n", VoiceShadows.reached);
        assertTrue(requests, requests.contains("\"name\":\"StartRecording\""));
        assertTrue(requests, requests.contains("\"name\":\"StopRecording\""));
        assertTrue(requests, requests.contains("\"name\":\"SpeechToText\",\"args\":{\"fileID\":\"f1\""));
        // Exactly one text reaches onSpeechToText, recorded as "errorCode text".
        assertEquals(List.of("0 hello"), texts);
    }
}
