/*
 * Second pass of the camera frame: draws it into a framebuffer texture of init's size moved by
 * offsetX pixels to the right and offsetY pixels down; process returns that texture.
 */
package com.tencent.rtmp.video;

import media.gpu.image.filter.core.ImageFilter;
import media.gpu.image.filter.core.util.GlGeometry;

public class FrameFilter extends ImageFilter {
    private int frameWidth;
    private int frameHeight;
    int offsetX;
    int offsetY;

    public boolean init(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
        boolean ok = init();
        setOutputSize(width, height);
        updateVertices();
        return ok;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        updateVertices();
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        updateVertices();
    }

    public int process(int texture) {
        return processTexture(texture);
    }

    public void release() {
        destroy();
    }

    private void updateVertices() {
        float dx = this.frameWidth > 0 ? 2.0f * this.offsetX / this.frameWidth : 0.0f;
        float dy = this.frameHeight > 0 ? -2.0f * this.offsetY / this.frameHeight : 0.0f;
        float[] vertices = GlGeometry.vertices.clone();
        for (int n = 0; n < vertices.length; n += 2) {
            vertices[n] += dx;
            vertices[n + 1] += dy;
        }
        setCoordinates(vertices, GlGeometry.textureCoordinates);
    }
}
