/*
 * Wraps a width-by-height pbuffer made by an EglCore, so that core's context can be made current
 * without a window; release destroys it once and later calls do nothing.
 */
package com.rallaria.pandora.srp.media.gles;

import android.opengl.EGLSurface;

/** A pbuffer surface: makes the context current where no window is drawn. */
public class OffscreenSurface {
    private final EglCore mEglCore;
    private EGLSurface mEGLSurface;

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        mEglCore = eglCore;
        mEGLSurface = eglCore.createOffscreenSurface(width, height);
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    public void release() {
        if (mEGLSurface != null) {
            mEglCore.releaseSurface(mEGLSurface);
            mEGLSurface = null;
        }
    }
}
