/*
 * Connects a generic ad interface to the AppLovin MAX SDK. init starts the SDK asynchronously, and
 * its completion listener creates one controller per ad format whose placement id is set, then
 * reports success through the passed callback and the stored init listener. Until then every
 * controller field is null, so forwarded calls do nothing or return false or null. The exceptions
 * are banner show, hide and remove requests and the app-open foreground and block-once settings,
 * which are kept in adapter fields and copied into the controllers when they are built. Each
 * controller is constructed with this adapter, and toggleActivity later re-points the existing
 * controllers at a new activity.
 */
package com.quaravio.kongumax;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.quaravio.base.KonguCallback;
import com.quaravio.base.QuaraVioConfig;
import com.quaravio.base.KonguUtils;
import com.quaravio.base.kongusdkad.KonguAdapterInitCallback;
import com.quaravio.base.kongusdkad.KonguAdapterInterface;
import com.quaravio.base.kongusdkad.KonguNativeAdBinder;
import com.quaravio.base.kongusdkad.QuaraVioAppOpenAdListener;
import com.quaravio.base.kongusdkad.QuaraVioBannerAdListener;
import com.quaravio.base.kongusdkad.QuaraVioCollapsibleBannerAdListener;
import com.quaravio.base.kongusdkad.QuaraVioInterstitialAdListener;
import com.quaravio.base.kongusdkad.QuaraVioNativeAdListener;
import com.quaravio.base.kongusdkad.QuaraVioRewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one nullable controller per ad format, the listeners given by the setters, and the
 * settings requested before init finished. The activity field is the one most recently passed to
 * init or toggleActivity.
 */
public class KonguMaxAdapter implements KonguAdapterInterface {
    /**
     * Set by init and replaced by toggleActivity. The native controller is built from this field,
     * while the other controllers receive init's activity argument.
     */
    public Activity activity = null;

    /**
     * Returns true only when both classes can be loaded by name. Any exception, such as a
     * ClassNotFoundException for either class, is logged at info level and yields false.
     */
    private static boolean hasSupportAdmob() {
        boolean supported = false;
        try {
            Class.forName("com.applovin.sdk.AppLovinCmpService");
            Class.forName("com.google.android.gms.ads.MobileAds");
            supported = true;
        }
        catch (Exception e) {
            Log.i("KonguMax", "hasSupportAdmob", e);
        }
        return supported;
    }


    //广告类型集合
    //appopen，interstitial,reward,banner
    public AppLovinSdk appLovinSdk = null;
    /**
     * Stays null until the SDK initialization listener runs, and is created only when the app-open
     * placement id passes kongunotNull.
     */
    public KonguAppOpenController appOpenController = null;
    public QuaraVioAppOpenAdListener appOpenAdListener;

    public InterstitialAdManager interstitialController = null;
    public QuaraVioInterstitialAdListener interstitialAdListener;

    public CollapsibleBanner collapsibleController = null;
    public QuaraVioCollapsibleBannerAdListener collapsibleBannerAdListener;

    public RewardedAdManager rewardController = null;
    public QuaraVioRewardedVideoListener rewardedVideoListener;

    public MaxBannerAd bannerController = null;

    /**
     * Defaults apply until setAppOpenShowForMoveToForeground is called: no app-open ad on return
     * to the foreground, with a timeout of 1.0 seconds. Being stored here lets a value set before
     * init reach the controller when it is created.
     */
    public boolean appOpenShowOnForeground = false;
    public float appOpenForegroundTimeout = 1.0f;
    // Set when a collapsible banner's overlay opens; the next return to the foreground clears it
    // instead of showing an app-open ad. Copied into the controller as the two settings above.
    public boolean appOpenBlockOnce = false;

    /**
     * Pending banner state, read only while bannerController is null and once more when it is
     * constructed. After that, banner calls go straight to the controller and these two fields are
     * no longer updated.
     */
    public boolean bannerAutoShow = false;
    public int bannerPosition = KonguContants.konguBANNER_BOTTOM;

