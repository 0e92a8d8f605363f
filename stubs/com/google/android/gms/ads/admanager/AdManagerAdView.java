// Stand-in for the Google Mobile Ads SDK (not served by a registry): Ad Manager banner view.
// loadAd fetches an ad for its unit on the main thread (or "no fill" for units in noFillUnitIds),
// renders the creative at the ad size and records an impression once the view is on screen; a tap on
// the creative is a click that opens the ad's overlay.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AdManagerAdView extends FrameLayout {
    /** Ad server side: units it answers with "no fill". */
    public static final Set<String> noFillUnitIds = Collections.synchronizedSet(new HashSet<String>());

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (destroyed || adListener == null) return;
                if (noFillUnitIds.contains(adUnitId)) {
                    adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                removeAllViews();
                View creative = new View(getContext());
                creative.setOnClickListener(v -> {
                    if (adListener == null) return;
                    adListener.onAdClicked();
                    adListener.onAdOpened();
                });
                addView(creative, new LayoutParams(Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density)));
                adListener.onAdLoaded();
                if (isAttachedToWindow()) adListener.onAdImpression();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }
}
