/*
 * Maps 1-based geography codes to 0-based values; input 0 throws NullPointerException.
 */
package com.quaravio.konguandroidsdk;

public final class GeographyUtils {
    public static final int[] geographies = new int[]{1, 2, 3};

    public static int toZeroBased(int geography) {
        if (geography == 0) {
            throw null;
        }
        return geography - 1;
    }
}
