// Stand-in for the AppLovin MAX SDK (not served by a registry): load/show cycle shared by the
// full-screen formats. A load is answered on the main thread with an ad for the unit asked (or
// "no fill" for units in AppLovinSdk.noFillUnitIds); a shown ad is consumed, displayed and closed.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

abstract class MaxFullscreenAd {
    final String adUnitId;
    final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAd loadedAd;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinSdk.runOnMain(new Runnable() {
            public void run() {
                if (AppLovinSdk.noFillUnitIds.contains(adUnitId)) {
                    loadedAd = null;
                    if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No Fill"));
                } else {
                    loadedAd = new MaxAd(adUnitId, format, null);
                    if (listener != null) listener.onAdLoaded(loadedAd);
                }
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        AppLovinSdk.runOnMain(new Runnable() {
            public void run() {
                if (listener == null) return;
                if (ad == null) {
                    listener.onAdDisplayFailed(new MaxAd(adUnitId, format, null),
                            new MaxError(MaxError.FULLSCREEN_AD_NOT_READY, "Attempting to show ad before it is ready"));
                } else if (AppLovinSdk.displayFailUnitIds.contains(adUnitId)) {
                    listener.onAdDisplayFailed(ad, new MaxError(MaxError.AD_DISPLAY_FAILED, "Ad failed to display"));
                } else {
                    listener.onAdDisplayed(ad);
                    played(ad);
                    listener.onAdHidden(ad);
                }
            }
        });
    }

    /** Between display and close: what the format does while it plays. */
    void played(MaxAd ad) {
    }
}
