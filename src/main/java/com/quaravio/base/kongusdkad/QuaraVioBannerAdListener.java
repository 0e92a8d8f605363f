/*
 * Callbacks for a banner ad. Load failure carries an int code and message, and load, impression
 * and click carry KonguAdCallbackInfo.
 */
package com.quaravio.base.kongusdkad;

public interface QuaraVioBannerAdListener {
    //加载失败
    void onAdLoadFailed(String placementId, int errorCode, String message);
    //广告源+广告位id+收益 加载成功, 展示成功, 点击成功
    void onAdLoaded(String placementId, KonguAdCallbackInfo info);
    void onAdImpress(String placementId, KonguAdCallbackInfo info);
    void onAdClick(String placementId, KonguAdCallbackInfo info);
}
