/*
 * Records frames drawn by the app's own renderer into a file. A surface encoder sized from the
 * intent and an optional audio encoder share one muxer. startRecord toggles between starting and
 * stopping based on whether a muxer exists, and any failure reports code 1/1003 and tears down
 * through stopRecord. The renderer drives frame capture by calling onPostRender after each frame.
 */
package com.rallaria.pandora.srp.media.record;

import android.content.Intent;

import com.rallaria.pandora.nsr.RecordService;
import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;

public class SurfaceRecordService extends RecordService {
    private static final String TAG = "PSR SurfaceRecordService";

    /**
     * Needs no context or projection, because frames come from the app's own rendering.
     */
    public SurfaceRecordService() {
        LogUtil.v(TAG, "SurfaceRecordService start");
    }

    @Override
    public void startRecord(Intent intent) {
        synchronized (sSync) {
            String errorMsg = "";
            // A null muxer means idle, so this call starts a recording; otherwise the same call
            // stops the current one.
            if (mMuxer == null) {
                // A flag left from an earlier recording would hide this start's failure.
                mIsMuxerSuccess = false;
                String fileName = intent.getStringExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FILE_PATH");
                int videoBitRate = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_BIT_RATE", 0);
                int videoWidth = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FORMAT_WIDTH", 0);
                int videoHeight = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FORMAT_HEIGHT", 0);
                // Both default to 1, which never selects the Wwise recorder.
                int audioSource = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_AUDIO_SOURCE", 1);
                int audioEngineType = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_AUDIO_ENGINE_TYPE", 1);
                mType = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_TYPE", -1);
                logVideoConfig(videoBitRate, videoWidth, videoHeight, fileName);
                try {
                    LogUtil.v(TAG, "startRecording");
                    // The muxer comes first because both encoders take it in their constructors.
                    mMuxer = new MediaMuxerWrapper(fileName, mMediaMuxerListener);
                    mMediaEncoder = new MediaSurfaceEncoder(mMuxer, mMediaEncoderListener, videoWidth, videoHeight, videoBitRate);
                    mMediaEncoder.start("GR-SurfaceEncoder");

                    AudioRecorder audioRecord = null;
                    if (DefaultSettings.getInstance().getSupportMusicInGame() && audioSource == 2
                            && audioEngineType == 2) {
                        audioRecord =  new WwiseAudioRecorder();
                        LogUtil.i(TAG, "use wwise audio recorder");
                    }
                    // Setting 100027 defaults to true; SystemAudioRecord.init fails whenever
                    // music-in-game is supported, which sends that case to the failure branch
                    // below.
                    if (UserSettings.getBoolean(100027, true) && audioRecord == null) {
                        audioRecord = new SystemAudioRecord();
                    }
                    // When audio init fails, the recorder is cleaned up and the listener notified,
                    // but the video recording continues.
                    if (audioRecord != null && audioRecord.init()){
                        new MediaAudioEncoder(mMuxer,  mMediaEncoderListener, audioRecord).start("GR-AudioEncoder");
                    } else {
                        if (audioRecord != null) {
                            audioRecord.stop();
                            audioRecord.release();
                        }
                        mMediaEncoderListener.onAudioRecordFail();
                    }
                    mMuxer.prepare();
                    mMuxer.startRecording();
                    startDurationTimer();
                    // Reached only if every step above succeeded, so the finally block can tell
                    // success from failure by this flag alone.
                    mIsMuxerSuccess = true;
                } catch (IOException e) {
                    errorMsg = e.getMessage();
                    LogUtil.e(TAG, "startSurfaceRecord:", e);
                } catch (Exception e) {
                    errorMsg = e.getMessage();
                    LogUtil.e(TAG, "startSurfaceRecord stop fail:" + e.getMessage());
                } catch (Throwable throwable) {
                    // Catching Throwable means errors also end up as the 1003 report rather than
                    // escaping the lock.
                    errorMsg = throwable.getMessage();
                } finally {
                    if (!mIsMuxerSuccess) {
                        if (null != mSRListener) {
                            mSRListener.onRecordResult(1, 1003, errorMsg);
                        }
                        // stopRecord takes sSync again, which is allowed because Java monitors are
                        // reentrant, and clears the partial setup.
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
            if (mMuxer != null) {
                // The encoder is not stopped here; only the muxer is told to stop, and the encoder
                // reference is dropped.
                mMuxer.stopRecording();
                mMuxer = null;
            }
            if (mMediaEncoder != null) {
                mMediaEncoder = null;
            }

            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    @Override
    public void pauseRecord() {
        synchronized (sSync) {
            // A no-op when nothing is recording.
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

    @Override
    public void onPostRender() {
        // Copies the field into a local without locking, so the render thread never blocks on
        // sSync. A concurrent stopRecord nulling the field between the check and the call cannot
        // cause a null dereference.
        MediaEncoder encoder = mMediaEncoder;
        if (encoder != null) {
            encoder.onPostRender();
        }
    }
}
