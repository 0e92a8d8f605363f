/*
 * Five fixed strings, one per ad format, kept in one place so ad events use a single spelling for
 * each type.
 */
package com.quaravio.base;

/**
 * Ad type names sent with ad events.
 */
public class KonguBaseContants {
    public static final String konguAD_TYPE_BANNER = "banner";
    public static final String konguAD_TYPE_INTERSTITIAL = "interstitial";
    public static final String konguAD_TYPE_REWARD = "reward";
    public static final String konguAD_TYPE_APPOPEN = "appopen";
    public static final String konguAD_TYPE_NATIVE = "native";
}
