/*
 * Captures the device screen through a MediaProjection virtual display and re-renders each frame,
 * with a watermark on top, into an encoder's input surface. All GL and display work runs on a
 * private looper thread. startGetDataThread starts it and blocks until the thread's handler
 * exists; after that, create, release and shutdown requests are posted as messages that the thread
 * handles in order. The virtual display writes into a Surface backed by a SurfaceTexture, and each
 * frame callback is rate-limited, blitted into the encoder's EGL window surface and stamped with
 * the SurfaceTexture timestamp. The end of setup, whether it succeeded or failed, is signalled by
 * notifying the shared mSyncLock.
 */
package com.rallaria.pandora.srp.media.record;

import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.media.gles.EglCore;
import com.rallaria.pandora.srp.media.gles.FullFrameRect;
import com.rallaria.pandora.srp.media.gles.OffscreenSurface;
import com.rallaria.pandora.srp.media.gles.Texture2dProgram;
import com.rallaria.pandora.srp.media.gles.WindowSurface;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.lang.ref.WeakReference;

public class GetScreenData {
    private static final String TAG = "PSR GetScreenData";
    private static final boolean DEBUG = false;
    private GetDataThread mGetDataThread;
    public static boolean dropFrame = false;
    /**
     * Notified once each time createVirtualDisplay finishes, on success or failure, so code
     * waiting on this lock is released either way; being static, it is shared by every instance.
     */
    public static final Object mSyncLock = new Object();
    /**
     * Static, so the capture Surface is shared across instances; it stays null until
     * createVirtualDisplay has run on the data thread, and release nulls it again.
     */
    private static Surface mSurface;
    /**
     * Minimum spacing between encoded frames in microseconds; every constructor call replaces the
     * initial 30, and being static, the newest instance sets it for all.
     */
    private static int mMinFrameIntervalUs = 30;

    public GetScreenData(MediaProjection mediaProjection, int width, int height, int density, Surface inputSurface, MediaEncoder.MediaEncoderListener listener) {
        mGetDataThread = new GetDataThread(mediaProjection, width, height, density, inputSurface, listener);
        // The configured frame rate, 30 by default, becomes an interval: 1000000 / 30 = 33333 µs.
        mMinFrameIntervalUs = 1000000 / UserSettings.getInt(100025, 30);
    }

    public Surface getSurface() {
        return mSurface;
    }

    /**
     * Must be called before the other methods; until the thread has published its handler,
     * getHandler throws "not ready".
     */
    public void startGetDataThread() {
        if (mGetDataThread != null) {
            mGetDataThread.start();
            mGetDataThread.waitUntilReady();
        }
    }

    public void createVirtualDisplay() {
        LogUtil.d(TAG, "createVirtualDisplay");
        final GetDataThread.GetDataHandler handler = mGetDataThread.getHandler();
        // Setup runs asynchronously on the data thread; completion is reported through the
        // listener and a notify on mSyncLock, not by this call returning.
        handler.sendMessage(handler.obtainMessage(GetDataThread.GetDataHandler.MSG_CREATE_VIRTUAL_DISPLAY));
    }

    public void release() {
        LogUtil.d(TAG, "release");
        dropFrame = false;
        final GetDataThread.GetDataHandler handler = mGetDataThread.getHandler();
        // Send this before shutdown: messages run in order, and the looper stops after the
        // shutdown message.
        handler.sendMessage(handler.obtainMessage(GetDataThread.GetDataHandler.MSG_RELEASE));
    }

    public void shutdown() {
        LogUtil.d(TAG, "shutdown");
        final GetDataThread.GetDataHandler handler = mGetDataThread.getHandler();
        handler.sendMessage(handler.obtainMessage(GetDataThread.GetDataHandler.MSG_SHUTDOWN));
        try {
            // Blocks the caller until run has returned; if interrupted, the interruption is only
            // logged and the thread may still be alive afterward.
            mGetDataThread.join();
        } catch (InterruptedException ie) {
            LogUtil.w(TAG, "Encoder thread join() was interrupted", ie);
        }
    }

    /**
     * Looper thread that owns the EGL context and every GL object, so context creation, per-frame
     * drawing and release all happen on one thread.
     */
    private static class GetDataThread extends Thread {

