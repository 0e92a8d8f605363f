/*
 * Receives rewarded-video callbacks from the QuaraVio ad SDK and reports the outcome to the game.
 * A granted reward sends "1" and a playback failure sends "2" through
 * AppActivity.app.gameOnPlayAdComplete. Load, start, close and click events only log or do
 * nothing. Closing the ad reports nothing, so the game hears a result only from onReward or
 * onRewardedVideoAdPlayFail.
 */
package com.cocos.game;

import android.util.Log;

import com.quaravio.base.kongusdkad.KonguAdCallbackInfo;
import com.quaravio.base.kongusdkad.QuaraVioRewardedVideoListener;

public class KonguRewardListener implements QuaraVioRewardedVideoListener{
    @Override
    public void onRewardedVideoAdLoaded(String placementId, KonguAdCallbackInfo callbackInfo) {
        //回调广告数据json:
    }

    @Override
    public void onRewardedVideoAdLoadFailed(String placementId,int errorCode,String errorMsg) {
//回调错误
    }

    @Override
    public void onRewardedVideoAdPlayStart(String placementId,KonguAdCallbackInfo callbackInfo) {
//回调广告数据json:
        Log.d("Kongu", "onRewardedVideoAdPlayStart " + callbackInfo.kongutoJson());
    }

    @Override
    public void onRewardedVideoAdPlayFail(String placementId,String errorCode, String errorMsg) {
//回调错误
        Log.d("Kongu", "onRewardedVideoAdPlayFail " + errorMsg);
        // Code "2" marks a failed playback for the game; AppActivity.app must already be set when
        // this callback arrives.
        AppActivity.app.gameOnPlayAdComplete("2");
    }

    @Override
    public void onRewardedVideoAdPlayClosed(String placementId,KonguAdCallbackInfo callbackInfo) {
//视频播放完成,回调广告数据json
        Log.d("Kongu", "onRewardedVideoAdPlayClosed " + callbackInfo.kongutoJson());
    }

    @Override
    public void onRewardedVideoAdPlayClicked(String placementId,KonguAdCallbackInfo callbackInfo) {
//回调广告数据json:
        Log.d("Kongu", "onRewardedVideoAdPlayClicked " + callbackInfo.kongutoJson());
    }

    @Override
    public void onReward(String placementId,KonguAdCallbackInfo callbackInfo) {
//在广告结束后触发奖励items落地
//回调广告数据json:
        Log.d("Kongu", "onRewarded " + callbackInfo.kongutoJson());
        // Code "1" marks an earned reward, sent after the SDK confirms it rather than when the ad
        // closes.
        AppActivity.app.gameOnPlayAdComplete("1");
    }
}
