/*
 * Builds, loads and wraps MAX native ads on demand, with no ad kept between calls. The constructor
 * stores the banner and medium-rectangle unit ids and converts their fixed dp sizes to pixels for
 * this screen. Each loadAd call creates its own MaxNativeAdLoader, whose anonymous listeners
 * capture the caller's listener and log load, show, click and failure events. On success they hand
 * back a KonguNativeAdView holding the loader and the ad. Local input errors are reported to the
 * caller's listener with code 400 instead of starting a load.
 */
package com.quaravio.kongumax;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.Size;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.quaravio.base.KonguBaseContants;
import com.quaravio.base.kongusdkad.KonguAdCallbackInfo;
import com.quaravio.base.kongusdkad.KonguNativeAdView;
import com.quaravio.base.kongusdkad.QuaraVioNativeAdListener;
import com.quaravio.base.log.QuaraVioEvent;

public class NativeAdManager {

    /**
     * onNativeAdLoaded compares against this id and mrecUnitId to pick the wrapper size. Any other
     * unit id is added without a fixed size.
     */
    public String bannerUnitId;
    public String mrecUnitId;
    public String adUnitId;
    public Activity activity;
    public KonguMaxAdapter adapter;
    public String adType = KonguBaseContants.konguAD_TYPE_NATIVE;
    /**
     * These hold the pixel sizes for 360x120 dp and 300x250 dp, filled in by the constructor.
     */
    public Size bannerSize = null;
    public Size mrecSize = null;
    /**
     * This is set as the last step of the constructor, and loadAd refuses to run until it is true.
     */
    public volatile boolean initialized = false;

    public NativeAdManager(Activity p_activity,KonguMaxAdapter p_adapter,String p_bannerUnitId,String p_mrecUnitId,String p_adUnitId){
        activity =p_activity;
        adapter = p_adapter;
        bannerUnitId = p_bannerUnitId;
        mrecUnitId = p_mrecUnitId;
        adUnitId = p_adUnitId;

        bannerSize = new Size(dpToPx(p_activity,360),dpToPx(p_activity,120));
        mrecSize = new Size(dpToPx(p_activity,300),dpToPx(p_activity,250));

        initialized = true;
    }

