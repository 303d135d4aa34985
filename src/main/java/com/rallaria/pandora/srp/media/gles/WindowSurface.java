/*
 * Binds an EglCore's context to an Android Surface so frames can be drawn into it and presented
 * with swapBuffers; release always destroys the EGL surface, and releases the Android Surface only
 * when the constructor was told to own it.
 */
package com.rallaria.pandora.srp.media.gles;

import android.opengl.EGLSurface;
import android.view.Surface;

/** An EGL surface on an Android Surface, such as a video encoder's input. */
public class WindowSurface {
    private final EglCore mEglCore;
    private EGLSurface mEGLSurface;
    private Surface mSurface;
    private final boolean mReleaseSurface;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        mEglCore = eglCore;
        mEGLSurface = eglCore.createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    public void setPresentationTime(long nsecs) {
        // Applies to the next swapBuffers on this surface, giving the frame's consumer that
        // timestamp.
        mEglCore.setPresentationTime(mEGLSurface, nsecs);
    }

    public boolean swapBuffers() {
        return mEglCore.swapBuffers(mEGLSurface);
    }

    public void release() {
        if (mEGLSurface != null) {
            mEglCore.releaseSurface(mEGLSurface);
            mEGLSurface = null;
        }
        if (mReleaseSurface && mSurface != null) {
            // Only when owned; otherwise releasing the Surface stays with whoever passed it in.
            mSurface.release();
        }
        mSurface = null;
    }
}
