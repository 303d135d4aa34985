/*
 * Receives frames through a Surface it creates and re-renders each one, with a watermark drawn
 * over it, into an encoder's input surface. A private looper thread owns the EGL context and all
 * GL objects. startGetDataThread starts it and waits for its handler, and createVirtualDisplay,
 * release and shutdown post messages that the thread runs in order. Once setup has run, getSurface
 * returns the Surface a producer should draw into; each arriving frame is rate-limited, blitted
 * with the texture transform and stamped with its SurfaceTexture timestamp. Setup completion,
 * successful or failed, is signalled by notifying mSyncLock.
 */
package com.rallaria.pandora.srp.media.record;

import android.graphics.SurfaceTexture;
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

public class GetSurfaceData {
    private static final String TAG = "PSR GetSurfaceData";
    private final GetDataThread mGetDataThread;
    /**
     * Notified at the end of every setup attempt, including failed ones, so a thread waiting here
     * is always woken; static, so shared by all instances.
     */
    public static final Object mSyncLock = new Object();
    /**
     * Minimum microseconds between drawn frames; static, so each new instance overwrites the value
     * for all.
     */
    private static int mMinFrameIntervalUs = 30;

    public GetSurfaceData(int width, int height, Surface inputSurface, MediaEncoder.MediaEncoderListener listener) {
        mGetDataThread = new GetDataThread(width, height, inputSurface, listener);
        // The configured frame rate, default 30, becomes 1000000 / 30 = 33333 µs between frames.
        mMinFrameIntervalUs = 1000000 / UserSettings.getInt(100025, 30);
    }

    public Surface getSurface() {
        if (mGetDataThread != null) {
            // Null until createVirtualDisplay has run on the data thread, and null again after
            // release.
            return mGetDataThread.getSurface();
        } else {
            return null;
        }
    }

    /**
     * Must be called first; before the thread publishes its handler, the other methods fail in
     * getHandler with "not ready".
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
        // Setup happens later on the data thread; the listener and mSyncLock report when it is
        // done.
        handler.sendMessage(handler.obtainMessage(GetDataThread.GetDataHandler.MSG_CREATE_VIRTUAL_DISPLAY));
    }


    public void release() {
        LogUtil.d(TAG, "release");
        final GetDataThread.GetDataHandler handler = mGetDataThread.getHandler();
        // Post this before shutdown, since messages run in order and the looper stops after the
        // shutdown message.
        handler.sendMessage(handler.obtainMessage(GetDataThread.GetDataHandler.MSG_RELEASE));
    }

    public void shutdown() {
        LogUtil.d(TAG, "shutdown");
        final GetDataThread.GetDataHandler handler = mGetDataThread.getHandler();
        handler.sendMessage(handler.obtainMessage(GetDataThread.GetDataHandler.MSG_SHUTDOWN));
        try {
            // Waits for run to return; an interruption is only logged, so the thread may outlive
            // this call.
            mGetDataThread.join();
        } catch (InterruptedException ie) {
            LogUtil.w(TAG, "Encoder thread join() was interrupted", ie);
        }
    }

    /**
     * Looper thread holding the EGL context; setup, every frame draw and teardown run here so all
     * GL calls share one context.
     */
    private static class GetDataThread extends Thread {

        private final Object mLock = new Object();
        private GetDataHandler mHandler;
        private volatile boolean mReady = false;
        private final int mWidth;
        private final int mHeight;
        private final Surface mInputSurface;
        /**
         * The Surface a producer writes frames into; it is backed by mSurfaceTexture.
         */
        private Surface mSurface;
        private EglCore mEglCore;
        private WaterMarkTexture mWaterMarkTexture; // 水印
        private OffscreenSurface mOffscreenSurface;
        private WindowSurface mEncoderSurface;
        private SurfaceTexture mSurfaceTexture;
        private FullFrameRect mFullFrameBlit;
        private int mTextureId;
        private final float[] mTmpMatrix = new float[16];
        private final MediaEncoder.MediaEncoderListener mListener;
        /**
         * Microsecond time of the last drawn frame; 0 means none has arrived yet.
         */
        private long mLastFrameTime = 0;

        /**
         * Constructor.  Instantiates object, but does not start the thread running.
         */
        public GetDataThread(int width, int height, Surface inputSurface, MediaEncoder.MediaEncoderListener listener) {
            mWidth = width;
            mHeight = height;
            mInputSurface = inputSurface;
            mListener = listener;
        }


        public Surface getSurface() {
            return mSurface;
        }

        @Override
        public void run() {
            Looper.prepare();

            // We need to create the Handler before reporting ready.
            mHandler = new GetDataHandler(this);

            LogUtil.d(TAG, "thread ready");
            synchronized (mLock) {
                // Set and notified under mLock to pair with the wait loop in waitUntilReady.
                mReady = true;
                mLock.notify();    // signal waitUntilReady()
            }

            // Runs message and frame callbacks until shutdown quits the looper.
            Looper.loop();

            // After the loop ends, getHandler throws rather than returning a handler for a stopped
            // queue.
            synchronized (mLock) {
                mReady = false;
                mHandler = null;
            }
        }

