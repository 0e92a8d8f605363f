/*
 * Callbacks for an app-open ad, keyed by placement id. Load failure carries an error code and
 * message, lifecycle events carry KonguAdCallbackInfo, and timeout carries only the id.
 */
package com.quaravio.base.kongusdkad;

public interface QuaraVioAppOpenAdListener {
    //加载失败
    void onAppOpenAdLoadFailed(String placementId, int errorCode, String message);
    //广告源+广告位id+收益 加载成功, 展示成功, 点击成功, 关闭, 加载超时
    void onAppOpenAdLoaded(String placementId, KonguAdCallbackInfo callbackInfo);
    void onAppOpenAdShow(String placementId, KonguAdCallbackInfo callbackInfo);
    void onAppOpenAdClick(String placementId, KonguAdCallbackInfo callbackInfo);
    void onAppOpenAdClose(String placementId, KonguAdCallbackInfo callbackInfo);
    void onAppOpenAdTimeout(String placementId);
}
