// Stand-in for the AppLovin MAX SDK (not served by a registry): impression revenue callback.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
