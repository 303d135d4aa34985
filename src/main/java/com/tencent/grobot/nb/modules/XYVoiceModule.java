/*
 * Bridges Hippy scripts to speech recording, text-to-speech and online playback of voice clips.
 * Recording goes through the VoiceService from GRobotManager. start begins recording with the
 * static voiceCallback and polls pollVoice every 500 ms, and onSpeechToText ends the poll and
 * posts a speechRecognized event. Playing a url uses MusicPlayer, whose onEvent codes settle the
 * one pending voicePromise and post voiceMsgStop events. Recording state, the poll timer and the
 * engine context are static, so every instance shares them and events go through the last
 * constructed instance's context.
 */
package com.tencent.grobot.nb.modules;

import android.util.Log;

import com.tencent.grobot.api.system.AppContexts;
import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.gcloud.GCloudSession;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.core.VoiceCallback;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.media.MusicPlayer;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyMethod;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.Promise;
import com.tencent.grobot_hippy.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.up.nb.core.utils.TLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@HippyNativeModule(name = XYVoiceModule.CLASSNAME)
public class XYVoiceModule extends HippyNativeModuleBase implements MusicPlayer.Listener {
    static final String CLASSNAME = "XYVoiceModule";
    /**
     * Static, so shared by all instances; start sets it from startRecord's return and stop clears
     * it.
     */
    static boolean isRecording = false;
    /**
     * Overwritten by each constructor; the static callback and voiceMsg use it to reach the script
     * event dispatcher.
     */
    private static HippyEngineContext hippyEngineContext;
    private static ScheduledExecutorService gvoicePollTimer;
    private static VoiceCallback voiceCallback = new VoiceCallback() {
        @Override
        public void onResult(int result, String msg, Object... data) {
        }

        @Override
        public void onSpeechToText(int errorCode, String text) {
            Log.e("voice", "onSpeechToText result  = " + text);
            shutdownGvoiceTimer();
            HippyMap dataMap = new HippyMap();
            dataMap.pushString("errCode", String.valueOf(errorCode));
            dataMap.pushString("text", text);
            dataMap.pushString("errMsg", "");
            // errCode is sent as a string and errMsg is always empty; the poll timer is already
            // shut down before the event is posted.
            hippyEngineContext.getModuleManager().getJavaScriptModule(EventDispatcher.class).receiveNativeEvent("speechRecognized", dataMap);
        }

    };

    public XYVoiceModule(HippyEngineContext hippyEngineContext) {
        super(hippyEngineContext);
        XYVoiceModule.hippyEngineContext = hippyEngineContext;
        // The module is its own player listener, so MusicPlayer events arrive in onEvent.
        musicPlayer = new MusicPlayer(AppContexts.host());
        musicPlayer.listener(this);
    }

    private final MusicPlayer musicPlayer;
    VoiceService voiceService = null;
    private String voiceUrl;
    /**
     * Only one playback promise is tracked. playVoiceMsg replaces it directly, while stopVoiceMsg
     * resolves the old one before replacing it.
     */
    private Promise voicePromise = null;
    /**
     * Set when onPause cuts off playback, so that onResume reports the interruption once with
     * errCode 3000.
     */
    private boolean needSendStopPlayingSignal = false;
    private boolean isPlaying;


    @Override
    public void onEvent(int result) {
        // Player result codes: 0 to 3 are failures passed to voiceError. 4 means playback started
        // and resolves the pending promise. 5 means playback finished and posts voiceMsgStop with
        // errCode 0. 6 means the player stopped and resolves the pending stop promise.
        switch (result) {
            case MusicPlayer.ERROR_DOWNLOAD_FAILED:
            case MusicPlayer.ERROR_PLAY_FAILED:
            case MusicPlayer.ERROR_URL:
            case MusicPlayer.ERROR_UNKNOWN_TYPE:
                isPlaying = false;
                voiceError(result);
                break;
            case MusicPlayer.EVENT_READY:
                isPlaying = true;
                voiceReady();
                break;
            case MusicPlayer.EVENT_COMPLETE:
                isPlaying = false;
                voiceMsg(voiceUrl, 0, "");
                break;
            case MusicPlayer.EVENT_STOP:
                voiceReady();
                break;
            default:
                break;
        }
    }

