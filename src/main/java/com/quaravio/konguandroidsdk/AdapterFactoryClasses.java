package com.quaravio.konguandroidsdk;

/**
 * Ad adapters KonguAndroidSDK tries in order; the first that loads is used.
 */
public class AdapterFactoryClasses {
    public static String[] classNames = {"com.quaravio.kongumax.KonguMaxAdapter"};
}
