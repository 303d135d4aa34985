/*
 * Static entry point that forwards the activity's result, focus and permission events to whichever
 * recorder registered last. Each call reads the volatile field once into a local, so the null
 * check and the call always use the same recorder, and any Throwable from the recorder is logged
 * rather than passed back to the activity.
 */
package com.rallaria.pandora.srp;

import android.content.Intent;

import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.srp.util.log.LogUtil;

/**
 * Static facade the game activity calls from its first resume on. It keeps the live recorder,
 * which registers itself when constructed, and hands it the activity's events. Every method is
 * a no-op while there is no recorder and never throws.
 */
public class ScreenRecordAssistant {
    private static final String TAG = "PSR ScreenRecordAssistant";
    /**
     * Written by each recorder's constructor; volatile so the activity's thread sees a recorder
     * registered on another thread.
     */
    private static volatile IRecorderProtocol sRecorder;

    public static void setRecorder(IRecorderProtocol recorder) {
        sRecorder = recorder;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        IRecorderProtocol recorder = sRecorder;
        if (recorder == null) return;
        try {
            recorder.handleActivityResult(requestCode, resultCode, data);
        } catch (Throwable t) {
            LogUtil.e(TAG, "onActivityResult", t);
        }
    }

    public static void onRecorderTrigger(boolean focused) {
        IRecorderProtocol recorder = sRecorder;
        if (recorder == null) return;
        try {
            // Gaining focus resumes recording and losing it pauses, e.g. focused=false calls
            // pauseRecord.
            if (focused) {
                recorder.resumeRecord();
            } else {
                recorder.pauseRecord();
            }
        } catch (Throwable t) {
            LogUtil.e(TAG, "onRecorderTrigger", t);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        IRecorderProtocol recorder = sRecorder;
        if (recorder == null) return;
        try {
            recorder.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Throwable t) {
            LogUtil.e(TAG, "onRequestPermissionsResult", t);
        }
    }
}
