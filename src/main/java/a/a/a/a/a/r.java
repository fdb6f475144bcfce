/* Rotation constants in degrees, as a_2.a takes them. */
package a.a.a.a.a;

public final class r {
    public static final int a = 0;
    public static final int b = 90;
    public static final int c = 180;

    private r() {
    }
}
