/*
 * Draws its input texture and, when enabled, a bitmap over it whose top-left corner sits at the
 * given fractions of the frame width and height, at the bitmap's own pixel size relative to the
 * input size. processTexture renders into its framebuffer of the output size, drawTexture onto the
 * current surface at the render size.
 */
package com.tencent.rtmp.video;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;

import media.gpu.image.filter.core.ImageFilter;
import media.gpu.image.filter.core.util.GlGeometry;

public class OverlayFilter extends ImageFilter {
    private int inputWidth;
    private int inputHeight;
    private int renderWidth;
    private int renderHeight;
    Bitmap overlay;
    float overlayX;
    float overlayY;
    boolean overlayEnabled;
    int[] overlayTexture;
    private boolean overlayChanged;
    private FloatBuffer overlayVertices;
    private final FloatBuffer overlayTexCoords = toBuffer(GlGeometry.textureCoordinates);

    public void setInputSize(int width, int height) {
        this.inputWidth = width;
        this.inputHeight = height;
        this.overlayChanged = true;
    }

    public void setRenderSize(int width, int height) {
        this.renderWidth = width;
        this.renderHeight = height;
    }

    public void setOverlay(Bitmap bitmap, float xFraction, float yFraction) {
        this.overlay = bitmap;
        this.overlayX = xFraction;
        this.overlayY = yFraction;
        this.overlayChanged = true;
    }

    public void setOverlayEnabled(boolean enabled) {
        this.overlayEnabled = enabled;
    }

    public void setCoordinateBuffers(FloatBuffer vertices, FloatBuffer texCoords) {
        this.vertexBuffer = vertices;
        this.texCoordBuffer = texCoords;
    }

    public void drawTexture(int texture) {
        if (this.renderWidth > 0 && this.renderHeight > 0) {
            GLES20.glViewport(0, 0, this.renderWidth, this.renderHeight);
        }
        drawToSurface(texture);
    }

    @Override
    public void onDraw(int texture, FloatBuffer vertices, FloatBuffer texCoords) {
        super.onDraw(texture, vertices, texCoords);
        if (!this.overlayEnabled || this.overlay == null || this.overlay.isRecycled() || !this.isInitialized) {
            return;
        }
        if (this.overlayChanged) {
            uploadOverlay();
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        super.onDraw(this.overlayTexture[0], this.overlayVertices, this.overlayTexCoords);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /** Uploads the bitmap (on the GL thread) and places its quad in clip space. */
    private void uploadOverlay() {
        if (this.overlayTexture == null) {
            this.overlayTexture = new int[1];
            GLES20.glGenTextures(1, this.overlayTexture, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.overlayTexture[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.overlay, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        float w = this.inputWidth > 0 ? 2.0f * this.overlay.getWidth() / this.inputWidth : 0.0f;
        float h = this.inputHeight > 0 ? 2.0f * this.overlay.getHeight() / this.inputHeight : 0.0f;
        float left = -1.0f + 2.0f * this.overlayX;
        float top = 1.0f - 2.0f * this.overlayY;
        this.overlayVertices = toBuffer(new float[] {left, top - h, left + w, top - h, left, top, left + w, top});
        this.overlayChanged = false;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (this.overlayTexture != null) {
            GLES20.glDeleteTextures(1, this.overlayTexture, 0);
            this.overlayTexture = null;
        }
        this.overlayChanged = true;
    }
}
