/* Quad geometry under the names the camera preview uses; hands on to the filter core's GlGeometry. */
package video.gles.image.render.filter.geometry;

import video.gles.image.render.filter.Rotation;

public final class GlGeometry {
    public static final float[] VERTICES = media.gpu.image.filter.core.util.GlGeometry.vertices;
    public static final float[] DEFAULT_TEX_COORDS = media.gpu.image.filter.core.util.GlGeometry.textureCoordinates;

    private GlGeometry() {
    }

    public static float[] getTexCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        return media.gpu.image.filter.core.util.GlGeometry.getTextureCoords(rotation.degrees, flipHorizontal, flipVertical);
    }
}
