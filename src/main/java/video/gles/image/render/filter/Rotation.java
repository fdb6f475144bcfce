/* Rotation of the camera frame on screen, clockwise. */
package video.gles.image.render.filter;

public enum Rotation {
    ROTATE_0(0), ROTATE_90(90), ROTATE_180(180), ROTATE_270(270);

    public final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }
}
