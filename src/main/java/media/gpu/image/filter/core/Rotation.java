/* Rotation of a frame's texture coordinates, clockwise in degrees. */
package media.gpu.image.filter.core;

public enum Rotation {
    NORMAL(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    public final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }
}
