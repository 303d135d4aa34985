/*
 * Base recorder that the activity-side facade drives. Constructing one makes it the facade's live
 * recorder. Subclasses share the protected activity, listener, capture type, temp path and size
 * fields, and override the empty lifecycle hooks that the facade and activity call. Answers go
 * through mSRListener, which only logs until a caller replaces it.
 */
package com.rallaria.pandora.nsr;

import android.app.Activity;
import android.content.Intent;
import android.os.StatFs;

import com.rallaria.pandora.srp.ScreenRecordAssistant;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.log.LogUtil;

/**
 * Base of a recorder: it registers itself with {@link ScreenRecordAssistant} when constructed.
 * Capture types: 0 system (screen capture with the user's consent), 1 render texture, 2 surface;
 * -1 while unset.
 */
public abstract class IRecorderProtocol {
    private static final String TAG = "PSR IRecorderProtocol";
    /** Free space the recording's directory must have before a recording is prepared. */
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    /**
     * Answers of a recording: phase 1 while it starts, 2 once it runs. Code 0 on a finished file
     * (the message is its path); -19 low disk, -17 no capture activity, -15 cancelled by the user,
     * 1003 start failed, -7 exception, 1006 interrupted by another recorder.
     */
    public interface ScreenRecordListener {
        void onRecordResult(int phase, int code, String msg);
    }

    /**
     * mAct and mGameAct both start as the constructor's activity; mAct's cache directory is where
     * free space is measured.
     */
    protected Activity mAct;
    protected Activity mGameAct;
    /** Logs the answers until the caller hands in its own listener. */
    protected ScreenRecordListener mSRListener = (phase, code, msg) ->
            LogUtil.i(TAG, "onRecordResult " + phase + "," + code + "," + msg);
    /**
     * Stays -1 until a subclass sets it, so all three isCapture tests are false before then.
     */
    protected int mRecordType = -1;
    protected String mVideoPathTmp;
    protected int mVideoWidth;
    protected int mVideoHeight;

    public IRecorderProtocol(Activity activity) {
        mAct = activity;
        mGameAct = activity;
        // Registration replaces any recorder set earlier, so the most recently constructed
        // recorder receives the facade's events.
        ScreenRecordAssistant.setRecorder(this);
    }

    public void setScreenRecordListener(ScreenRecordListener listener) {
        mSRListener = listener;
    }

    public void initRecordEnv(Activity activity) {
        SRCommon.setContext(activity);
    }

    public boolean isFreeDiskSpaceEnough() {
        // Measures mAct's cache directory, not a chosen output path; the threshold is 100L * 1024
        // * 1024 = 104,857,600 bytes, and exactly that many free bytes counts as enough.
        return new StatFs(mAct.getCacheDir().getPath()).getAvailableBytes() >= MIN_FREE_BYTES;
    }

    public boolean isCaptureSystem() {
        return mRecordType == 0;
    }

    public boolean isCaptureTexture() {
        return mRecordType == 1;
    }

    public boolean isCaptureSurface() {
        return mRecordType == 2;
    }

    /**
     * Empty here and in the hooks below: each does nothing unless a subclass overrides it, so the
     * facade's calls are harmless on a subclass that leaves one out.
     */
    public void prepareRecordEnv(int type) {
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void stopRecord() {
    }

    public void stopServiceIfNeed() {
    }

    public void resumeRecord() {
    }

    public void pauseRecord() {
    }

    public void onPostRender() {
    }

    public void setShareRenderContext() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
