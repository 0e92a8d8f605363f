/*
 * Shows an Ad Manager banner as its own view over the activity's content and relays its lifecycle
 * events. showBanner builds the view through loadCollapsible, which sizes it, registers this
 * object as its AdListener and starts the request, then places it at a pixel offset. Each callback
 * logs, and most forward the stored adUnitId to the adapter's collapsible-banner listener when one
 * is set; load success and failure are also recorded through QuaraVioEvent. adView and adUnitId
 * are overwritten by every loadCollapsible call, so callbacks report the latest unit id.
 */
package com.quaravio.kongumax;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.quaravio.base.KonguBaseContants;
import com.quaravio.base.log.QuaraVioEvent;

import java.util.HashMap;
import java.util.Map;

public class CollapsibleBanner extends AdListener {
    public Activity activity;

    /**
     * Supplies the mediation type for event logs, the outside listener and the one-time app-open
     * ad block flag.
     */
    public KonguMaxAdapter adapter = null;

    public AdManagerAdView adView = null;

    /**
     * Size used by the last loadCollapsible call, either the caller's AdSize or the adaptive one.
     */
    public AdSize adSize = null;

    public String adType = KonguBaseContants.konguAD_TYPE_BANNER;

    public String adUnitId = null;

    public CollapsibleBanner(Activity activity, KonguMaxAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    /**
     * Converts the display width from pixels to density-independent pixels, since the adaptive
     * size API takes dp; for example 1080 px at density 2.625 is 411.43, and the int cast
     * truncates it to 411 dp. The SDK then picks a height for the current orientation.
     */
    public final AdSize getAdaptiveSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    @Override
    public void onAdClicked() {
        // Code to be executed when the user clicks on an ad.
        super.onAdClicked();

        Log.d("KonguMax", this.adType + " - Collapsible - onAdClicked");

        //이벤트 전달
        if (this.adapter.getQuaraVioCollapsibleBannerAdListener() != null) {
            this.adapter.getQuaraVioCollapsibleBannerAdListener().onAdClicked(this.adUnitId);
        }
    }

    @Override
    public void onAdClosed() {
        // Code to be executed when the user is about to return
        // to the app after tapping on an ad.
        super.onAdClosed();

        Log.d("KonguMax", this.adType + " - Collapsible - onAdClosed");

        //이벤트 전달
        if (this.adapter.getQuaraVioCollapsibleBannerAdListener() != null) {
            this.adapter.getQuaraVioCollapsibleBannerAdListener().onAdClosed(this.adUnitId);
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        // Code to be executed when an ad request fails.
        super.onAdFailedToLoad(adError);

        Log.d("KonguMax", String.format("%s - Collapsible - onAdFailedToLoad - %d:%s", this.adType, adError.getCode(), adError.getMessage()));

        // The error code goes to the event log as text, while the listener below receives the raw
        // int.
        QuaraVioEvent.konguLogAdLoadFail(this.adapter.getMediationType(), this.adType, this.adUnitId, Integer.toString(adError.getCode()), adError.getMessage());

        //이벤트 전달
        if (this.adapter.getQuaraVioCollapsibleBannerAdListener() != null) {
            this.adapter.getQuaraVioCollapsibleBannerAdListener().onAdFailedToLoad(this.adUnitId, adError.getCode(), adError.getMessage());
        }
    }

    @Override
    public void onAdImpression() {
        // Code to be executed when an impression is recorded
        // for an ad.
        super.onAdImpression();

        Log.d("KonguMax", this.adType + " - Collapsible - onAdImpression");

        //이벤트 전달
        if (this.adapter.getQuaraVioCollapsibleBannerAdListener() != null) {
            this.adapter.getQuaraVioCollapsibleBannerAdListener().onAdImpression(this.adUnitId);
        }
    }

    @Override
    public void onAdLoaded() {
        // Code to be executed when an ad finishes loading.
        super.onAdLoaded();

        Log.d("KonguMax", this.adType + " - Collapsible - onAdLoaded");

        QuaraVioEvent.konguLogAdLoad(this.adapter.getMediationType(), this.adType, this.adUnitId);

        //이벤트 전달
        if (this.adapter.getQuaraVioCollapsibleBannerAdListener() != null) {
            this.adapter.getQuaraVioCollapsibleBannerAdListener().onAdLoaded(this.adUnitId);
        }
    }

    @Override
    public void onAdOpened() {
        // Code to be executed when an ad opens an overlay that
        // covers the screen.
        super.onAdOpened();

        // Of the callbacks here, only this one also sets the adapter's one-time app-open block.
        Log.d("KonguMax", this.adType + " - Collapsible - onAdOpened");

        //앱 오픈 광고를 한 번 차단
        if (this.adapter != null) {
            this.adapter.setAppOpenAdsBlockOnce(true);
        }

        //이벤트 전달
        if (this.adapter.getQuaraVioCollapsibleBannerAdListener() != null) {
            this.adapter.getQuaraVioCollapsibleBannerAdListener().onAdOpened(this.adUnitId);
        }
    }

    @Override
    public void onAdSwipeGestureClicked() {
        // Code to be executed when an ad detects a swipe gesture
        // made by the user.
        super.onAdSwipeGestureClicked();

        // Swipe gestures are only logged; nothing is forwarded to the listener.
        Log.d("KonguMax", this.adType + " - Collapsible - onAdSwipeGestureClicked");
    }

    /**
     * x and y are pixel offsets applied with setX and setY inside the content FrameLayout. If the
     * content view is missing nothing is attached, although loadCollapsible has already started
     * the request. Each call adds a new view without removing an earlier one;
     * RemoveCollapsibleRunnable detaches the current adView.
     */
    public void showBanner(String unitId, float x, float y, Object sizeObj, HashMap<String, String> params){
        //add to view
        ViewGroup content = activity.findViewById(android.R.id.content);

        View adView = loadCollapsible(unitId, sizeObj, params);
        if (content != null && adView != null) {
            //pos setting
            adView.setX(x);
            adView.setY(y);

            content.addView(adView);
        }
    }

    /**
     * sizeObj is used only if it is an AdSize; anything else, null included, selects the adaptive
     * size for the full display width. params must be non-null; each entry becomes a string extra
     * for the AdMob adapter, and an empty map yields a plain request with no extras bundle. The
     * new view is returned unattached.
     */
    public View loadCollapsible(String unitId, Object sizeObj, HashMap<String, String> params) {
        Log.i("KonguMax", "show collapsible banner - " + unitId);

        this.adUnitId = unitId;

        //ad size를 구한다.
        AdSize size = null;
        if (sizeObj instanceof AdSize){
            size = (AdSize) sizeObj;
        }
        else{
            size = getAdaptiveSize(activity);
        }

        int bannerWidth = size.getWidth();
        int bannerHeight = size.getHeight();

        //ad size 보관
        this.adSize = size;

        Log.i("KonguMax", String.format("show collapsible banner - w:%d, h: %d", bannerWidth, bannerHeight));

        //create collapsible banner view
        adView = new AdManagerAdView(activity);

        adView.setAdUnitId(unitId);
        adView.setAdSize(size);

        Bundle extras = null;

        for (Map.Entry<String, String> item : params.entrySet()) {
            if (extras == null)
                extras = new Bundle();

            extras.putString(item.getKey(), item.getValue());
        }

        AdRequest adRequest = null;
        if (extras == null)
            adRequest = new AdRequest.Builder().build();
        else
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        // The listener is set before loadAd so every load callback reaches this object.
        adView.setAdListener(this);
        adView.loadAd(adRequest);

        return adView;
    }
}
