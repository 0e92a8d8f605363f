/*
 * Loads and serves MAX rewarded ads for a default unit id plus unit ids named in a key-to-unit
 * string, keeping one MaxRewardedAd per distinct unit id and acting as the listener of each one.
 * The constructor parses the string and starts all loads. Callbacks then log events, forward them
 * to the rewarded listener the adapter returns at call time, and reload. Reloads happen at once
 * after the ad closes or fails to play, and after a delay of up to 64 seconds when a load fails.
 * Only onUserRewarded reports the reward, and the video start and completion callbacks just write
 * to the log.
 */
package com.quaravio.kongumax;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.quaravio.base.KonguBaseContants;
import com.quaravio.base.kongusdkad.KonguAdCallbackInfo;
import com.quaravio.base.kongusdkad.QuaraVioRewardedVideoListener;
import com.quaravio.base.log.QuaraVioEvent;
import com.quaravio.base.log.KonguThirdUploadLoggerService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RewardedAdManager implements MaxRewardedAdListener {

    public Activity activity;
    public KonguMaxAdapter adapter;
    /**
     * Counts consecutive load failures over all units together, because every ad reports here. Any
     * successful load resets it.
     */
    public int retryCount = 0;
    public String defaultUnitId;
    public String adType = KonguBaseContants.konguAD_TYPE_REWARD;
    /**
     * Filled by initAds with one ad per distinct unit id.
     */
    public Map<String, MaxRewardedAd> adsByUnitId = new HashMap<String, MaxRewardedAd>();
    /**
     * Maps each configured key, and "default", to a unit id. Several keys can point at one id.
     */
    public Map<String,String> unitIdByKey = new HashMap<String, String>();

    public RewardedAdManager(Activity p_activity,KonguMaxAdapter p_adapter,String p_defaultUnitId,String p_units){
        activity = p_activity;
        defaultUnitId = p_defaultUnitId;
        adapter = p_adapter;

        Log.d("KonguMax","ready to init the reward " + p_defaultUnitId + " " + p_units);
        initAds(p_units);
    }

    /**
     * Looks the unit id up and falls back to the default unit's ad for ids that were never
     * configured. It is null only if neither is present.
     */
    public final MaxRewardedAd getAd(String adUnitId){
        MaxRewardedAd ad = adsByUnitId.get(adUnitId);
        if (null == ad){
            ad = adsByUnitId.get(defaultUnitId);
        }
        return ad;
    }

    // p_units format: "key1,key2=unitId#key3=unitId2"
    public final void initAds(String p_units){

        // The default entry goes in first, so a "default" key in p_units overrides it.
        unitIdByKey.put("default",defaultUnitId);

        // p_units must not be null, and an empty string means only the default unit is loaded.
        // Each "#" segment needs an "="; the keys before it are split on ",". For example,
        // "x,y=R1#z=R2" maps x and y to R1 and z to R2.
        if (p_units.length() >0){
            String[] segments = p_units.split("#");
            for (String segment: segments) {
                String[] innerArray = segment.split("=");
                String[] keys =innerArray[0].split(",");
                String unitIdValue = innerArray[1];
                for (String k :keys){
                    Log.d("KonguMax","reward add pair " +  k + " " +unitIdValue);
                    unitIdByKey.put(k,unitIdValue);
                }
            }
        }


        // init ads
        HashSet<String> finalUnitIds = new HashSet<String>();
        // Going through a set means a unit id named by several keys, or equal to the default, is
        // created and loaded once.
        for (String unitId :unitIdByKey.values()){
            finalUnitIds.add(unitId);
        }

        for (String id :finalUnitIds){
            MaxRewardedAd ad = MaxRewardedAd.getInstance(id,adapter.kongugetApplovinSdkInstance(),activity);
            // This manager becomes the listener of every rewarded ad, so all callbacks for all
            // units arrive in the methods below.
            ad.setListener(this);
            ad.loadAd();
            Log.d("KonguMax","reward init ad " +id );
            adsByUnitId.put(id,ad);
        }
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        Log.d("KonguMax",adType + " onRewardedVideoAdLoaded " + ad.getAdUnitId());
        QuaraVioEvent.konguLogAdLoad(adapter.getMediationType(), adType, ad.getAdUnitId());

        QuaraVioRewardedVideoListener rewardedAdListener = adapter.getQuaraVioRewardedVideoListener();
        if (null !=rewardedAdListener){
            KonguAdCallbackInfo info = AdCallbackInfoFactory.toCallbackInfo(ad);

            rewardedAdListener.onRewardedVideoAdLoaded(ad.getAdUnitId(),info);
        }

        // Reset after notifying the listener. A success on any unit shortens the next failure's
        // wait back to 2 seconds.
        retryCount = 0;
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d("KonguMax",adType + " onAdDisplayed " + ad.getAdUnitId());
        KonguAdCallbackInfo info = AdCallbackInfoFactory.toCallbackInfo(ad);
        QuaraVioEvent.konguLogAdShow(adapter.getMediationType(), adType, ad.getAdUnitId(),info);

        QuaraVioRewardedVideoListener rewardedAdListener = adapter.getQuaraVioRewardedVideoListener();
        if (null!=rewardedAdListener){
                rewardedAdListener.onRewardedVideoAdPlayStart(ad.getAdUnitId(),info);
        }

        // The third-party upload happens after the listener call and is tagged "appLovin", with
        // the ad's network, format name and revenue.
        KonguThirdUploadLoggerService.konguadShow(adType,"appLovin",ad.getNetworkName(),ad.getFormat().getDisplayName(),ad.getAdUnitId(),ad.getRevenue());

    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.d("KonguMax",adType + " onAdHidden " + ad.getAdUnitId());
        KonguAdCallbackInfo info = AdCallbackInfoFactory.toCallbackInfo(ad);
        QuaraVioRewardedVideoListener rewardedAdListener = adapter.getQuaraVioRewardedVideoListener();
        if (null!=rewardedAdListener){
            rewardedAdListener.onRewardedVideoAdPlayClosed(ad.getAdUnitId(),info);
        }

        // Reloads immediately on close so a fresh ad is ready for the next show.
        getAd(ad.getAdUnitId()).loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d("KonguMax",adType + " onAdClicked " + ad.getAdUnitId());
        KonguAdCallbackInfo info = AdCallbackInfoFactory.toCallbackInfo(ad);
        QuaraVioEvent.konguLogAdClick(adapter.getMediationType(), adType, ad.getAdUnitId(),info);

        QuaraVioRewardedVideoListener rewardedAdListener = adapter.getQuaraVioRewardedVideoListener();
        if (null!=rewardedAdListener){
            rewardedAdListener.onRewardedVideoAdPlayClicked(ad.getAdUnitId(),info);
        }
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, MaxError error) {
        Log.d("KonguMax",adType + " onRewardedVideoAdFailed " + adUnitId + " " + error.getCode() + " " +error.getMessage());

        retryCount ++;
        // The delay is 2^min(6, retryCount) seconds. Two failures give 4 s, five give 32 s, and
        // from six on it stays at 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

        // The Handler uses the looper of the thread running this callback. getAd means an unknown
        // unit id retries the default ad instead.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        getAd(adUnitId).loadAd();
                    }
                },
                delayMillis);

        QuaraVioEvent.konguLogAdLoadFail(adapter.getMediationType(), adType, adUnitId,Integer.toString(error.getCode()), error.getMessage());
        QuaraVioRewardedVideoListener rewardedAdListener = adapter.getQuaraVioRewardedVideoListener();
        if (null!=rewardedAdListener){
            rewardedAdListener.onRewardedVideoAdLoadFailed(adUnitId,error.getCode(),error.getMessage());
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("KonguMax",adType + " onAdDisplayFailed " +ad.getAdUnitId() + error.getCode() + " " +error.getMessage());

        QuaraVioRewardedVideoListener rewardedAdListener = adapter.getQuaraVioRewardedVideoListener();
        if (null!=rewardedAdListener){
            // Unlike the load-failure callback, the error code is passed as a string here.
            rewardedAdListener.onRewardedVideoAdPlayFail(ad.getAdUnitId(),Integer.toString(error.getCode()),error.getMessage());
        }
        // The reload comes after the listener is told, with no backoff and no change to
        // retryCount.
        getAd(ad.getAdUnitId()).loadAd();
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // The reward amount and label in reward are not passed on. The listener gets only the ad
        // info.
        KonguAdCallbackInfo info = AdCallbackInfoFactory.toCallbackInfo(ad);

        QuaraVioRewardedVideoListener rewardedAdListener = adapter.getQuaraVioRewardedVideoListener();
        if (null!=rewardedAdListener){
            rewardedAdListener.onReward(ad.getAdUnitId(),info);
        }
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        Log.d("KonguMax",adType + " onRewardedVideoStarted " + ad.getAdUnitId());
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        Log.d("KonguMax",adType + " onRewardedVideoCompleted " + ad.getAdUnitId());
    }

}
