// Stand-in for the npdcc0 native loader's per-class initialiser hook: the real one runs native class setup; here it does nothing.
package npdcc0.hidden;

public final class Hidden0 {
    public static void special_clinit_1_20(Class<?> cls) {
    }
}
