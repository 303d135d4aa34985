/*
 * Encodes frames that the game renders itself. prepare wraps the codec from prepareVideoCodec in
 * GetSurfaceData, and onPostRender blits the current window into an EGL surface built on
 * GetSurfaceData's surface. release destroys that EGL surface under the same lock as onPostRender,
 * so a blit never meets a destroyed surface.
 */
package com.rallaria.pandora.srp.media.record;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.view.Surface;

import java.io.IOException;

/**
 * Video track of the game's own frames: after each frame the render thread copies its window
 * onto GetSurfaceData's surface, which relays it onto the codec's input surface.
 */
public class MediaSurfaceEncoder extends MediaEncoder {
    private final int mWidth;
    private final int mHeight;
    private final int mBitRate;
    private GetSurfaceData mSurfaceData;
    private EGLDisplay mEglDisplay;
    private EGLSurface mEglSurface;

    public MediaSurfaceEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height, int bitRate) {
        super(muxer, listener);
        mWidth = width;
        mHeight = height;
        mBitRate = bitRate;
    }

    @Override
    void prepare() throws IOException {
        mSurfaceData = new GetSurfaceData(mWidth, mHeight, prepareVideoCodec(mWidth, mHeight, mBitRate), mSourceListener);
        startSource(GetSurfaceData.mSyncLock, () -> {
            mSurfaceData.startGetDataThread();
            mSurfaceData.createVirtualDisplay();
        });
    }

    /** Runs on the render thread with the game's EGL context current, which it leaves as it was. */
    @Override
    public synchronized void onPostRender() {
        // Nothing is drawn before prepare, after release, or once a stop has been requested.
        Surface target = mSurfaceData == null ? null : mSurfaceData.getSurface();
        if (target == null || mRequestStop) {
            return;
        }
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLContext context = EGL14.eglGetCurrentContext();
        EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        // Created on the first frame from the config whose ID the game's context was made with, so
        // that same context can be made current on it.
        if (mEglSurface == null) {
            int[] value = new int[1];
            EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, value, 0);
            EGLConfig[] configs = new EGLConfig[1];
            EGL14.eglChooseConfig(display, new int[] {EGL14.EGL_CONFIG_ID, value[0], EGL14.EGL_NONE}, 0,
                    configs, 0, 1, value, 0);
            mEglDisplay = display;
            mEglSurface = EGL14.eglCreateWindowSurface(display, configs[0], target, new int[] {EGL14.EGL_NONE}, 0);
        }
        // The source size is the game's window, and the blit scales it to the encoder size, for
        // example a 1920x1080 window into 1280x720 with linear filtering.
        int[] size = new int[2];
        EGL14.eglQuerySurface(display, draw, EGL14.EGL_WIDTH, size, 0);
        EGL14.eglQuerySurface(display, draw, EGL14.EGL_HEIGHT, size, 1);
        int[] framebuffer = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, framebuffer, 0);
        // Framebuffer 0 makes the blit read the window rather than any offscreen target the game
        // left bound; the old binding is restored below on every path.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // This draws into the encoder surface while still reading the game's window; if the call
        // fails, the frame is skipped.
        if (EGL14.eglMakeCurrent(display, mEglSurface, draw, context)) {
            GLES30.glBlitFramebuffer(0, 0, size[0], size[1], 0, 0, mWidth, mHeight,
                    GLES20.GL_COLOR_BUFFER_BIT, GLES20.GL_LINEAR);
            EGL14.eglSwapBuffers(display, mEglSurface);
            // Puts back the game's own draw and read surfaces before its next frame.
            EGL14.eglMakeCurrent(display, draw, read, context);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
    }

    @Override
    protected synchronized void release() {
        if (mEglSurface != null) {
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            mEglSurface = null;
        }
        if (mSurfaceData != null) {
            mSurfaceData.release();
            mSurfaceData.shutdown();
            mSurfaceData = null;
        }
        super.release();
    }
}
