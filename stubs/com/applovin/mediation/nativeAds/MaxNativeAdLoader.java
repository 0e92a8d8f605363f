// Stand-in for the AppLovin MAX SDK (not served by a registry): native ad loader of one unit id.
// loadAd fetches an ad on the main thread (or "no fill" for units in AppLovinSdk.noFillUnitIds),
// renders it into the given view or the network's template, and pays the impression revenue.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashSet;
import java.util.Set;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxAdRevenueListener revenueListener;
    private MaxNativeAdListener nativeAdListener;
    private final Set<MaxAd> ads = new HashSet<>();
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.nativeAdListener = listener;
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(final MaxNativeAdView view) {
        AppLovinSdk.runOnMain(new Runnable() {
            public void run() {
                if (destroyed || nativeAdListener == null) return;
                if (AppLovinSdk.noFillUnitIds.contains(adUnitId)) {
                    nativeAdListener.onNativeAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No Fill"));
                    return;
                }
                MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE, null);
                ads.add(ad);
                MaxNativeAdView adView = view != null ? view : MaxNativeAdView.template(context);
                adView.render(ad);
                nativeAdListener.onNativeAdLoaded(adView, ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    public void destroy(MaxAd ad) {
        ads.remove(ad);
    }

    public void destroy() {
        destroyed = true;
        ads.clear();
        nativeAdListener = null;
        revenueListener = null;
    }
}
