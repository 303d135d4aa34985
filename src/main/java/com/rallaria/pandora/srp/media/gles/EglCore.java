/*
 * Owns one EGL display, config and GLES 2 context. The surface classes in this package create,
 * bind, swap and destroy their EGL surfaces only through its package-private methods, so all of
 * them share its context. release tears down the context and display and resets the fields, after
 * which the surface methods no longer have a valid display to work on.
 */
package com.rallaria.pandora.srp.media.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/** An EGL display and GLES 2 context, with the surfaces made on them. */
public class EglCore {
    /** The config can feed a video encoder's surface. */
    public static final int FLAG_RECORDABLE = 1;
    /**
     * Attribute name for the Android recordable config, needed by surfaces that feed a video
     * encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay mDisplay;
    private EGLContext mContext;
    private EGLConfig mConfig;

    public EglCore(EGLContext sharedContext, int flags) {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version to version[0] and the minor to version[1].
        if (mDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        // Without FLAG_RECORDABLE the list meets EGL_NONE at the recordable slot, so the entries
        // after it are not read.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one matching config; a successful call with zero matches also counts as
        // failure.
        if (!EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("no EGL config");
        }
        mConfig = configs[0];
        // Passing a shared context lets textures created in that context be used in this one.
        mContext = EGL14.eglCreateContext(mDisplay, mConfig,
                sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // Later makeCurrent calls on any surface of this core bind this context.
        if (mContext == null || mContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("unable to create EGL context");
        }
    }

    EGLSurface createWindowSurface(Surface surface) {
        return checkSurface(EGL14.eglCreateWindowSurface(mDisplay, mConfig, surface, new int[] {EGL14.EGL_NONE}, 0));
    }

    EGLSurface createOffscreenSurface(int width, int height) {
        return checkSurface(EGL14.eglCreatePbufferSurface(mDisplay, mConfig,
                new int[] {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0));
    }

    /**
     * Treats null and EGL_NO_SURFACE alike as failures and puts eglGetError in the exception.
     */
    private static EGLSurface checkSurface(EGLSurface surface) {
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create EGL surface: " + EGL14.eglGetError());
        }
        return surface;
    }

    void makeCurrent(EGLSurface surface) {
        // Binds the same surface for drawing and reading; throws rather than returning false.
        if (!EGL14.eglMakeCurrent(mDisplay, surface, surface, mContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    boolean swapBuffers(EGLSurface surface) {
        return EGL14.eglSwapBuffers(mDisplay, surface);
    }

    void setPresentationTime(EGLSurface surface, long nsecs) {
        // Sets, in nanoseconds, the timestamp that the next swap of this surface passes on.
        EGLExt.eglPresentationTimeANDROID(mDisplay, surface, nsecs);
    }

    void releaseSurface(EGLSurface surface) {
        EGL14.eglDestroySurface(mDisplay, surface);
    }

    public void release() {
        if (mDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context first so it can be destroyed, then releases the thread's EGL
            // state and terminates the display.
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(mDisplay, mContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mDisplay);
        }
        // Resetting the fields makes a second release skip the teardown.
        mDisplay = EGL14.EGL_NO_DISPLAY;
        mContext = EGL14.EGL_NO_CONTEXT;
    }
}
