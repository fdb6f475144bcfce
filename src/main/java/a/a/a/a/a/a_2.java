/* Scale types of a preview view: a_3.b fills the view. */
package a.a.a.a.a;

public final class a_2 {
    private a_2() {
    }

    public static final class a_3 {
        public static final int b = 1;

        private a_3() {
        }
    }
}
