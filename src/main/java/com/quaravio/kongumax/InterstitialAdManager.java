/*
 * Loads and serves MAX interstitial ads for one default unit id plus any unit ids named in a
 * key-to-unit string, keeping one MaxInterstitialAd per distinct unit id. The constructor parses
 * that string and starts a load on every ad, with this object as each ad's listener. The MAX
 * callbacks below log events, pass them to whatever interstitial listener the adapter returns at
 * that moment, and reload the ad. The reload happens right after the ad is hidden or fails to
 * display, and after an exponential delay when a load fails. One retry counter is shared by all
 * units.
 */
package com.quaravio.kongumax;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.quaravio.base.KonguBaseContants;
import com.quaravio.base.kongusdkad.KonguAdCallbackInfo;
import com.quaravio.base.kongusdkad.QuaraVioInterstitialAdListener;
import com.quaravio.base.log.QuaraVioEvent;
import com.quaravio.base.log.KonguThirdUploadLoggerService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InterstitialAdManager implements MaxAdListener {

    public Activity activity;
    public KonguMaxAdapter adapter;
    /**
     * Counts consecutive load failures across every unit, since all ads share this listener. Any
     * successful load resets it to 0, and it sets the retry delay.
     */
    public int retryCount = 0;
    public String defaultUnitId;
    public String adType = KonguBaseContants.konguAD_TYPE_INTERSTITIAL;
    /**
     * Holds one ad per distinct unit id. initAds fills it and getAd reads it.
     */
    public Map<String, MaxInterstitialAd> adsByUnitId = new HashMap<String, MaxInterstitialAd>();
    /**
     * Maps each configured key, plus "default", to a unit id. Several keys may share one id.
     */
    public Map<String,String> unitIdByKey = new HashMap<String, String>();

    public InterstitialAdManager(Activity p_activity,KonguMaxAdapter p_adapter,String p_defaultUnitId, String p_unitIds){
        activity = p_activity;
        defaultUnitId = p_defaultUnitId;
        adapter = p_adapter;
        Log.d("KonguMax","ready to init the inter " + p_defaultUnitId + " " + p_unitIds);
        initAds(p_unitIds);
    }


    /**
     * Returns the ad for this unit id, or the default unit's ad when the id was never configured.
     * It returns null only if the default unit has no ad either.
     */
    public final MaxInterstitialAd getAd(String adUnitId){
        MaxInterstitialAd ad = adsByUnitId.get(adUnitId);
        if (null == ad){
            ad = adsByUnitId.get(defaultUnitId);
        }
        return ad;
    }

    // p_units format: "key1,key2=unitId#key3=unitId2"
    public final void initAds(String p_units){

        // This is put before the parsed pairs, so a "default" key inside p_units replaces it.
        unitIdByKey.put("default",defaultUnitId);

        // p_units must be non-null. An empty string skips parsing, so only the default unit is
        // loaded. Each segment needs an "=", and a later pair replaces an earlier one for the same
        // key. For example, "a,b=U1#c=U2" gives a→U1, b→U1 and c→U2.
        if (p_units.length() >0){
            String[] segments = p_units.split("#");
            for (String segment: segments) {
                String[] innerArray = segment.split("=");
                String[] keys =innerArray[0].split(",");
                String unitIdValue = innerArray[1];
                for (String k :keys){
                    Log.d("KonguMax","inter add pair " +  k + " " +unitIdValue);
                    unitIdByKey.put(k,unitIdValue);
                }
            }
        }


        // init ads
        HashSet<String> finalUnitIds = new HashSet<String>();
        // Collapsing the map values into a set means keys that share a unit id, or repeat the
        // default id, create and load only one ad.
        for (String unitId :unitIdByKey.values()){
            finalUnitIds.add(unitId);
        }

        for (String id :finalUnitIds){
            MaxInterstitialAd ad =  new MaxInterstitialAd(id, adapter.kongugetApplovinSdkInstance(), activity);
            // Registering this manager is what routes every callback below back here.
            ad.setListener(this);
            ad.loadAd();
            Log.d("KonguMax","inter init ad" + id);
            adsByUnitId.put(id,ad);
        }


    }


    @Override
    public void onAdLoaded(final MaxAd ad) {
        Log.d("KonguMax",adType + " onAdLoaded " + ad.getAdUnitId());
        QuaraVioEvent.konguLogAdLoad(adapter.getMediationType(), adType ,ad.getAdUnitId());
        QuaraVioInterstitialAdListener adListener = adapter.getQuaraVioInterstitialAdListener();
        if (adListener !=null){
            KonguAdCallbackInfo info = AdCallbackInfoFactory.toCallbackInfo(ad);
            adListener.onInterstitialAdLoaded(ad.getAdUnitId(),info);
        }

        // The counter is reset after the listener call, so the next failure on any unit waits 2
        // seconds again.
        retryCount = 0;
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d("KonguMax",adType + " onAdDisplayed " + ad.getAdUnitId());
        KonguAdCallbackInfo info = AdCallbackInfoFactory.toCallbackInfo(ad);
        QuaraVioEvent.konguLogAdShow(adapter.getMediationType(), adType, ad.getAdUnitId(),info);
        KonguThirdUploadLoggerService.konguadShow(adType,"appLovin",ad.getNetworkName(),ad.getFormat().getDisplayName(),ad.getAdUnitId(),ad.getRevenue());

        QuaraVioInterstitialAdListener adListener = adapter.getQuaraVioInterstitialAdListener();
        if (adListener !=null){
            adListener.onInterstitialAdShow(ad.getAdUnitId(),info);
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.d("KonguMax",adType + " onAdHidden " + ad.getAdUnitId());

        KonguAdCallbackInfo info = AdCallbackInfoFactory.toCallbackInfo(ad);
        QuaraVioInterstitialAdListener adListener = adapter.getQuaraVioInterstitialAdListener();
        if (adListener !=null){
            adListener.onInterstitialAdClose(ad.getAdUnitId(),info);
        }

        // The ad is reloaded as soon as it closes so the unit has a fresh ad for the next show.
        getAd(ad.getAdUnitId()).loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d("KonguMax",adType + " onInterstitialAdClicked " + ad.getAdUnitId());

        KonguAdCallbackInfo info = AdCallbackInfoFactory.toCallbackInfo(ad);
        QuaraVioEvent.konguLogAdClick(adapter.getMediationType(), adType, ad.getAdUnitId(),info);

        QuaraVioInterstitialAdListener adListener = adapter.getQuaraVioInterstitialAdListener();
        if (adListener !=null){
            adListener.onInterstitialAdClick(ad.getAdUnitId(),info);
        }
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, MaxError error) {
        Log.d("KonguMax",adType + " onInterstitialAdLoadFail " + adUnitId + error.getCode() + " " +error.getMessage());

        retryCount ++;
        // The delay is 2^min(6, retryCount) seconds. One failure gives 2 s, three give 8 s, and
        // six or more stay at 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

        // The no-argument Handler binds to the looper of the thread running this callback. The
        // retry goes through getAd, so an unknown unit id reloads the default ad.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        getAd(adUnitId).loadAd();
                    }
                },
                delayMillis);

        QuaraVioEvent.konguLogAdLoadFail(adapter.getMediationType(), adType, adUnitId, Integer.toString(error.getCode()), error.getMessage());

        QuaraVioInterstitialAdListener adListener = adapter.getQuaraVioInterstitialAdListener();
        if (adListener !=null){
            adListener.onInterstitialAdLoadFailed(adUnitId,error.getCode(),error.getMessage());
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("KonguMax",adType + " onInterstitialAdVideoError " +ad.getAdUnitId()+ error.getCode() + " " +error.getMessage());
        // This reloads at once, with no backoff and no change to retryCount, and does so before
        // telling the listener.
        getAd(ad.getAdUnitId()).loadAd();
        QuaraVioInterstitialAdListener adListener = adapter.getQuaraVioInterstitialAdListener();
        if (adListener !=null){
            adListener.onInterstitialAdPlayFail(ad.getAdUnitId(),error.getCode(),error.getMessage());
        }
    }
}
