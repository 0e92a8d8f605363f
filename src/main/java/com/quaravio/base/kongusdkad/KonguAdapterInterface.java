/*
 * Contract for an ad mediation adapter. It groups setup calls (init, toggleActivity, onPause and
 * onResume), show and readiness methods for banner, collapsible banner, native, interstitial,
 * rewarded and app-open ads, and one listener setter per format through which results come back.
 * getMediationType, getMediationVersion and getLoadingStatusSummary describe the adapter for error
 * debugging.
 */
package com.quaravio.base.kongusdkad;

import android.app.Activity;
import android.content.Context;
import android.util.Size;
import android.view.View;

import com.quaravio.base.KonguCallback;
import com.quaravio.base.QuaraVioConfig;

import java.util.HashMap;
import java.util.Map;

public interface KonguAdapterInterface {
    //init
    void init(Activity activity, QuaraVioConfig config, KonguCallback callback);
    void toggleActivity(Activity activity);
    //广告展示状态
    boolean hasInterstitial(String placementId);
    boolean hasReward(String placementId);
    void removeBanner();


    void removeCollapsibleBanner();
    void hideBanner();
    /**
     * These return android.util.Size, which exists only from API level 21.
     */
    Size getSmallAdSize();
    Size getMediumAdSize();

    /**
     * The final parameters only matter to implementations that capture them in inner classes.
     */
    void showManualNativeAd(final KonguNativeAdBinder binder, final QuaraVioNativeAdListener listener);

    void showSmallNativeAd(QuaraVioNativeAdListener listener);
    void showMediumNativeAd(QuaraVioNativeAdListener listener);
    //banner
    void showBannerWithPosition(float x,float y,float w,float h);
    void showOrReShowBanner(int position);
    void showCollapsibleBanner(String adUnitId, float x, float y, HashMap<String, String> extraParameters);
    /**
     * adSize is typed as Object, which keeps the ad library's size type out of this interface.
     */
    void showCollapsibleBannerWithAdSize(String adUnitId, float x, float y, Object adSize, HashMap<String, String> extraParameters);
    /**
     * Returns the banner as a View for the caller to place, whereas showCollapsibleBanner takes x
     * and y for placement.
     */
    View createCollapsibleBanner(String adUnitId, HashMap<String, String> extraParameters);
    /**
     * Overload with an explicit ad size, passed as Object in the same way as
     * showCollapsibleBannerWithAdSize.
     */
    View createCollapsibleBanner(String adUnitId, Object adSize, HashMap<String, String> extraParameters);
    Size getCollapsibleBannerSize();
    //全屏
    void showInterstitial(String placementId);
    /**
     * The timeout is a float whose unit the interface leaves to the implementation. The same
     * applies to setAppOpenShowForMoveToForeground.
     */
    void showAppOpenWithTimeout(float timeout);
    //激励视频
    void showReward(String placementId);
    //error debug
    Map<String, String> getLoadingStatusSummary();
    String getMediationType();
    String getMediationVersion();
    //状态以及回调
    void onPause(Context context);
    void onResume(Context context);
    void setAppOpenShowForMoveToForeground(boolean show, float timeout);
    void setQuaraVioAppOpenAdListener(QuaraVioAppOpenAdListener listener);
    void setQuaraVioBannerAdListener(QuaraVioBannerAdListener listener);
    void setBannerRect(float x, float y, float w, float h);
    void setBannerBackGround(int color);
    void setQuaraVioCollapsibleBannerAdListener(QuaraVioCollapsibleBannerAdListener listener);
    void setQuaraVioInterstitialAdListener(QuaraVioInterstitialAdListener listener);
    void setQuaraVioRewardedVideoListener(QuaraVioRewardedVideoListener listener);

    /**
     * Registers the KonguAdapterInitCallback whose initFinish marks the end of the adapter's
     * initialization.
     */
    void setQuaraVioAdvCompletedListener(KonguAdapterInitCallback initCallback);

}
