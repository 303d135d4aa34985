/*
 * Draws one texture across the full viewport by handing fixed quad buffers to a Texture2dProgram,
 * which it holds until release.
 */
package com.rallaria.pandora.srp.media.gles;

import java.nio.FloatBuffer;

/** Draws a texture over the whole viewport. */
public class FullFrameRect {
    /**
     * Strip order bottom-left, bottom-right, top-left, top-right: two triangles covering clip
     * space from -1 to 1.
     */
    private static final FloatBuffer VERTICES = Texture2dProgram.floatBuffer(-1, -1, 1, -1, -1, 1, 1, 1);
    /**
     * Texture corners from 0 to 1 in the same order as the vertices, before the texture matrix is
     * applied.
     */
    private static final FloatBuffer TEX_COORDS = Texture2dProgram.floatBuffer(0, 0, 1, 0, 0, 1, 1, 1);
    private Texture2dProgram mProgram;

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    public int createTextureObject() {
        return mProgram.createTextureObject();
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        mProgram.draw(texMatrix, VERTICES, TEX_COORDS, textureId);
    }

    /** Deletes the program when the context is still current, else just drops it. */
    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            if (doEglCleanup) {
                // Deleting through GLES needs the program's context to be current.
                mProgram.release();
            }
            mProgram = null;
        }
    }
}
