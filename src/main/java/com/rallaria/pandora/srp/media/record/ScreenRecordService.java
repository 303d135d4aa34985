/*
 * Records the screen into a file by turning the result code and data carried by the start intent
 * into a MediaProjection. That projection feeds a screen encoder, and an optional audio encoder
 * writes into the same muxer. startRecord acts as a toggle: with no muxer it starts a recording,
 * and with one it stops it. Every start, stop, pause and resume runs under sSync. A failed start
 * reports code 1/1003 to the listener and tears down through stopRecord. A projection callback
 * reports 2/1006 when the projection stops more than 500 ms after it was obtained.
 */
package com.rallaria.pandora.srp.media.record;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;

import com.rallaria.pandora.nsr.RecordService;
import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;

public class ScreenRecordService extends RecordService {
    private static final String TAG = "PSR ScreenRecordService";

    private MediaProjection mProjection;
    /**
     * Set right after getMediaProjection returns, so the callback can measure how long the
     * projection has been running.
     */
    private long mStartTime = 0;
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection.Callback mMediaProjectionCB;

    /**
     * Takes the projection manager from the given context; onCreate later replaces it with the
     * service's own.
     */
    public ScreenRecordService(Context context) {
        super(context);
        LogUtil.v(TAG, "ScreenRecordService start");
        mMediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Leaves mMediaProjectionManager null until onCreate runs, so startRecord depends on onCreate
     * having happened first.
     */
    public ScreenRecordService() {
    }

    @Override public void onCreate() {
        super.onCreate();
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    @Override
    public void startRecord(Intent intent) {
        synchronized (sSync) {
            String errorMsg = "";
            // A null muxer means nothing is recording, so this call starts one; otherwise the call
            // stops the running recording.
            if (mMuxer == null) {
                // A flag left from an earlier recording would hide this start's failure.
                mIsMuxerSuccess = false;
                // The intent also serves as the result data passed to getMediaProjection, so it
                // must hold the projection grant along with these extras.
                int resultCode  = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_RESULT_CODE", 0);
                String fileName = intent.getStringExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FILE_PATH");
                int videoBitRate = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_BIT_RATE", 0);
                int videoWidth = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FORMAT_WIDTH", 0);
                int videoHeight = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FORMAT_HEIGHT", 0);
                // Both default to 1; only a value of 2 for both, together with the music-in-game
                // setting, selects the Wwise recorder.
                int audioSource = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_AUDIO_SOURCE", 1);
                int audioEngineType = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_AUDIO_ENGINE_TYPE", 1);
                mType = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_TYPE", -1);
                logVideoConfig(videoBitRate, videoWidth, videoHeight, fileName);
                try {
                    // Unregistering before stop() means ending the old projection cannot be
                    // reported as an interruption of the new recording.
                    if(mProjection != null) {
                        if(null != mMediaProjectionCB){
                            mProjection.unregisterCallback(mMediaProjectionCB);
                            mMediaProjectionCB = null;
                        }
                        mProjection.stop();
                        mProjection = null;
                        LogUtil.i(TAG, "mProjection is closed!");
                    }
                    // On recent Android versions a media projection may only be obtained while the
                    // service runs in the foreground, so this must come before getMediaProjection.
                    startForegroundIfNeed();
                    mProjection = mMediaProjectionManager.getMediaProjection(resultCode, intent);
                    mStartTime = System.currentTimeMillis();
                    // A null projection skips all setup, so mIsMuxerSuccess stays false and the
                    // finally block reports 1003 with an empty message.
                    if(mProjection != null){
                        if (null == mMediaProjectionCB) {
                            mMediaProjectionCB = new MediaProjection.Callback() {
                                @Override
                                public void onStop() {
                                    super.onStop();
                                    long stopTimestamp = System.currentTimeMillis();
                                    // For example, a stop 300 ms after the start gives recordTime
                                    // 300 and is ignored, while a stop after 2000 ms reports
                                    // 2/1006.
                                    long recordTime = stopTimestamp - mStartTime;
                                    // Only report stops that happen after the projection had been running a while
                                    if (mSRListener != null && recordTime > 500) {
                                        mSRListener.onRecordResult(2, 1006,
                                                "interrupted by other recorder");
                                    }
                                }
                            };
                            mProjection.registerCallback(mMediaProjectionCB, null);
                        }
                         // Density comes from the SRCommon context, not from this service's
                         // context.
                         final DisplayMetrics metrics = SRCommon.getContext().getResources().getDisplayMetrics();
                         final int density = metrics.densityDpi;
                         LogUtil.v(TAG, "startRecording:");
                         // The muxer is built before the encoders because each encoder is given it
                         // at construction.
                         mMuxer = new MediaMuxerWrapper(fileName, mMediaMuxerListener);
                         mMediaEncoder = new MediaScreenEncoder(mMuxer, mMediaEncoderListener,
                                 mProjection, videoWidth, videoHeight, density, videoBitRate);
                         mMediaEncoder.start("GR-ScreenEncoder");

                        AudioRecorder audioRecord = null;
                        // Wwise is used only when music-in-game is supported and the source and
                        // engine are both 2. Otherwise the system recorder is used if setting
                        // 100027 is on, which it is by default. SystemAudioRecord.init returns
                        // false whenever music-in-game is supported.
                        if (DefaultSettings.getInstance().getSupportMusicInGame() && audioSource == 2
                                && audioEngineType == 2) {
                            audioRecord =  new WwiseAudioRecorder();
                            LogUtil.i(TAG, "use wwise audio recorder");
                        }
                        if (UserSettings.getBoolean(100027, true) && audioRecord == null) {
                            audioRecord = new SystemAudioRecord();
                        }
                        // When audio setup fails, the recorder is stopped and released and the
                        // listener is told, but the video recording still goes ahead.
                        if (audioRecord != null && audioRecord.init()){
                            new MediaAudioEncoder(mMuxer, mMediaEncoderListener, audioRecord).start("GR-AudioEncoder");
                        } else {
                            if (audioRecord != null) {
                                audioRecord.stop();
                                audioRecord.release();
                            }
                            mMediaEncoderListener.onAudioRecordFail();
                        }
                         // prepare and startRecording run only after every encoder has been
                         // attached and started.
                         mMuxer.prepare();
                         mMuxer.startRecording();
                        startDurationTimer();
                        // Set as the last step, so any exception thrown earlier leaves it false
                        // for the finally block.
                        mIsMuxerSuccess = true;
                    }
                 } catch (IOException e) {
                     errorMsg = e.getMessage();
                     LogUtil.e(TAG, "startScreenRecord:", e);
                } catch (Exception e) {
                    errorMsg = e.getMessage();
                    LogUtil.e(TAG, "mMediaProjection stop fail:" + e.getMessage());
                } catch (Throwable throwable) {
                     // Catching Throwable turns errors as well as exceptions into the 1003 report
                     // instead of letting them propagate.
                     errorMsg = throwable.getMessage();
                } finally {
                    // stopRecord re-enters sSync, which Java monitors allow, and undoes whatever
                    // part of the setup succeeded.
                    if (!mIsMuxerSuccess) {
                        if (null != mSRListener) {
                            mSRListener.onRecordResult(1, 1003, errorMsg);
                        }
                        stopRecord();
                    }
                }
            } else {
                stopRecord();
            }
        }
    }

    @Override
    public void stopRecord() {
        synchronized (sSync) {
            // Only the callback is detached here; the projection object stays until the next
            // startRecord stops it.
            if(mProjection != null) {
                if(null != mMediaProjectionCB){
                    mProjection.unregisterCallback(mMediaProjectionCB);
                    mMediaProjectionCB = null;
                }
            }
            if (mMuxer != null) {
                // The encoder reference is only dropped below; stopRecording on the muxer is the
                // only stop call made here.
                mMuxer.stopRecording();
                mMuxer = null;
            }
            if (mMediaEncoder != null) {
                mMediaEncoder = null;
            }

            // Cancels the timer created by startDurationTimer, so it stops running once the
            // recording ends.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    @Override
    public void pauseRecord() {
        // Does nothing when idle; pause and resume act only through the muxer.
        synchronized (sSync) {
            if (mMuxer != null) {
                mMuxer.pauseRecording();
            }
        }
    }

    @Override
    public void resumeRecord() {
        synchronized (sSync) {
            if (mMuxer != null) {
                mMuxer.resumeRecording();
            }
        }
    }

    /**
     * Left empty because screen frames arrive through the projection, not through render
     * callbacks.
     */
    @Override
    public void onPostRender() {

    }
}
