/*
 * Callbacks for a native ad, keyed by a name rather than a placement id. onNativeAdShow also hands
 * over the KonguNativeAdView that holds the ad.
 */
package com.quaravio.base.kongusdkad;

/**
 * 原生广告加载展示回调
 * */
public interface QuaraVioNativeAdListener {
    //加载失败
    void onNativeAdLoadFailed(String name, int errCode, String message);
    //加载成功
    void onNativeAdLoaded(String name, KonguAdCallbackInfo info);
    void onNativeAdExpired(String name, KonguAdCallbackInfo info);
    //展示成功，展示在nativeview中
    void onNativeAdShow(String name, KonguAdCallbackInfo info, KonguNativeAdView nativeAdView);
    void onNativeAdClicked(String name, KonguAdCallbackInfo info);
    /**
     * Revenue arrives in its own callback through KonguAdCallbackInfo.revenue, separately from the
     * show event.
     */
    void onNativeAdRevenuePaid(String name, KonguAdCallbackInfo info);
}