    public QuaraVioBannerAdListener bannerAdListener;

    public NativeAdManager nativeController = null;
    public KonguAdapterInitCallback initCallback;

    /**
     * Dereferences config at once, so config must not be null. Without an SDK key the SDK is never
     * touched, konguCallback gets false, and every controller stays null. Otherwise the method
     * returns before initialization completes, and all further setup happens inside the listener.
     */
    @Override
    public void init(Activity activity, QuaraVioConfig config,
                     KonguCallback konguCallback) {
        this.activity = activity;
        if (KonguUtils.kongunotNull(config.androidTopOnKey)) {
            Log.d("KonguMax", "ready to init the max "+config.androidTopOnAppid);

            AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(
                            config.androidTopOnKey, activity)
                    .setMediationProvider("max")
                    .build();
            // Verbose SDK logging follows the config's debug flag.
            initConfig.getSettings().setVerboseLogging(config.debug);


            appLovinSdk = AppLovinSdk.getInstance(activity);
            appLovinSdk.initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    // In debug mode the mediation debugger opens every time initialization
                    // completes.
                    if (config.debug) {
                        appLovinSdk.showMediationDebugger();
                    }
                    // The consent geography is only logged here. Neither branch changes any setup.
                    if (appLovinSdk.getConfiguration().getConsentFlowUserGeography() == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR) {
                        Log.d("KonguMax", "cmp - gdpr");

                    } else {
                        Log.d("KonguMax", "cmp - no gdpr");
                    }

                    // Each format gets a controller only if its own placement id passes
                    // kongunotNull. A format without an id keeps a null controller, and every
                    // adapter call for it becomes a no-op.
                    if (KonguUtils.kongunotNull(config.androidToponAppOpenPlacementId)) {
                        appOpenController = new KonguAppOpenController(activity, KonguMaxAdapter.this, config.androidToponAppOpenPlacementId);
                        Log.d("KonguMax", String.format("appopen - move:%b:%f", appOpenShowOnForeground, appOpenForegroundTimeout));
                        // Copies the foreground flag and timeout that
                        // setAppOpenShowForMoveToForeground may have stored before the controller
                        // existed.
                        appOpenController.showOnResume = appOpenShowOnForeground;
                        appOpenController.timeoutSeconds = appOpenForegroundTimeout;
                        appOpenController.blockOnce = appOpenBlockOnce;
                    }
                    if (KonguUtils.kongunotNull(config.androidToponRewardPlacementId)) {
                        rewardController = new RewardedAdManager(activity, KonguMaxAdapter.this, config.androidToponRewardPlacementId, config.androidToponRewardMap);
                    }
                    if (KonguUtils.kongunotNull(config.androidToponInterstitialPlacementId)) {
                        interstitialController = new InterstitialAdManager(activity, KonguMaxAdapter.this, config.androidToponInterstitialPlacementId, config.androidToponInterstitialMap);
                    }
                    if (KonguUtils.kongunotNull(config.androidToponBannePlacementId)) {
                        // bannerAutoShow and bannerPosition hold the last show, hide or remove request
                        // made before init finished, so the new banner starts in that requested
                        // state.
                        bannerController = new MaxBannerAd(activity, KonguMaxAdapter.this, config.androidToponBannePlacementId, bannerAutoShow, bannerPosition);
                    }
                    // One native controller serves all three native styles. It is created if any
                    // of the three ids is set, and it is handed all three, so some of them may be
                    // empty.
                    if (KonguUtils.kongunotNull(config.androidToponNativeSmallPlacementId) ||
                            KonguUtils.kongunotNull(config.androidToponNativeMediumPlacementId) ||
                            KonguUtils.kongunotNull(config.androidToponNativeManualPlacementId)
                    ) {
                        nativeController = new NativeAdManager(KonguMaxAdapter.this.activity, KonguMaxAdapter.this, config.androidToponNativeSmallPlacementId,
                                config.androidToponNativeMediumPlacementId, config.androidToponNativeManualPlacementId
                        );
                    }


                    // The collapsible banner needs the Google Mobile Ads SDK on the classpath
                    try {
                        // Probing the class by name keeps a missing Google Mobile Ads SDK from
                        // failing init. The exception is swallowed and collapsibleController stays
                        // null, so the collapsible methods return null or do nothing.
                        Class.forName("com.google.android.gms.ads.AdRequest");
                        collapsibleController = new CollapsibleBanner(activity, KonguMaxAdapter.this);
                    } catch (ClassNotFoundException e) {
                    }

                    // Both callbacks run only after every controller field has been assigned, so a
                    // callback can call the show and has methods right away.
                    if ( konguCallback != null ) {
                        konguCallback.callback(true, "max init finish");
                    }


                    // initCallback is read at this moment. It therefore has to be set through
                    // setQuaraVioAdvCompletedListener before the SDK finishes initializing; a
                    // listener stored later is never called for this init.
                    if (initCallback != null) {
                        initCallback.initFinish();
                    }

                }
            });

        }
        else {
            if ( konguCallback != null ) {
                konguCallback.callback(false, "max key is not set");
            }
        }
    }

    /**
     * Ignores a null activity and a repeat of the current one. The rewarded, interstitial and
     * native controllers only get their activity field updated. The banner and collapsible
     * controllers also have a runnable posted to the new activity's UI thread, because their views
     * belong to a view hierarchy.
     */
    @Override
    public void toggleActivity(Activity activity) {
        if ( activity != null ) {
            if (this.activity != activity)
            {
                this.activity = activity;

                if (rewardController != null) {
                    rewardController.activity = activity;
                }
                if (interstitialController != null) {
                    interstitialController.activity = activity;
                }
                if (bannerController != null && bannerController.activity != activity) {
                    bannerController.activity = activity;
                    // Posted to the new activity's UI thread, because view changes must happen on
                    // the main thread.
                    activity.runOnUiThread(new AttachBannerRunnable(bannerController, activity));
                }

                if ( nativeController != null ) {
                    nativeController.activity = activity;
                }
                if ( collapsibleController != null ) {
                    if (collapsibleController.activity != activity) {
                        collapsibleController.activity = activity;
                        activity.runOnUiThread(new RemoveCollapsibleRunnable(collapsibleController, activity));
                    }
                }
            }
        }
    }

    /**
     * Does nothing before init has created the app-open controller. The timeout is passed through
     * unchanged.
     */
    @Override
    public void showAppOpenWithTimeout(float timeoutInSec) {
        if ( appOpenController != null ) {
            appOpenController.showWithTimeout(timeoutInSec);
        }
    }

    /**
     * Writes the flag to the adapter and also to the controller if it exists. init copies
     * appOpenBlockOnce into a controller created later, so the value survives being set early.
     */
    public void setAppOpenAdsBlockOnce(boolean blockOnce) {
        this.appOpenBlockOnce = blockOnce;
        if (appOpenController != null) {
            appOpenController.blockOnce = blockOnce;
        }
    }
    /**
     * Uses the same store-then-forward pattern as setAppOpenAdsBlockOnce. For example, calling
     * (true, 3.0) before init makes the new controller start with showOnResume true and
     * timeoutSeconds 3.0.
     */
    @Override
    public void setAppOpenShowForMoveToForeground(boolean appOpenShowForMoveToForeground, float timeout)
    {
        Log.i("KonguMax", String.format("setAppOpenShowForMoveToForeground - %b:%f", appOpenShowForMoveToForeground, timeout));
        this.appOpenShowOnForeground = appOpenShowForMoveToForeground;
        this.appOpenForegroundTimeout = timeout;

        if (appOpenController != null) {
            appOpenController.showOnResume = appOpenShowForMoveToForeground;
            appOpenController.timeoutSeconds = timeout;
        }
    }

    @Override
    public void setQuaraVioAppOpenAdListener(QuaraVioAppOpenAdListener listener) {
        appOpenAdListener = listener;
    }
    @Override
    public void setQuaraVioInterstitialAdListener(QuaraVioInterstitialAdListener listener) {
        interstitialAdListener = listener;
    }
    @Override
    public void setQuaraVioCollapsibleBannerAdListener(QuaraVioCollapsibleBannerAdListener listener) {
        collapsibleBannerAdListener = listener;
    }
    @Override
    public void setQuaraVioRewardedVideoListener(QuaraVioRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onResume(Context context) {

    }

    /**
     * Resolves the caller's key through unitIdByKey. For example, if "level_end" maps to unit
     * "u1", hasInterstitial("level_end") checks the ad for "u1", while an unmapped "other" checks
     * the ad for defaultUnitId. The result is false before init or when no ad object exists for
     * the resolved unit.
     */
    @Override
    public boolean hasInterstitial(String placementid) {
        boolean ready = false;
        if (interstitialController != null) {
            // Mapped placement first, default placement otherwise
            String mappedId = interstitialController.unitIdByKey.get(placementid);
            MaxInterstitialAd ad;
            // An id missing from unitIdByKey uses the default placement. A null ad counts as not
            // ready.
            if (mappedId != null) {
                ad = interstitialController.getAd(mappedId);
            } else {
                ad = interstitialController.getAd(interstitialController.defaultUnitId);
            }
            if (ad != null) {
                ready = ad.isReady();
            }
        }
        return ready;
    }

    /**
     * Uses the same key resolution as hasInterstitial. When the ad is missing or not ready the
     * call returns without showing anything and without calling any listener.
     */
    @Override
    public void showInterstitial(String placementid) {
        if (interstitialController != null) {
            String mappedId = interstitialController.unitIdByKey.get(placementid);
            MaxInterstitialAd ad;
            if (mappedId != null) {
                ad = interstitialController.getAd(mappedId);
            } else {
                ad = interstitialController.getAd(interstitialController.defaultUnitId);
            }
            if (ad != null && ad.isReady()) {
                ad.showAd();
            }
        }
    }

    /**
     * Returns the controller's view for the given unit and size. It returns null when the Google
     * SDK was absent or init has not finished.
     */
    @Override
    public View createCollapsibleBanner(String adUnitId, Object adSize, HashMap<String, String> extraParameters) {
        if (collapsibleController != null) {
            return collapsibleController.loadCollapsible(adUnitId, adSize, extraParameters);
        }

        return null;
    }

    /**
     * Takes the view out of its parent ViewGroup first so that it leaves the layout, then destroys
     * it.
     */
    @Override
    public void removeCollapsibleBanner()
    {
        if ( collapsibleController != null )
        {
            AdManagerAdView adView = collapsibleController.adView;
            if (adView != null) {
                if (adView.getParent() != null) {
                    ((ViewGroup) collapsibleController.adView.getParent()).removeView(collapsibleController.adView);
                }
                collapsibleController.adView.destroy();
            }
        }
    }

    /**
     * Takes its size from the controller's adaptive size, computed against the controller's
     * current activity.
     */
    @Override
    public View createCollapsibleBanner(String adUnitId, HashMap<String, String> extraParameters) {
        if (collapsibleController != null) {
            return collapsibleController.loadCollapsible(adUnitId, collapsibleController.getAdaptiveSize(collapsibleController.activity), extraParameters);
        }

        return null;
    }

    @Override
    public void showCollapsibleBanner(String adUnitId, float fx, float fy, HashMap<String, String> extraParameters) {
        if (collapsibleController != null) {
            collapsibleController.showBanner(adUnitId, fx, fy, collapsibleController.getAdaptiveSize(collapsibleController.activity), extraParameters);
        }
    }

    /**
     * Returns null with no controller and 0x0 before any size is known. Otherwise it copies the
     * width and height as AdSize reports them; for example, a 320 by 50 size gives Size(320, 50).
     */
    @Override
    public Size getCollapsibleBannerSize() {
        if (collapsibleController != null) {
            return collapsibleController.adSize == null ? new Size(0, 0)
                    : new Size(collapsibleController.adSize.getWidth(), collapsibleController.adSize.getHeight());
        }
        return null;
    }

    @Override
    public void showCollapsibleBannerWithAdSize(String adUnitId, float fx, float fy, Object adSize, HashMap<String, String> extraParameters) {
        if (collapsibleController != null) {
            collapsibleController.showBanner(adUnitId, fx, fy, adSize, extraParameters);
        }
    }

    /**
     * Posts to the banner controller's own activity, not to this.activity. Before init the request
     * is dropped and not stored, unlike showOrReShowBanner.
     */
    @Override
    public void showBannerWithPosition(float fx, float fy, float fwidth, float fheight) {
        if (bannerController != null) {
            bannerController.activity.runOnUiThread(new ShowBannerPosRunnable(bannerController, fx, fy, fwidth, fheight));
        }
    }

    /**
     * Before init it only clears bannerAutoShow, so the banner is created without being shown.
     */
    @Override
    public void hideBanner() {
        if (bannerController != null) {
            bannerController.activity.runOnUiThread(new HideBannerRunnable(bannerController));
        } else {
            bannerAutoShow = false;
        }
    }

    /**
     * Before init this does the same as hideBanner: it clears bannerAutoShow and records no
     * separate remove request.
     */
    @Override
    public void removeBanner() {
        if (bannerController != null) {
            bannerController.activity.runOnUiThread(new DestroyBannerRunnable(bannerController));
        } else {
            bannerAutoShow = false;
        }
    }

    /**
     * Before init it records both values. For example, a call with konguBANNER_BOTTOM makes init
     * build MaxBannerAd with autoShow true and that position. After init the UI-thread task
     * handles the request.
     */
    @Override
    public void showOrReShowBanner(int position) {
        if (bannerController != null) {
            bannerController.activity.runOnUiThread(new ShowBannerTask(bannerController, position));
        } else {
            bannerAutoShow = true;
            bannerPosition = position;
        }
    }

    @Override
    public void setBannerBackGround(int color) {
        if (bannerController != null) {
            // Applied at once when a view already exists. The stored value does not reach views
            // created later: createBanner resets backgroundColor to white.
            bannerController.backgroundColor = color;
            if (bannerController.maxAdView != null) {
                Log.d("KonguMax", bannerController.adUnitId + " set color " + color);
                bannerController.maxAdView.setBackgroundColor(color);
            }
        }
    }

    /**
     * The controller's setRect takes width and height first, then x and y. The arguments are
     * reordered here to match.
     */
    @Override
    public void setBannerRect(float fx, float fy, float fwidth, float fheight) {
        if (bannerController != null) {
            bannerController.setRect(fwidth, fheight, fx, fy);
        }
    }

    @Override
    public void setQuaraVioBannerAdListener(QuaraVioBannerAdListener listener) {
        bannerAdListener = listener;
    }

    /**
     * Fixed identifier of the mediation used by this adapter.
     */
    @Override
    public String getMediationType() {
        return "max";
    }

    /**
     * Fixed version string reported by this adapter.
     */
    @Override
    public String getMediationVersion() {
        return "0.1.11";
    }

    /**
     * Each of these getters returns whatever its setter last stored, or null if the setter was
     * never called.
     */
    public QuaraVioAppOpenAdListener getQuaraVioAppOpenAdListener() {
        return appOpenAdListener;
    }

    public QuaraVioInterstitialAdListener getQuaraVioInterstitialAdListener() {
        return interstitialAdListener;
    }

    public QuaraVioCollapsibleBannerAdListener getQuaraVioCollapsibleBannerAdListener() {
        return collapsibleBannerAdListener;
    }

    public QuaraVioRewardedVideoListener getQuaraVioRewardedVideoListener() {
        return rewardedVideoListener;
    }


    public QuaraVioBannerAdListener getQuaraVioBannerAdListener()
    {
        return bannerAdListener;
    }

    /**
     * Resolves the key exactly as hasInterstitial does, through the reward controller's
     * unitIdByKey with defaultUnitId as fallback.
     */
    @Override
    public boolean hasReward(String placementid) {
        boolean ready = false;
        if (rewardController != null) {
            // Mapped placement first, default placement otherwise
            String mappedId = rewardController.unitIdByKey.get(placementid);
            MaxRewardedAd ad;
            // An id missing from unitIdByKey uses the default placement, as for interstitials.
            if (mappedId != null) {
                ad = rewardController.getAd(mappedId);
            } else {
                ad = rewardController.getAd(rewardController.defaultUnitId);
            }
            if (ad != null) {
                ready = ad.isReady();
            }
        }
        return ready;
    }

    /**
     * Shows only a ready ad. Otherwise it returns silently without notifying the rewarded
     * listener.
     */
    @Override
    public void showReward(String placementid) {

        if ( rewardController != null ) {
            String mappedId = rewardController.unitIdByKey.get(placementid);
            MaxRewardedAd ad;
            if (mappedId != null) {
                ad = rewardController.getAd(mappedId);
            } else {
                ad = rewardController.getAd(rewardController.defaultUnitId);
            }
            if (ad != null && ad.isReady()) {
                ad.showAd();
            }
        }
    }

    /**
     * Passes bannerUnitId and a null view, so the controller gets no custom view for the small
     * style.
     */
    @Override
    public void showSmallNativeAd(QuaraVioNativeAdListener listener)
    {
        if ( this.nativeController != null ) {
            this.nativeController.loadAd(this.nativeController.bannerUnitId, null, listener);
        }
    }

    /**
     * Uses mrecUnitId, again with a null view.
     */
    @Override
    public void showMediumNativeAd( QuaraVioNativeAdListener listener ) {
        if ( this.nativeController != null ) {
            this.nativeController.loadAd(this.nativeController.mrecUnitId, null, listener);
        }
    }

    /**
     * Returns null until the native controller exists.
     */
    @Override
    public Size getSmallAdSize() {
        return nativeController != null ? nativeController.bannerSize : null;

    }

    @Override
    public Size getMediumAdSize() {
        return nativeController != null ? nativeController.mrecSize : null;
    }

    /**
     * Does nothing at all, without calling the listener, when there is no native controller. If
     * the controller is not yet initialized or the binder is null, no view is built. A layout
     * resource id of -1 means none was given, so the binder's main view is tried next.
     */
    @Override
    public void showManualNativeAd(KonguNativeAdBinder konguNativeAdBinder, QuaraVioNativeAdListener listener) {
        if ( this.nativeController != null ) {
            MaxNativeAdView nativeAdView = null;
            if (this.nativeController.initialized && konguNativeAdBinder != null) {
                // Build the view from a layout resource or from a ready-made view
                MaxNativeAdViewBinder.Builder builder;
                if (konguNativeAdBinder.kongulayoutResourceId != -1) {
                    builder = new MaxNativeAdViewBinder.Builder(konguNativeAdBinder.kongulayoutResourceId);
                } else if (konguNativeAdBinder.kongumainView != null) {
                    builder = new MaxNativeAdViewBinder.Builder(konguNativeAdBinder.kongumainView);
                } else {
                    builder = null;
                }
                if (builder == null) {
                    Log.e("KonguMax", "binder parameter error");
                } else {
                    builder.setTitleTextViewId(konguNativeAdBinder.kongutitleTextViewId);
                    builder.setAdvertiserTextViewId(konguNativeAdBinder.konguadvertiserTextViewId);
                    builder.setBodyTextViewId(konguNativeAdBinder.kongubodyTextViewId);
                    builder.setIconImageViewId(konguNativeAdBinder.konguiconImageViewId);
                    builder.setMediaContentViewGroupId(konguNativeAdBinder.kongumediaContentViewGroupId);
                    builder.setCallToActionButtonId(konguNativeAdBinder.kongucallToActionButtonId);
                    builder.setOptionsContentViewGroupId(konguNativeAdBinder.konguoptionsContentViewGroupId);
                    builder.setStarRatingContentViewGroupId(konguNativeAdBinder.kongustarRatingContentViewGroupId);
                    // The native ad view is built with the native controller's activity.
                    nativeAdView = new MaxNativeAdView(builder.build(), this.nativeController.activity);
                }
            } else {
                Log.e("KonguMax", "please initialize it first");
            }
            // Every failed build path ends here and reports the same failure: code 400, an empty
            // unit id, and a message that names the binder, even when the real cause was missing
            // initialization.
            if (nativeAdView == null) {
                if (listener != null) {
                    listener.onNativeAdLoadFailed("", 400, "show manual native ad failed, binder parameter error");
                }
            } else {
                // Loads with adUnitId, not the small or medium unit ids, together with the freshly
                // built view.
                this.nativeController.loadAd(this.nativeController.adUnitId, nativeAdView, listener);
            }
        }
    }

    /**
     * Stored for init's completion listener, which calls initFinish only if this was set before
     * initialization completed.
     */
    @Override
    public void setQuaraVioAdvCompletedListener(KonguAdapterInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    /**
     * Adds a key only for controllers that exist: "appopen", "reward", "inter" and "banner". A key
     * whose ad map is null or empty gets "not init". Otherwise the value joins one unit:ready pair
     * per ad, with a trailing comma; for example, units A ready and B not ready give
     * "A:true,B:false,". The order is the map's iteration order.
     */
    @Override
    public Map<String, String> getLoadingStatusSummary() {

        Map<String, String> map = new HashMap<>();
        if (appOpenController != null) {

            String status = "not init";
            if (appOpenController.ads != null && appOpenController.ads.size() > 0) {
                StringBuilder sb = new StringBuilder();

                for (Map.Entry<String, MaxAppOpenAd> entry : appOpenController.ads.entrySet()) {
                    sb.append(entry.getKey() + ":" + entry.getValue().isReady() + ",");
                }
                status = sb.toString();
            }
            map.put("appopen", status);
        }

        if (rewardController != null) {
            String status = "not init";
            if (rewardController.adsByUnitId != null && rewardController.adsByUnitId.size() > 0) {
                StringBuilder sb = new StringBuilder();

                for (Map.Entry<String, MaxRewardedAd> entry : rewardController.adsByUnitId.entrySet()) {
                    sb.append(entry.getKey() + ":" + entry.getValue().isReady() + ",");
                }
                status = sb.toString();
            }
            map.put("reward", status);
        }

        if (interstitialController != null) {

            String status = "not init";
            if (interstitialController.adsByUnitId != null && interstitialController.adsByUnitId.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, MaxInterstitialAd> entry : interstitialController.adsByUnitId.entrySet()) {
                    sb.append(entry.getKey() + ":" + entry.getValue().isReady() + ",");
                }
                status = sb.toString();
            }
            map.put("inter", status);
        }

        if ( bannerController != null )
        {
            String status = "not init";
            if (bannerController.maxAdView != null) {
                // Shows the raw View visibility constant: 0 when visible, 4 when invisible, 8 when
                // gone.
                status = "vis:"+bannerController.maxAdView.getVisibility();
            }
            map.put("banner", status);
        }

        return map;
    }

    /**
     * Returns null until init has been called with an SDK key set.
     */
    public AppLovinSdk kongugetApplovinSdkInstance() {
        return appLovinSdk;
    }
}
