/*
 * Callbacks for a collapsible banner. Unlike the plain banner listener, its success events pass
 * only the placement id, with no KonguAdCallbackInfo.
 */
package com.quaravio.base.kongusdkad;

public interface QuaraVioCollapsibleBannerAdListener {
    //加载失败
    void onAdFailedToLoad(String placementId, int errorCode, String message);
    void onAdLoaded(String placementId);
    void onAdOpened(String placementId);
    void onAdImpression(String placementId);
    void onAdClicked(String placementId);
    void onAdClosed(String placementId);
}
