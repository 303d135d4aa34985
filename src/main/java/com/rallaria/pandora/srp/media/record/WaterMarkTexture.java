/*
 * Draws a PNG from the assets as a textured quad over the current frame. The constructor loads the
 * bitmap, places the quad in clip space from the target size and uploads the bitmap into a
 * texture. draw blends it over what is already there, and release frees the texture and the
 * program. All three need the same current GL context.
 */
package com.rallaria.pandora.srp.media.record;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.rallaria.pandora.srp.media.gles.Texture2dProgram;
import com.rallaria.pandora.srp.util.SRCommon;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;

/**
 * The watermark, the image {@code srp/watermark.png} of the assets at its own pixel size in the
 * video's lower right corner. Made, drawn and released on the GL thread.
 */
public class WaterMarkTexture {
    private static final String ASSET = "srp/watermark.png";
    private static final int MARGIN = 16;
    /**
     * Vertices run bottom-left, bottom-right, top-left, top-right. The bottom ones get t = 1
     * because bitmap rows start at the top, which keeps the image upright.
     */
    private static final FloatBuffer TEX_COORDS = Texture2dProgram.floatBuffer(0, 1, 1, 1, 0, 0, 1, 0);
    private final float[] mIdentity = new float[16];
    private final Texture2dProgram mProgram;
    private final FloatBuffer mVertices;
    private final int mTextureId;

    public WaterMarkTexture(int width, int height) throws IOException {
        Bitmap bitmap;
        try (InputStream in = SRCommon.getContext().getAssets().open(ASSET)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        // Clip space spans 2 units across the full size, so pixels scale by 2/size. Example: a
        // width of 1280 and a 200 px image give right = 1 - 32/1280 = 0.975 and left = 0.975 -
        // 400/1280 = 0.6625.
        float right = 1 - 2f * MARGIN / width;
        float left = right - 2f * bitmap.getWidth() / width;
        float bottom = -1 + 2f * MARGIN / height;
        float top = bottom + 2f * bitmap.getHeight() / height;
        mVertices = Texture2dProgram.floatBuffer(left, bottom, right, bottom, left, top, right, top);
        Matrix.setIdentityM(mIdentity, 0);
        mProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
        mTextureId = mProgram.createTextureObject();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    public void draw() {
        GLES20.glEnable(GLES20.GL_BLEND);
        // One and one-minus-alpha suits the premultiplied colors that an Android Bitmap holds;
        // blending is switched off again afterwards so later draws are not blended.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        mProgram.draw(mIdentity, mVertices, TEX_COORDS, mTextureId);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void release() {
        GLES20.glDeleteTextures(1, new int[] {mTextureId}, 0);
        mProgram.release();
    }
}