        private static final long TIME_RANGE = 20000;
        private final Object mLock = new Object();
        private GetDataHandler mHandler;
        private volatile boolean mReady = false;
        private VirtualDisplay mDisplay;
        MediaProjection mMediaProjection;
        int mWidth, mHeight, mDensity;
        Surface mInputSurface;
        private EglCore mEglCore;
        private WaterMarkTexture mWaterMarkTexture; // 水印
        private OffscreenSurface mOffscreenSurface;
        private WindowSurface mEncoderSurface;
        private SurfaceTexture mSurfaceTexture;
        private FullFrameRect mFullFrameBlit;
        private int mTextureId;
        /**
         * Reused for each frame's texture transform, so drawing allocates nothing per frame.
         */
        private final float[] mTmpMatrix = new float[16];
        /**
         * Microsecond time of the last frame that was drawn; 0 means no frame has arrived yet.
         */
        private long mLastFrameTime = 0;
        private boolean hasDropFirst = true;

        protected final MediaEncoder.MediaEncoderListener mListener;


        /**
         * Constructor.  Instantiates object, but does not start the thread running.
         */
        public GetDataThread(MediaProjection mediaProjection, int width, int height, int density, Surface inputSurface, MediaEncoder.MediaEncoderListener listener) {
            mListener = listener;
            mMediaProjection = mediaProjection;
            mWidth = width;
            mHeight = height;
            mDensity = density;
            mInputSurface = inputSurface;
        }

        @Override
        public void run() {
            Looper.prepare();

            // We need to create the Handler before reporting ready.
            mHandler = new GetDataHandler(this);

            LogUtil.d(TAG, "thread ready");
            // Setting the flag and notifying under mLock pairs with the wait loop in
            // waitUntilReady.
            synchronized (mLock) {
                mReady = true;
                mLock.notify();    // signal waitUntilReady()
            }

            // Dispatches messages and frame callbacks until shutdown quits the looper.
            Looper.loop();

            // Clearing the flag and handler afterwards makes later getHandler calls throw instead
            // of posting to a dead queue.
            synchronized (mLock) {
                mReady = false;
                mHandler = null;
            }
            LogUtil.d(TAG, "looper quit");
        }

