/*
 * Captures mono 16-bit PCM audio at 44100 Hz from the first audio source that works, for an audio
 * encoder to read. init does all the setup and starts capture, and it returns whether recording
 * actually began. start is empty, stop and release end capture, and both read methods forward to
 * the AudioRecord. The getters report the fixed format so the encoder can configure itself.
 */
package com.rallaria.pandora.srp.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.nio.ByteBuffer;

public class SystemAudioRecord implements AudioRecorder {
    private static final String TAG = "PSR SystemAudioRecord";
    private static final boolean DEBUG = true;

    /**
     * With 1024 samples per frame, the default capture buffer is 25 × 1024 = 25600 bytes.
     */
    public static final int FRAMES_PER_BUFFER = 25; 	// AAC, frame/buffer/sec
    public static final int SAMPLES_PER_FRAME = 1024;

    private static final int SAMPLE_RATE = 44100;
    /**
     * Reported to the encoder through getBitRate; capture itself does not use it.
     */
    private static final int BIT_RATE = 64000;
    private static final int BITS_PER_SAMPLE = 16;

    private static final int CHANNEL_COUNT = 1;
    private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;

    /**
     * Tried in this order by init, and the first one that initializes is kept.
     */
    private static final int[] AUDIO_SOURCES = new int[] {
            MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT, MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION, MediaRecorder.AudioSource.VOICE_RECOGNITION,
    };

    private AudioRecord mAudioRecord;

    public SystemAudioRecord() {
    }

    @Override
    public boolean init() {
        // Always refuses when music-in-game is supported, so callers take their audio-failure
        // path.
        if (DefaultSettings.getInstance().getSupportMusicInGame()) {
            return false;
        }
        boolean res = false;
        try {
            final int min_buffer_size = AudioRecord.getMinBufferSize(
                    SAMPLE_RATE, CHANNEL_MASK,
                    AudioFormat.ENCODING_PCM_16BIT);
            int buffer_size = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
            // Rounds up to whole frames and doubles the result. For example, a minimum of 30000
            // gives (29 + 1) × 1024 × 2 = 61440 bytes; a minimum of 4096 keeps 25600.
            if (buffer_size < min_buffer_size)
                buffer_size = ((min_buffer_size / SAMPLES_PER_FRAME) + 1)
                        * SAMPLES_PER_FRAME * 2;

            // Use the first audio source that initializes successfully
            for (final int source : AUDIO_SOURCES) {
                try {
                    mAudioRecord = new AudioRecord(source, SAMPLE_RATE, CHANNEL_MASK, AudioFormat.ENCODING_PCM_16BIT,
                            buffer_size);
                    // An instance that failed to initialize is released before the next source is
                    // tried, so at most one live instance is kept.
                    if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        mAudioRecord.release();
                        mAudioRecord = null;
                    }
                } catch (final Exception e) {
                    mAudioRecord = null;
                }
                if (mAudioRecord != null) break;
            }
            if (mAudioRecord != null) {
                mAudioRecord.startRecording();
                // A denied permission may not throw, so the recording state is checked. On a false
                // result mAudioRecord can still be set, and the caller's stop and release clean it
                // up.
                if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    res = true;
                } else {
                    LogUtil.e(TAG, "audioRecord permission denied");
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Init AudioCapture", e);
        }
        return res;
    }

    /**
     * Empty because capture has already started inside init.
     */
    @Override
    public void start() {

    }

    @Override
    public void stop() {
        if (mAudioRecord != null) {
            try {
                mAudioRecord.stop();
            } catch (Exception e) {
                LogUtil.e(TAG, "Stop exception", e);
            }
        }
    }

    @Override
    public void release() {
        if(mAudioRecord != null) {
            mAudioRecord.release();
        }
    }

    @Override
    public int read(final ByteBuffer buffer, int size) {
        // Returns 0 with no recorder; otherwise returns AudioRecord's byte count or its negative
        // error code.
        if (mAudioRecord != null) {
            return mAudioRecord.read(buffer, size);
        }
        return 0;
    }

    @Override
    public int read(final byte[] buffer, int offsetInBytes, int sizeInBytes) {
        if (mAudioRecord != null) {
            return mAudioRecord.read(buffer, offsetInBytes, sizeInBytes);
        }
        return 0;
    }

    @Override
    public int getBitRate() {
        return BIT_RATE;
    }

    @Override
    public int getBitsPerSample() {
        return BITS_PER_SAMPLE;
    }

    @Override
    public int getChannelCount() {
        return CHANNEL_COUNT;
    }

    @Override
    public int getChannelMask() {
        return CHANNEL_MASK;
    }

    @Override
    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    @Override
    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }
}
