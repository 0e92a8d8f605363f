/*
 * Callbacks for an interstitial ad keyed by placement id, covering load, show, click and close
 * with KonguAdCallbackInfo.
 */
package com.quaravio.base.kongusdkad;

public interface QuaraVioInterstitialAdListener {
    //加载失败
    void onInterstitialAdLoadFailed(String placementId,int errorCode, String message);
    //广告源+广告位id+收益 加载成功, 展示成功, 点击成功, 关闭
    void onInterstitialAdLoaded(String placementId, KonguAdCallbackInfo info);
    void onInterstitialAdShow(String placementId, KonguAdCallbackInfo info);
    void onInterstitialAdClick(String placementId, KonguAdCallbackInfo info);
    void onInterstitialAdClose(String placementId, KonguAdCallbackInfo info);
    /**
     * Play failure is reported separately from load failure and also uses an int code.
     */
    void onInterstitialAdPlayFail(String placementId, int errorCode, String message);
}