        /**
         * Waits until the data thread is ready to receive messages.
         * <p>
         * Call from another thread.
         */
        public void waitUntilReady() {
            synchronized (mLock) {
                // The loop re-checks the flag, so waking before run has set it does not end the
                // wait; interrupts are swallowed and waiting continues.
                while (!mReady) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ie) { /* not expected */ }
                }
            }
        }

        /**
         * Returns the Handler used to send messages to the data thread.
         */
        public GetDataHandler getHandler() {
            synchronized (mLock) {
                // Confirm ready state.
                if (!mReady) {
                    throw new RuntimeException("not ready");
                }
            }
            return mHandler;
        }

        void shutdown() {
            LogUtil.d(TAG, "shutdown");
            // Reached only through MSG_SHUTDOWN on this thread, so myLooper returns this thread's
            // own looper.
            Looper.myLooper().quit();
        }

        /**
         * The SurfaceTexture was created on this looper thread, so its callbacks land here, where
         * the GL context lives. Frames closer than mMinFrameIntervalUs to the last drawn one are
         * skipped: at 33333 µs, frames at 0, 20000 and 40000 µs give draw, drop, draw. A dropped
         * frame leaves mLastFrameTime unchanged.
         */
        public void frameAvailableSoon() {
            if (mSurfaceTexture == null) {
                LogUtil.w(TAG, "frameAvailableSoon, released already.");
                return;
            }

            long curr = System.nanoTime() / 1000;
            boolean drop = false;
            if (mLastFrameTime == 0) {
                mLastFrameTime = curr;
            } else if ((curr - mLastFrameTime) < mMinFrameIntervalUs) {    // 虚拟显示，设置的帧率只是参考
                drop = true;
            } else {
                mLastFrameTime = curr;
            }

            // The image is latched even for a dropped frame, so its buffer is consumed and the
            // display can keep delivering new ones.
            mSurfaceTexture.updateTexImage();
            if (drop) return;

            try {
                mSurfaceTexture.getTransformMatrix(mTmpMatrix);
                // The encoder's window surface must be current before drawing, replacing the
                // offscreen surface made current during setup.
                mEncoderSurface.makeCurrent();
                GLES20.glViewport(0, 0, mWidth, mHeight);

                mFullFrameBlit.drawFrame(mTextureId, mTmpMatrix);

                // 画水印
                mWaterMarkTexture.draw();
                // The SurfaceTexture timestamp, in nanoseconds, becomes the frame's presentation
                // time; swapBuffers then submits the frame to the encoder input surface.
                mEncoderSurface.setPresentationTime(mSurfaceTexture.getTimestamp());
                mEncoderSurface.swapBuffers();
            } catch (Exception ex) {
                // A drawing error loses only this frame; later callbacks still try to draw.
                LogUtil.e(TAG, "frameAvailableSoon exception", ex);
            }
        }

        /**
         * Builds the capture pipeline in stages, and each failed stage reports its own listener
         * callback and returns; the finally block still notifies mSyncLock. The context is created
         * recordable so it can render into an encoder surface.
         */
        public void createVirtualDisplay() {
            try {
                try {
                    mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
                    // The offscreen surface lets the context be made current before the encoder
                    // window surface exists.
                    mOffscreenSurface = new OffscreenSurface(mEglCore, mWidth, mHeight);
                } catch (Exception ex) {
                    mListener.onOffScreenSurfaceFail();
                    LogUtil.e(TAG, "new OffscreenSurface Exception" + ex.getMessage());
                    return;
                }
                // the GL context must be current before the texture is created
                mOffscreenSurface.makeCurrent();
                mFullFrameBlit = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
                mTextureId = mFullFrameBlit.createTextureObject();
                // Frames written to the Surface built on this SurfaceTexture appear in the
                // external texture just created.
                mSurfaceTexture = new SurfaceTexture(mTextureId);
                mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);
                mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        frameAvailableSoon();
                    }
                });

                // 用 Texture 接收屏幕数据
                mSurface = new Surface(mSurfaceTexture);
                try {
                    mEncoderSurface = new WindowSurface(mEglCore, mInputSurface, false);
                    // 加上水印
                    mWaterMarkTexture = new WaterMarkTexture(mWidth, mHeight);
                    // AUTO_MIRROR mirrors the default display's content into mSurface. The display
                    // is created after the encoder surface and watermark, so no frame can arrive
                    // before they exist.
                    mDisplay = mMediaProjection.createVirtualDisplay(TAG, mWidth, mHeight, mDensity,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mSurface, null, null);
                } catch (Exception ex) {
                    // GL objects already built on this path stay allocated until release runs.
                    mListener.onCreateWindowSurfaceFail();
                    LogUtil.e(TAG, "new WindowSurface Exception" + ex.getMessage());
                    return;
                }
                mListener.onStartSuccess();
            } finally {
                synchronized (mSyncLock) {
                    try {
                        mSyncLock.notify();
                    } catch (Exception e) {
                        LogUtil.e(TAG, "syncLock error" + e.getMessage());
                    }
                }
            }
        }

        /**
         * Tears down in dependency order: the watermark and display first so no more frames are
         * drawn, then surfaces and texture, and EglCore last because the other GL objects rely on
         * it. Every step is null-checked, so running it after a partial setup or a second time
         * skips what is already gone.
         */
        public void release() {
            LogUtil.d(TAG, "release");
            if (mWaterMarkTexture != null) {
                mWaterMarkTexture.release();
                mWaterMarkTexture = null;
            }
            if (mDisplay != null) {
                mDisplay.release();
                mDisplay = null;
            }
            if (mEncoderSurface != null) {
                mEncoderSurface.release();
                mEncoderSurface = null;
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
            // -1 marks that no texture is live.
            mTextureId = -1;
            if (mFullFrameBlit != null) {
                mFullFrameBlit.release(true);
                mFullFrameBlit = null;
            }
            if (mOffscreenSurface != null) {
                mOffscreenSurface.release();
                mOffscreenSurface = null;
            }
            if (mEglCore != null) {
                mEglCore.release();
                mEglCore = null;
            }
        }

        /**
         * Handler for GetDataThread.  Used for messages sent from other threads
         * to the data thread.
         */
        private static class GetDataHandler extends Handler {

            /**
             * Message codes dispatched by handleMessage to the matching method on the data thread.
             */
            public static final int MSG_CREATE_VIRTUAL_DISPLAY = 2;
            public static final int MSG_RELEASE = 3;
            public static final int MSG_SHUTDOWN = 4;

            // This shouldn't need to be a weak ref, since we'll go away when the Looper quits,
            // but no real harm in it.
            private WeakReference<GetDataThread> mWeakThread;

            /**
             * Call from GetData thread.
             */
            public GetDataHandler(GetDataThread thread) {
                // Constructed in run on the data thread, so this handler posts to that thread's
                // looper.
                mWeakThread = new WeakReference<GetDataThread>(thread);
            }

            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;

                GetDataThread getDataThread = mWeakThread.get();
                if (getDataThread == null) {
                    LogUtil.w(TAG, "handleMessage:z weak ref is null");
                    return;
                }

                switch (what) {
                    case MSG_CREATE_VIRTUAL_DISPLAY:
                        getDataThread.createVirtualDisplay();
                        break;
                    case MSG_RELEASE:
                        getDataThread.release();
                        break;
                    case MSG_SHUTDOWN:
                        getDataThread.shutdown();
                        break;
                    default:
                        throw new RuntimeException("unknown message " + what);
                }
            }
        }

    }
}