    /**
     * 开始
     */
    @HippyMethod(name = "start")
    public void start(Promise promise) {


        // A second start while recording rejects with code "3" and leaves the running recording
        // and its poll timer as they are.
        if (isRecording) {
            if (promise != null) {
                HippyMap errorMsg = new HippyMap();
                errorMsg.pushString("code", "3");
                errorMsg.pushString("msg", "now is recoding");
                promise.reject(errorMsg);
            }
            return;
        }

        TLog.i("voice", "start");
        if (voiceService == null) {
            // Fetched once and kept, so later start, playVoice and stopVoice calls reuse the same
            // service.
            voiceService = (VoiceService) GRobotManager.getInstance().getServices("VoiceService");
        }
        // A false return from startRecord is reported as missing microphone authorization, code
        // "1".
        isRecording = voiceService.startRecord(voiceCallback);
        if (isRecording) {
            // The poll starts only after startRecord succeeds; shutdownGvoiceTimer ends it when
            // recognized text arrives.
            poll();
            promise.resolve(null);
        } else {
            HippyMap errorMsg = new HippyMap();
            errorMsg.pushString("code", "1");
            errorMsg.pushString("msg", "not microphone Authorization");
            promise.reject(errorMsg);
        }

    }

    private void poll() {
        if (gvoicePollTimer == null) {
            gvoicePollTimer = Executors.newSingleThreadScheduledExecutor();
        }
        // First run is immediate, then every 500 ms on the single timer thread, until the executor
        // is shut down.
        gvoicePollTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                voiceService.pollVoice();
            }
        }, 0, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * Static so the static callback can reach it; nulling the field makes the next poll() create a
     * fresh executor.
     */
    private static void shutdownGvoiceTimer() {
        if (gvoicePollTimer != null) {
            gvoicePollTimer.shutdown();
            gvoicePollTimer = null;
        }
    }

    /**
     * 停止
     */
    @HippyMethod(name = "stop")
    public void stop(int type, Promise promise) {
        TLog.i("voice", "stop");
        if (voiceService != null) {
            // stopRecord is always called when a service exists. The promise then resolves only if
            // recording was marked active, and otherwise rejects with code "2". With no service it
            // rejects with code "1".
            voiceService.stopRecord(type);
            if (isRecording) {
                promise.resolve(null);
                isRecording = false;
            } else {
                if (promise != null) {
                    HippyMap errorMsg = new HippyMap();
                    errorMsg.pushString("code", "2");
                    errorMsg.pushString("msg", "voice is not recoding");
                    promise.reject(errorMsg);
                }
            }
        } else {
            isRecording = false;
            HippyMap errorMsg = new HippyMap();
            errorMsg.pushString("code", "1");
            errorMsg.pushString("msg", "voice Service not ready");
            promise.reject(errorMsg);
        }
    }

    /**
     * 播放语音url
     *
     * @param url 语音地址
     */
    @HippyMethod(name = "playVoiceMsg")
    public void playVoiceMsg(String url, Promise promise) {
        TLog.d("voice", "playVoice msg = " + url);
        voicePromise = promise;
        voiceUrl = url;
        // Settled later through onEvent: resolved on EVENT_READY, or rejected through voiceError
        // on a failure code.
        musicPlayer.playOnline(url);
    }

    /**
     * 停止播放语音
     */
    @HippyMethod(name = "stopVoiceMsg")
    public void stopVoiceMsg(Promise promise) {
        TLog.d("voice", "stopVoice");
        // A play still waiting for its start is resolved here. This promise is settled only by a
        // later player event.
        voiceReady();
        voicePromise = promise;
        musicPlayer.stop();
        isPlaying = false;
    }

    /**
     * 播放语音文字
     *
     * @param str 要播放的文字
     */
    @HippyMethod(name = "playVoice")
    public void playVoice(String str) {
        if (voiceService == null) {
            voiceService = (VoiceService) GRobotManager.getInstance().getServices("VoiceService");
        }
        String voiceType = "";
        Session session = Sessions.get("current_session");
        if (session instanceof GCloudSession) {
            GCloudSession gcloudSession = (GCloudSession) session;
            // Sessions that are not GCloudSession keep the empty voiceType.
            voiceType = gcloudSession.voiceType();
        }
        voiceService.playVoice(str, voiceType);
    }

    /**
     * 停止播放
     */
    @HippyMethod(name = "stopVoice")
    public void stopVoice() {
        if (voiceService == null) {
            voiceService = (VoiceService) GRobotManager.getInstance().getServices("VoiceService");
        }
        voiceService.stopVoice();
    }

    /**
     * 静音进入
     */
    @HippyMethod(name = "voiceWillEnterMute")
    public void voiceWillEnterMute() {
        // Reports 1 on entering mute and 0 on leaving it to the native status callback.
        JNIManager.statusCallback(1);
    }

    /**
     * 静音结束
     */
    @HippyMethod(name = "voiceDidExitMute")
    public void voiceDidExitMute() {
        JNIManager.statusCallback(0);
    }

    public void onPause() {
        // Acts only while a clip is playing; the stop event it may trigger finds no pending
        // promise unless one was set.
        if (isPlaying) {
            musicPlayer.stop();
            isPlaying = false;
            needSendStopPlayingSignal = true;
        }

    }

    public void onResume() {
        if (needSendStopPlayingSignal) {
            voiceMsg(voiceUrl, 3000, "");
            needSendStopPlayingSignal = false;
        }
    }

    /**
     * Each pending promise is settled once, since the field is cleared before rejecting. Codes 0
     * and 2 give "1" (bad url). Others give "2" and also post voiceMsgStop with -1, which is
     * posted as well when no promise is pending, as for a failure during playback.
     */
    private void voiceError(int errCode) {
        if (voicePromise != null) {
            Promise promise = voicePromise;
            voicePromise = null;
            HippyMap errorMsg = new HippyMap();
            switch (errCode) {
                case MusicPlayer.ERROR_URL:
                case MusicPlayer.ERROR_DOWNLOAD_FAILED:
                    errorMsg.pushString("code", "1");
                    errorMsg.pushString("msg", "url is empty or wrong");
                    promise.reject(errorMsg);
                    break;
                default:
                    errorMsg.pushString("code", "2");
                    errorMsg.pushString("msg", "play failed");
                    promise.reject(errorMsg);
                    break;
            }
        }
        if (errCode != MusicPlayer.ERROR_URL && errCode != MusicPlayer.ERROR_DOWNLOAD_FAILED) {
            voiceMsg(voiceUrl, -1, "");
        }
    }

    private void voiceReady() {
        if (voicePromise != null) {
            Promise promise = voicePromise;
            voicePromise = null;
            promise.resolve(null);
        }
    }

    /**
     * Posts voiceMsgStop with the clip url. errCode is 0 on completion, -1 on a playback failure
     * and 3000 when a pause cut the clip off.
     */
    private void voiceMsg(String url, int errCode, String errMsg) {
        HippyMap dataMap = new HippyMap();
        dataMap.pushString("errCode", String.valueOf(errCode));
        dataMap.pushString("url", url);
        dataMap.pushString("errMsg", errMsg);
        hippyEngineContext.getModuleManager().getJavaScriptModule(EventDispatcher.class).receiveNativeEvent("voiceMsgStop", dataMap);
    }
}