        /**
         * Callbacks arrive on this thread because the SurfaceTexture was created here. A frame is
         * skipped when it follows the last drawn one by less than mMinFrameIntervalUs: with 33333
         * µs, frames at 0, 20000 and 40000 µs are drawn, dropped and drawn. A dropped frame leaves
         * mLastFrameTime unchanged.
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
            // Latching before the drop check consumes the buffer, so the producer is not left
            // waiting on an unread frame.
            mSurfaceTexture.updateTexImage();
            if (drop) return;
            try {
                mSurfaceTexture.getTransformMatrix(mTmpMatrix);
                // Rendering targets the encoder surface, so it has to be current in place of the
                // offscreen one.
                mEncoderSurface.makeCurrent();
                GLES20.glViewport(0, 0, mWidth, mHeight);

                mFullFrameBlit.drawFrame(mTextureId, mTmpMatrix);

                // 画水印
                mWaterMarkTexture.draw();
                // The frame's nanosecond SurfaceTexture timestamp becomes its encoder presentation
                // time before swapBuffers submits it.
                mEncoderSurface.setPresentationTime(mSurfaceTexture.getTimestamp());
                mEncoderSurface.swapBuffers();
            } catch (Exception ex) {
                // Only this frame is lost on an error; the next callback draws again.
                LogUtil.e(TAG, "frameAvailableSoon exception", ex);
            }
        }

        /**
         * Each setup stage that fails fires its own listener callback and returns, yet the finally
         * block still notifies mSyncLock. The recordable flag lets the context draw into an
         * encoder surface.
         */
        public void createVirtualDisplay() {
            try {
                try {
                    mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
                    // A pbuffer surface gives the context something to be current on before the
                    // encoder window surface exists.
                    mOffscreenSurface = new OffscreenSurface(mEglCore, mWidth, mHeight);
                } catch (Exception ex) {
                    mListener.onOffScreenSurfaceFail();
                    LogUtil.e(TAG, "new OffscreenSurface Exception" + ex.getMessage());
                    return;
                }
                // the GL context must be current before the texture is created
                mOffscreenSurface.makeCurrent();
                // Gamma 矫正
                if (UserSettings.getInt(103206, 12) == 12) {
                    // The setting at its default 12 selects the plain external-texture program;
                    // any other value selects the gamma-correcting one.
                    mFullFrameBlit = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
                } else {
                    mFullFrameBlit = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT_GAMMA_CORRECTION));
                }
                mTextureId = mFullFrameBlit.createTextureObject();
                // The texture must exist before the SurfaceTexture, which feeds every frame
                // written to mSurface into it.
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
                } catch (Exception ex) {
                    // Objects already built here stay allocated until release.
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
         * Waits until the data thread is ready to receive messages.
         * <p>
         * Call from another thread.
         */
        public void waitUntilReady() {
            synchronized (mLock) {
                // Re-checks the flag after each wake-up; interrupts are ignored and the wait goes
                // on.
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
                    // Before run has set the flag, or after the looper has quit, no handler can be
                    // used.
                    throw new RuntimeException("not ready");
                }
            }
            return mHandler;
        }

        /**
         * Releases consumers before their context: watermark, encoder surface, input Surface and
         * texture, then the blit program and offscreen surface, and EglCore last. Null checks let
         * it run after a failed setup or more than once.
         */
        public void release() {
            LogUtil.d(TAG, "release");
            if (mWaterMarkTexture != null) {
                mWaterMarkTexture.release();
                mWaterMarkTexture = null;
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
         * Tells the Looper to quit.
         */
        void shutdown() {
            LogUtil.d(TAG, "shutdown");
            // Only reached via MSG_SHUTDOWN, so this quits the data thread's own looper.
            Looper.myLooper().quit();
        }


        /**
         * Handler for GetDataThread.  Used for messages sent from other threads
         * to the data thread.
         */
        private static class GetDataHandler extends Handler {
            public static final int MSG_CREATE_VIRTUAL_DISPLAY = 2;
            public static final int MSG_RELEASE = 3;
            public static final int MSG_SHUTDOWN = 4;

            // This shouldn't need to be a weak ref, since we'll go away when the Looper quits,
            // but no real harm in it.
            private final WeakReference<GetDataThread> mWeakThread;

            /**
             * Call from GetData thread.
             */
            public GetDataHandler(GetDataThread thread) {
                // Built inside run, so this handler belongs to the data thread's looper.
                mWeakThread = new WeakReference<GetDataThread>(thread);
            }

            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;

                // If the thread has been collected, the message is logged and ignored.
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
