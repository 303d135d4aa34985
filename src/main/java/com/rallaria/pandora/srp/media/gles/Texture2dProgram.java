/*
 * Builds and links one GLES 2 program per ProgramType and draws a bound texture through it. The
 * constructor picks the texture target and fragment shader from the type, compiles both shaders
 * with loadShader and caches the uniform and attribute locations; draw binds program, texture and
 * vertex arrays for one call and unbinds them afterwards. Every method needs a current GL context,
 * and a texture from createTextureObject suits only programs with the same target.
 */
package com.rallaria.pandora.srp.media.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A GLES 2 program that draws a texture through a texture matrix: an external (SurfaceTexture)
 * one, the same with the game's linear colours encoded for display, or a plain 2D one.
 */
public class Texture2dProgram {
    /**
     * TEXTURE_2D samples a sampler2D; both EXT types sample an external OES texture, and the gamma
     * one also applies a power curve.
     */
    public enum ProgramType {
        TEXTURE_2D, TEXTURE_EXT, TEXTURE_EXT_GAMMA_CORRECTION
    }

    /**
     * The texture matrix transforms each coordinate before its xy goes to the fragment shader,
     * such as a matrix a SurfaceTexture supplies.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";
    /**
     * The extension directive must come before any other statement, so it leads the fragment head.
     */
    private static final String FRAGMENT_HEAD_EXT =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n";
    private static final String FRAGMENT_HEAD_2D =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n";
    private static final String FRAGMENT_PLAIN =
            "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";
    /**
     * Raises each colour channel to 1/2.2, e.g. 0.5 becomes about 0.73; alpha is kept as sampled.
     */
    private static final String FRAGMENT_GAMMA =
            "void main() {\n"
            + "    vec4 color = texture2D(sTexture, vTextureCoord);\n"
            + "    gl_FragColor = vec4(pow(color.rgb, vec3(1.0 / 2.2)), color.a);\n"
            + "}\n";

    private final int mTextureTarget;
    private int mProgram;
    private final int muTexMatrixLoc;
    private final int maPositionLoc;
    private final int maTextureCoordLoc;

    public Texture2dProgram(ProgramType type) {
        // Only TEXTURE_2D uses GL_TEXTURE_2D; both other types use the external target.
        mTextureTarget = type == ProgramType.TEXTURE_2D ? GLES20.GL_TEXTURE_2D : GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        String fragment = type == ProgramType.TEXTURE_2D ? FRAGMENT_HEAD_2D + FRAGMENT_PLAIN
                : FRAGMENT_HEAD_EXT + (type == ProgramType.TEXTURE_EXT ? FRAGMENT_PLAIN : FRAGMENT_GAMMA);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(mProgram);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link throws with the info log; shader compile failures have already thrown in
        // loadShader.
        if (status[0] != GLES20.GL_TRUE) {
            throw new RuntimeException("program link failed: " + GLES20.glGetProgramInfoLog(mProgram));
        }
        // Locations are looked up once after linking and reused by every draw.
        muTexMatrixLoc = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");
        maPositionLoc = GLES20.glGetAttribLocation(mProgram, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A status of 0 means the compile failed.
        if (status[0] == 0) {
            throw new RuntimeException("shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public void release() {
        GLES20.glDeleteProgram(mProgram);
        // -1 marks the program as deleted.
        mProgram = -1;
    }

    public int createTextureObject() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // Bound to this program's target, so an external program makes an external texture.
        GLES20.glBindTexture(mTextureTarget, textures[0]);
        // Linear filtering and edge clamping, with no mipmaps.
        GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /** Draws a triangle strip of 2D positions and texture coordinates. */
    public void draw(float[] texMatrix, FloatBuffer vertices, FloatBuffer texCoords, int textureId) {
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(mTextureTarget, textureId);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        // Two floats per vertex, stride 8 bytes = 2 x 4-byte floats.
        GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        // Vertex count is floats / 2, e.g. 8 floats draw 4 vertices as a two-triangle strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertices.capacity() / 2);
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        // Unbinding texture and program leaves no binding behind for the next draw.
        GLES20.glBindTexture(mTextureTarget, 0);
        GLES20.glUseProgram(0);
    }

    public static FloatBuffer floatBuffer(float... values) {
        // Direct native-order memory, 4 bytes per float, so GL can read it in place.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put advances the position; resetting it to 0 makes GL read from the first value.
        buffer.put(values).position(0);
        return buffer;
    }
}
