/*
 * Full-screen quad as a triangle strip (bottom-left, bottom-right, top-left, top-right) and the
 * texture coordinates that show an image stored top row first upright on it, rotated clockwise
 * and flipped as asked.
 */
package media.gpu.image.filter.core.util;

import media.gpu.image.filter.core.Rotation;

public final class GlGeometry {
    public static final float[] vertices = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    public static final float[] textureCoordinates = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    private static final float[] ROTATED_90 = {1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f};
    private static final float[] ROTATED_180 = {1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f};
    private static final float[] ROTATED_270 = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};

    private GlGeometry() {
    }

    public static float[] getTextureCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        return getTextureCoords(rotation.degrees, flipHorizontal, flipVertical);
    }

    /** Same by degrees (0, 90, 180, 270; anything else counts as 0). */
    public static float[] getTextureCoords(int degrees, boolean flipHorizontal, boolean flipVertical) {
        float[] base;
        switch (((degrees % 360) + 360) % 360) {
        case 90:
            base = ROTATED_90;
            break;
        case 180:
            base = ROTATED_180;
            break;
        case 270:
            base = ROTATED_270;
            break;
        default:
            base = textureCoordinates;
        }
        float[] coords = base.clone();
        for (int n = 0; n < coords.length; n += 2) {
            if (flipHorizontal) {
                coords[n] = 1.0f - coords[n];
            }
            if (flipVertical) {
                coords[n + 1] = 1.0f - coords[n + 1];
            }
        }
        return coords;
    }
}
