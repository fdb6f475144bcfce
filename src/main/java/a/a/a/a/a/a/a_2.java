/* Quad geometry under the names the decode side uses; hands on to GlGeometry. */
package a.a.a.a.a.a;

import media.gpu.image.filter.core.util.GlGeometry;

public final class a_2 {
    /** Quad vertices. */
    public static final float[] e = GlGeometry.vertices;
    /** Unrotated texture coordinates. */
    public static final float[] a_4 = GlGeometry.textureCoordinates;

    private a_2() {
    }

    /** Texture coordinates for a rotation in degrees (see r), flipped horizontally/vertically. */
    public static float[] a(int rotation, boolean flipHorizontal, boolean flipVertical) {
        return GlGeometry.getTextureCoords(rotation, flipHorizontal, flipVertical);
    }
}
