/*
 * Last pass of the publish chain: draws the frame at the output size onto the current surface,
 * which with hardware encoding is the encoder's input surface; the caller's swap then hands the
 * frame to the encoder.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES20;

import media.gpu.image.filter.core.ImageFilter;

public class EncoderFilter extends ImageFilter {
    private int width;
    private int height;

    @Override
    public void setOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int processTexture(int texture) {
        if (this.width > 0 && this.height > 0) {
            GLES20.glViewport(0, 0, this.width, this.height);
        }
        drawToSurface(texture);
        return texture;
    }

    public void shutdown() {
        destroy();
    }
}
