/*
 * Draws a texture onto the current surface (the screen), scaled so the video covers the surface
 * with its aspect ratio kept; the part that overflows is cropped. Built on the filter core's
 * ImageFilter.
 */
package video.gles.image.render.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import media.gpu.image.filter.core.util.GlGeometry;

public class ImageFilter extends media.gpu.image.filter.core.ImageFilter {
    private int surfaceWidth;
    private int surfaceHeight;

    public void setSize(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    /**
     * videoWidth/videoHeight are the frame as it appears on screen (the caller passes them swapped
     * when rotated is set); texCoords carries the rotation and mirroring.
     */
    public void setupGeometry(int videoWidth, int videoHeight, int surfaceWidth, int surfaceHeight, FloatBuffer texCoords, boolean rotated) {
        float[] tex = new float[GlGeometry.textureCoordinates.length];
        texCoords.position(0);
        texCoords.get(tex);
        texCoords.position(0);
        float x = 1.0f;
        float y = 1.0f;
        if (videoWidth > 0 && videoHeight > 0 && surfaceWidth > 0 && surfaceHeight > 0) {
            float scale = Math.max((float) surfaceWidth / videoWidth, (float) surfaceHeight / videoHeight);
            x = videoWidth * scale / surfaceWidth;
            y = videoHeight * scale / surfaceHeight;
        }
        setCoordinates(new float[] {-x, -y, x, -y, -x, y, x, y}, tex);
    }

    /** Draws on the current surface, over the whole surface set by setSize. */
    public void draw(int texture) {
        if (this.surfaceWidth > 0 && this.surfaceHeight > 0) {
            GLES20.glViewport(0, 0, this.surfaceWidth, this.surfaceHeight);
        }
        drawToSurface(texture);
    }

    public void release() {
        destroy();
    }
}
