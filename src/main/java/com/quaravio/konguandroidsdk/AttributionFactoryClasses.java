package com.quaravio.konguandroidsdk;

/**
 * Attribution modules KonguAndroidSDK tries in order; the first that loads is used.
 */
public class AttributionFactoryClasses {
    public static String[] classNames = {"com.quaravio.konguadjust.KonguAdjustAttribution"};
}
