/*
 * Gathers the encoded samples of several MediaEncoders into one MPEG-4 file through MediaMuxer.
 * Each encoder calls addTrack once its format is known, then writeSampleData for each sample, then
 * onEncoderStopped when it is done. The muxer starts on the last addTrack and is stopped and
 * released on the last onEncoderStopped. Pause and resume only keep time: samples that arrive
 * while paused are dropped, and the total paused time is subtracted from every later timestamp.
 */
package com.rallaria.pandora.srp.media.record;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the encoders' tracks into one MP4. The file starts once every encoder has its track, is
 * finished once every encoder has stopped, and is deleted when nothing was written. Samples of a
 * pause are dropped and the later ones moved back by its length.
 */
public class MediaMuxerWrapper {
    private static final String TAG = "PSR MediaMuxerWrapper";

    public interface MediaMuxerListener {
        void onMuxerStopped(String path, boolean written);
    }

    private final String mPath;
    private final MediaMuxerListener mListener;
    private final MediaMuxer mMediaMuxer;
    /**
     * Both counters are compared to this list's size, so every encoder must be added before the
     * first addTrack; adding one later changes the number they wait for.
     */
    private final List<MediaEncoder> mEncoders = new ArrayList<>();
    private int mTrackCount;
    private int mStoppedCount;
    private boolean mIsStarted;
    private boolean mPaused;
    private long mPauseStartUs;
    /**
     * Sum of all finished pauses in microseconds; only resumeRecording adds to it, so a pause that
     * is never resumed is never counted.
     */
    private long mPausedUs;

    public MediaMuxerWrapper(String path, MediaMuxerListener listener) throws IOException {
        mPath = path;
        mListener = listener;
        mMediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    synchronized void addEncoder(MediaEncoder encoder) {
        mEncoders.add(encoder);
    }

    public void prepare() throws IOException {
        for (MediaEncoder encoder : mEncoders) {
            encoder.prepare();
        }
    }

    public void startRecording() {
        for (MediaEncoder encoder : mEncoders) {
            encoder.startRecording();
        }
    }

    public void stopRecording() {
        for (MediaEncoder encoder : mEncoders) {
            encoder.stopRecording();
        }
    }

    public synchronized void pauseRecording() {
        if (!mPaused) {
            mPaused = true;
            mPauseStartUs = System.nanoTime() / 1000;
        }
    }

    public synchronized void resumeRecording() {
        if (mPaused) {
            mPaused = false;
            mPausedUs += System.nanoTime() / 1000 - mPauseStartUs;
        }
    }

    synchronized int addTrack(MediaFormat format) {
        int track = mMediaMuxer.addTrack(format);
        // MediaMuxer accepts tracks only before start, so it starts when the last track arrives:
        // with two encoders the first call leaves the count at 1, and only the second call starts
        // it.
        if (++mTrackCount == mEncoders.size()) {
            mMediaMuxer.start();
            mIsStarted = true;
        }
        return track;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Samples that arrive before start are dropped as well, since the muxer cannot take them
        // yet.
        if (mIsStarted && !mPaused) {
            // This changes the caller's BufferInfo in place. Example: after a 2,000,000 µs pause,
            // a sample stamped 7,500,000 is written at 5,500,000, which closes the gap.
            info.presentationTimeUs -= mPausedUs;
            mMediaMuxer.writeSampleData(track, data, info);
        }
    }

    synchronized void onEncoderStopped() {
        // Only the last encoder to stop finishes the file; the earlier ones just count.
        if (++mStoppedCount < mEncoders.size()) {
            return;
        }
        // A muxer that never started holds no track data, so the file is reported as not written
        // and is deleted.
        boolean written = mIsStarted;
        try {
            if (mIsStarted) {
                // MediaMuxer.stop can throw IllegalStateException when it cannot finish the file,
                // and the file is then dropped just like an unstarted one.
                mMediaMuxer.stop();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "stop", e);
            written = false;
        }
        // Released on every path, whether the muxer started or not.
        mMediaMuxer.release();
        if (!written) {
            new File(mPath).delete();
        }
        mListener.onMuxerStopped(mPath, written);
    }
}
