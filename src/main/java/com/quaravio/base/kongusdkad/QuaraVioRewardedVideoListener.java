/*
 * Callbacks for a rewarded video keyed by placement id. They cover loading, play start, click and
 * close, plus onReward, all with KonguAdCallbackInfo.
 */
package com.quaravio.base.kongusdkad;

public interface QuaraVioRewardedVideoListener {
    //加载失败
    void onRewardedVideoAdLoadFailed(String placementId, int errorCode, String message);
    //广告源+广告位id+收益 加载成功, 播放, 点击成功, 关闭
    void onRewardedVideoAdLoaded(String placementId, KonguAdCallbackInfo info);
    void onRewardedVideoAdPlayStart(String placementId, KonguAdCallbackInfo info);
    void onRewardedVideoAdPlayClicked(String placementId, KonguAdCallbackInfo info);
    void onRewardedVideoAdPlayClosed(String placementId, KonguAdCallbackInfo info);
    /**
     * Unlike the load failure here and the interstitial play failure, this code is a String, not
     * an int.
     */
    void onRewardedVideoAdPlayFail(String placementId, String code, String message);
    void onReward(String placementId, KonguAdCallbackInfo info);
}
