/*
 * Base of one recording track run on its own thread. After prepare, startRecording releases the
 * thread's wait; the thread then alternates encode and drain, writing samples to the muxer once
 * the codec's output format has given it a track, until stopRecording. On exit, even after an
 * exception, it releases the codec and input surface and calls the muxer's onEncoderStopped.
 * Subclasses supply prepare and either feed input in encode or render to the surface from
 * prepareVideoCodec.
 */
package com.rallaria.pandora.srp.media.record;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;

/**
 * One track of a recording. Its thread waits until the muxer starts the capture, then feeds its
 * codec (audio) and drains the codec's output into the muxer until a stop is asked; it then ends
 * the stream, releases all it holds and tells the muxer.
 */
public abstract class MediaEncoder implements Runnable {
    private static final String TAG = "PSR MediaEncoder";
    /**
     * Timeout of the dequeue calls: 10,000 us, i.e. 10 ms.
     */
    protected static final long TIMEOUT_US = 10_000;
    /** After a stop the end of the stream is awaited at most 100 x 10 ms. */
    private static final int EOS_TRIES = 100;
    /**
     * Longest wait, in milliseconds, for a frame source to finish its setup.
     */
    private static final long SOURCE_WAIT_MS = 3_000;
    private static final String VIDEO_MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;

    public interface MediaEncoderListener {
        void onAudioRecordFail();

        void onOffScreenSurfaceFail();

        void onCreateWindowSurfaceFail();

        void onStartSuccess();
    }

    protected final MediaMuxerWrapper mMuxer;
    protected final MediaEncoderListener mListener;
    protected MediaCodec mMediaCodec;
    /**
     * Volatile so the worker thread sees the stop and capture flags set from other threads; both
     * are also set under mSync to wake its wait.
     */
    protected volatile boolean mRequestStop;
    private volatile boolean mIsCapturing;
    private volatile boolean mSourceReady;
    /**
     * Set by drain when the end-of-stream buffer comes out; ends the loop after a stop.
     */
    private boolean mIsEOS;
    /**
     * -1 until the output format change registers the track; samples before that are dropped.
     */
    private int mTrackIndex = -1;
    private Surface mInputSurface;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private final Object mSync = new Object();

    /** Passes a frame source's events on and notes whether its surfaces were built. */
    protected final MediaEncoderListener mSourceListener = new MediaEncoderListener() {
        @Override
        public void onAudioRecordFail() {
            mListener.onAudioRecordFail();
        }

        @Override
        public void onOffScreenSurfaceFail() {
            mListener.onOffScreenSurfaceFail();
        }

        @Override
        public void onCreateWindowSurfaceFail() {
            mListener.onCreateWindowSurfaceFail();
        }

        @Override
        public void onStartSuccess() {
            // Set before forwarding so that startSource sees it after its wait.
            mSourceReady = true;
            mListener.onStartSuccess();
        }
    };

    public MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        mMuxer = muxer;
        mListener = listener;
        // Every encoder registers with its muxer at construction.
        muxer.addEncoder(this);
    }

    public void start(String threadName) {
        // Each call creates a new thread running run.
        new Thread(this, threadName).start();
    }

    /** Creates and starts the codec; called by the muxer's prepare. */
    abstract void prepare() throws IOException;

    /** Called on the game's render thread after each frame. */
    public void onPostRender() {
    }

    /** Feeds the codec once; returns whether it did, so that draining need not wait. */
    protected boolean encode() {
        return false;
    }

    protected void signalEndOfStream() {
        // Suits surface input; the audio subclass overrides this with an end-of-stream buffer.
        mMediaCodec.signalEndOfInputStream();
    }

    protected void release() {
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
            } catch (Exception e) {
                LogUtil.w(TAG, "codec stop", e);
            }
            mMediaCodec.release();
            mMediaCodec = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
    }

    void startRecording() {
        synchronized (mSync) {
            mIsCapturing = true;
            // notifyAll under the lock, so the flag and the wake-up cannot be missed by run's
            // wait.
            mSync.notifyAll();
        }
    }

    void stopRecording() {
        synchronized (mSync) {
            mRequestStop = true;
            mSync.notifyAll();
        }
    }

    /** An H.264 encoder fed through a surface; returns that surface. */
    protected Surface prepareVideoCodec(int width, int height, int bitRate) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, width, height);
        // Surface colour format: frames arrive through the input surface, not through buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // Frame rate from UserSettings key 100025, 30 when unset; a key frame every second.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, UserSettings.getInt(100025, 30));
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mMediaCodec = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface must come after configure and before start.
        mInputSurface = mMediaCodec.createInputSurface();
        mMediaCodec.start();
        return mInputSurface;
    }

    /**
     * Runs a frame source's start inside its lock, so that the notify that ends its setup cannot
     * come before the wait, and fails unless the source reported its surfaces built.
     */
    protected void startSource(Object lock, Runnable start) throws IOException {
        synchronized (lock) {
            start.run();
            try {
                // Times out after 3 s; a source that never reported success then makes this throw
                // below.
                lock.wait(SOURCE_WAIT_MS);
            } catch (InterruptedException e) {
                // Interruption is turned into IOException like the other setup failures.
                throw new IOException(e);
            }
        }
        if (!mSourceReady) {
            throw new IOException("frame source not ready");
        }
    }

    @Override
    public void run() {
        try {
            synchronized (mSync) {
                // Also leaves on a stop asked before capture starts.
                while (!mIsCapturing && !mRequestStop) {
                    mSync.wait();
                }
            }
            while (!mRequestStop) {
                // When encode fed the codec, drain does not block so feeding continues; otherwise
                // it waits up to 10 ms for output.
                drain(encode() ? 0 : TIMEOUT_US);
            }
            // Only a capturing encoder ends its stream; one stopped before start goes straight to
            // release.
            if (mIsCapturing) {
                signalEndOfStream();
                // At most 100 drains, each waiting up to 10 ms when nothing is ready.
                for (int i = 0; i < EOS_TRIES && !mIsEOS; i++) {
                    drain(TIMEOUT_US);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, Thread.currentThread().getName(), e);
        } finally {
            release();
            // Runs even after exceptions, so the muxer always learns that this encoder stopped.
            mMuxer.onEncoderStopped();
        }
    }

    private void drain(long timeoutUs) {
        while (true) {
            // Loops until no output is ready within the timeout or the end-of-stream buffer comes
            // out.
            int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, timeoutUs);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format change comes before the first encoded sample and gives this track its
                // muxer index.
                mTrackIndex = mMuxer.addTrack(mMediaCodec.getOutputFormat());
            } else if (index >= 0) {
                // Codec config buffers are skipped because their data travels in the format given
                // to addTrack; empty buffers and those before a track exists are not written
                // either.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mBufferInfo.size > 0
                        && mTrackIndex >= 0) {
                    mMuxer.writeSampleData(mTrackIndex, mMediaCodec.getOutputBuffer(index), mBufferInfo);
                }
                // Every dequeued buffer goes back to the codec, written or not.
                mMediaCodec.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mIsEOS = true;
                    return;
                }
            }
        }
    }
}
