// Stand-in for the AppLovin MAX SDK (not served by a registry): one ad served for a unit id.
package com.applovin.mediation;

public class MaxAd {
    /** Revenue of one impression in USD (a 1.00 eCPM). */
    public static final double IMPRESSION_REVENUE = 0.001;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String placement;

    public MaxAd(String adUnitId, MaxAdFormat format, String placement) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    /** The stand-in serves every unit from AppLovin's own network. */
    public String getNetworkName() {
        return "AppLovin";
    }

    public double getRevenue() {
        return IMPRESSION_REVENUE;
    }

    /** Null unless a placement was given with the show call. */
    public String getPlacement() {
        return placement;
    }
}