    /**
     * Multiplies dp by the screen density and rounds to the nearest pixel. At density 2.75, 360 dp
     * gives 990 px and 120 dp gives 330 px.
     */
    public final int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }


    /**
     * A null p_listener is allowed, because every callback checks it first. p_view decides which
     * loader overload is used.
     */
    public void loadAd(String p_adUnitId,MaxNativeAdView p_view,QuaraVioNativeAdListener p_listener) {
        if (!initialized){
            Log.e("KonguMax","please initialize it first");
            if (null != p_listener){
                p_listener.onNativeAdLoadFailed(p_adUnitId, 400,"please initialize it first");
            }
            return;
        }

        // A null or empty id fails here, and the requested id is echoed back to the listener even
        // when it is null.
        if (null == p_adUnitId || p_adUnitId.length() <=0){
            Log.e("KonguMax","adUnitId cannot be empty");
            if (null != p_listener){
                p_listener.onNativeAdLoadFailed(p_adUnitId, 400,"adUnitId cannot be empty");
            }
            return;
        }

        // A new loader is made on every call, so several loads can run at once, each with its own
        // listener. On success the loader goes to KonguNativeAdView, and on a null view it is
        // destroyed.
        MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(p_adUnitId, activity);

        // Revenue is forwarded only to the listener, not to QuaraVioEvent.
        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                String adUnitId = ad.getAdUnitId();
                Log.d("KonguMax",adType + " onAdRevenuePaid " + adUnitId);

                if (null != p_listener){
                    KonguAdCallbackInfo info = AdCallbackInfoFactory.toCallbackInfo(ad);
                    p_listener.onNativeAdRevenuePaid(adUnitId,info);
                }
            }
        });

        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdExpired(final MaxAd ad) {
                String adUnitId = ad.getAdUnitId();
                Log.d("KonguMax",adType + " onNativeAdExpired " +adUnitId);
                if (null != p_listener){
                    KonguAdCallbackInfo info = AdCallbackInfoFactory.toCallbackInfo(ad);
                    p_listener.onNativeAdExpired(adUnitId,info);
                }
            }


            @Override
            public void onNativeAdLoadFailed(final String adUnitId, MaxError error) {

                Log.d("KonguMax",adType + " onNativeAdLoadFailed " + adUnitId + " " + error.getCode() + " " +error.getMessage());
                QuaraVioEvent.konguLogAdLoadFail(adapter.getMediationType(), adType, adUnitId,Integer.toString(error.getCode()), error.getMessage());

                if (null != p_listener){
                    p_listener.onNativeAdLoadFailed(adUnitId,error.getCode(),error.getMessage());
                }
            }

            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                String adUnitId = ad.getAdUnitId();
                // With no view to show, the failure is reported with code 400. The ad is then
                // destroyed before its loader, so nothing from this load is kept.
                if (null == nativeAdView ){
                    if (null != p_listener){
                        p_listener.onNativeAdLoadFailed(adUnitId, 400,"load native ad failed, null view");
                    }
                    nativeAdLoader.destroy(ad);
                    nativeAdLoader.destroy();
                    return;
                }

                KonguAdCallbackInfo info = AdCallbackInfoFactory.toCallbackInfo(ad);

                Log.d("KonguMax",adType + " onNativeAdLoaded " + adUnitId);
                // The load event is logged before the listener call, whether or not a listener
                // exists.
                QuaraVioEvent.konguLogAdLoad(adapter.getMediationType(), adType,adUnitId);

                if (null != p_listener){
                    p_listener.onNativeAdLoaded(adUnitId,info);
                }

                KonguNativeAdView parentView = new KonguNativeAdView(activity,nativeAdLoader,ad);
                // The show event is not logged during this callback but later, through the wrapper
                // view's post queue.
                parentView.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("KonguMax",adType + " onNativeAdShow " + adUnitId);
                        QuaraVioEvent.konguLogAdShow(adapter.getMediationType(), adType, adUnitId,info);
                    }
                });
                // Without a listener, nobody gets the wrapper: the ad view is never added to it, no
                // show callback fires, and the loader and the ad are released. The load event is
                // still logged.
                if (null != p_listener){
                    ViewGroup.LayoutParams parentViewParam = null;
                    // Banner is checked first, so if both ids are equal the banner size wins.
                    if (adUnitId.equals(bannerUnitId)){
                        parentViewParam = new ViewGroup.LayoutParams(bannerSize.getWidth(),bannerSize.getHeight());
                    }
                    else if (adUnitId.equals(mrecUnitId)){
                        parentViewParam = new ViewGroup.LayoutParams(mrecSize.getWidth(),mrecSize.getHeight());
                        // Only the medium rectangle gets this blue background.
                        parentView.setBackgroundColor(Color.BLUE);
                    }


                    // An unknown unit id keeps the default layout params for both the wrapper and
                    // the child.
                    if (null == parentViewParam){
                        parentView.addView(nativeAdView);
                    }
                    else {
                        // The wrapper gets its own LayoutParams object of the same size, for
                        // example 300x250 dp in pixels for a medium rectangle, instead of sharing
                        // the child's.
                        ViewGroup.LayoutParams wrapperParams = new ViewGroup.LayoutParams(parentViewParam.width,parentViewParam.height);
                        parentView.setLayoutParams(wrapperParams);
                        parentView.addView(nativeAdView,parentViewParam);
                    }

                    // The caller receives the filled wrapper to place in its own layout.
                    p_listener.onNativeAdShow(adUnitId,info,parentView);
                } else {
                    parentView.konguremoveAndDestroy();
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                String adUnitId = ad.getAdUnitId();
                Log.d("KonguMax",adType + " onNativeAdClicked " +adUnitId);
                KonguAdCallbackInfo info = AdCallbackInfoFactory.toCallbackInfo(ad);
                QuaraVioEvent.konguLogAdClick(adapter.getMediationType(), adType, adUnitId,info);
                if (null != p_listener){
                    p_listener.onNativeAdClicked(adUnitId,info);
                }
            }
        });

        // With a caller template, the SDK renders into p_view. Otherwise the no-argument load is
        // used.
        if (null == p_view){
            nativeAdLoader.loadAd();
        } else{
            nativeAdLoader.loadAd(p_view);
        }
    }


}
