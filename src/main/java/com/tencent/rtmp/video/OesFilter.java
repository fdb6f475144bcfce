/*
 * First pass of the camera frame: samples the camera's external OES texture through the
 * SurfaceTexture's transform matrix, rotated and flipped as the camera needs, into a framebuffer
 * texture of setSize's size, which draw returns.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import media.gpu.image.filter.core.ImageFilter;
import media.gpu.image.filter.core.util.GlGeometry;

public class OesFilter extends ImageFilter {
    private static final String VERTEX = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 textureTransform;\nvarying highp vec2 textureCoordinate;\nvoid main() {\n  gl_Position = position;\n  textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n}\n";
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying highp vec2 textureCoordinate;\nuniform samplerExternalOES inputImageTexture;\nvoid main() {\n  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n";

    private final float[] transform = new float[16];
    private int transformLocation = -1;

    public OesFilter() {
        super(VERTEX, FRAGMENT);
        Matrix.setIdentityM(this.transform, 0);
    }

    @Override
    public boolean onInit() {
        boolean ok = super.onInit();
        this.transformLocation = GLES20.glGetUniformLocation(this.program, "textureTransform");
        return ok;
    }

    public void setSize(int width, int height) {
        setOutputSize(width, height);
    }

    /** Camera rotation in degrees and the mirroring to undo. */
    public void setFlip(boolean flipX, boolean flipY, int rotation) {
        setCoordinates(GlGeometry.vertices, GlGeometry.getTextureCoords(rotation, flipX, flipY));
    }

    /** The SurfaceTexture's transform matrix of the latest frame. */
    public void setTransform(float[] matrix) {
        if (matrix != null && matrix.length >= 16) {
            System.arraycopy(matrix, 0, this.transform, 0, 16);
        }
    }

    public int draw(int oesTexture) {
        return processTexture(oesTexture);
    }

    public void release() {
        destroy();
    }

    @Override
    public void onDraw(int texture, FloatBuffer vertices, FloatBuffer texCoords) {
        GLES20.glUseProgram(this.program);
        if (!this.isInitialized) {
            return;
        }
        vertices.position(0);
        GLES20.glVertexAttribPointer(this.attribPosition, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(this.attribPosition);
        texCoords.position(0);
        GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
        GLES20.glUniformMatrix4fv(this.transformLocation, 1, false, this.transform, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniform1i(this.uniformTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.attribPosition);
        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
}
