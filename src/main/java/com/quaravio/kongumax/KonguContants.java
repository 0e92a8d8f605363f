/*
 * Constants shared across the MAX integration: the platform name sent with impressions, banner
 * position codes, the default-unit key and the log tag.
 */
package com.quaravio.kongumax;

public class KonguContants {

    public static final String konguAD_PLATFORM = "appLovin";

    public static final int konguBANNER_TOP = 0;
    public static final int konguBANNER_BOTTOM = 1;
    public static final int konguBANNER_TOP_SAFE = 2;
    public static final int konguBANNER_BOTTOM_SAFE = 3;

    public static final String konguDEFAULT_STR = "default";
    public static final String konguMAX_LOG_TAG = "KonguMax";
}
