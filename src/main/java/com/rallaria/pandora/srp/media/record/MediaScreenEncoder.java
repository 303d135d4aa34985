/*
 * Builds the video source for screen capture. prepare makes the codec through prepareVideoCodec
 * and gives it, with the projection and the display size, to GetScreenData, then hands a start-up
 * task to startSource. release tears that source down before the base class releases, then wakes
 * every thread waiting on mSyncProjectReleaseLock.
 */
package com.rallaria.pandora.srp.media.record;

import android.media.projection.MediaProjection;

import java.io.IOException;

/**
 * Video track of the screen: GetScreenData relays the projection's virtual display onto the
 * codec's input surface.
 */
public class MediaScreenEncoder extends MediaEncoder {
    /** Notified once the virtual display and its relay are released. */
    public static final Object mSyncProjectReleaseLock = new Object();
    private final MediaProjection mProjection;
    private final int mWidth;
    private final int mHeight;
    private final int mDensity;
    private final int mBitRate;
    private GetScreenData mScreenData;

    public MediaScreenEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, MediaProjection projection,
            int width, int height, int density, int bitRate) {
        super(muxer, listener);
        mProjection = projection;
        mWidth = width;
        mHeight = height;
        mDensity = density;
        mBitRate = bitRate;
    }

    @Override
    void prepare() throws IOException {
        mScreenData = new GetScreenData(mProjection, mWidth, mHeight, mDensity,
                prepareVideoCodec(mWidth, mHeight, mBitRate), mSourceListener);
        // The task starts the relay's thread before it creates the virtual display.
        startSource(GetScreenData.mSyncLock, () -> {
            mScreenData.startGetDataThread();
            mScreenData.createVirtualDisplay();
        });
    }

    @Override
    protected void release() {
        // The field is null after the first release, so a repeated call only repeats super.release
        // and the notify.
        if (mScreenData != null) {
            mScreenData.release();
            mScreenData.shutdown();
            mScreenData = null;
        }
        super.release();
        synchronized (mSyncProjectReleaseLock) {
            mSyncProjectReleaseLock.notifyAll();
        }
    }
}
