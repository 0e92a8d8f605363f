/*
 * Wraps AppLovin MAX app-open ads: it creates and loads one MaxAppOpenAd per distinct ad unit id,
 * passes every load, show, click, close and failure callback to logging and to the adapter's
 * app-open listener, and reloads after each close or failure. It also watches the whole process
 * lifecycle. When the app returns to the foreground with showOnResume set, it shows the ad at once
 * if ready, or loads it and waits. A pending show is settled by whichever comes first: onAdLoaded,
 * which shows the ad, or onShowTimeout, which reports a timeout. The showPending and showStarted
 * flags are the state these paths share.
 */
package com.quaravio.kongumax;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.quaravio.base.KonguBaseContants;
import com.quaravio.base.kongusdkad.KonguAdCallbackInfo;
import com.quaravio.base.kongusdkad.QuaraVioAppOpenAdListener;
import com.quaravio.base.log.QuaraVioEvent;
import com.quaravio.base.log.KonguThirdUploadLoggerService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class KonguAppOpenController implements MaxAdListener, LifecycleEventObserver {

    public String adType = KonguBaseContants.konguAD_TYPE_APPOPEN;
    public String defaultAdUnitId;

    /**
     * Ad objects keyed by their unit id; filled only by initAds and read through getAd, which
     * falls back to the default unit.
     */
    public Map<String, MaxAppOpenAd> ads = new HashMap<>();
    /**
     * Maps a name to a unit id; initAds registers the default unit under the "default" key, and
     * the distinct values decide which ads get created.
     */
    public Map<String, String> adUnitIds = new HashMap<>();

    /**
     * Consecutive load failures across all units; each failure lengthens the reload delay, and any
     * successful load resets it to zero.
     */
    public int retryCount = 0;
    public KonguMaxAdapter adapter;

    /**
     * When true, each process resume calls showWithTimeout unless blockOnce suppresses that one
     * resume.
     */
    public boolean showOnResume = false;
    public boolean blockOnce = false;
    /**
     * showPending means a show was requested before the ad was ready; showStarted means onAdLoaded
     * has already begun that show, which stops onShowTimeout from reporting a timeout.
     */
    public boolean showPending = false;
    public boolean showStarted = false;

    // default to wait for 1 seconds when on resume
    public float timeoutSeconds = 1;

    /**
     * Volatile so another thread sees the value written once initAds has created every ad; while
     * false, showWithTimeout only arms the timeout.
     */
    public volatile boolean initialized = false;

    /**
     * Registers with the process-wide lifecycle before creating the ads, so resume events reach
     * onStateChanged for the life of the process.
     */
    public KonguAppOpenController(Activity activity, KonguMaxAdapter adapter, String adUnitId) {
        this.defaultAdUnitId = adUnitId;
        this.adapter = adapter;

        Log.d(KonguContants.konguMAX_LOG_TAG, String.format("ready to init the %s %s", adType, adUnitId));

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        initAds();
    }

    /**
     * Duplicate values in adUnitIds collapse through the set, so a unit id mapped under several
     * names still gets one ad object and one load request.
     */
    public final void initAds() {
        adUnitIds.put(KonguContants.konguDEFAULT_STR, defaultAdUnitId);

        Set<String> unitIds = new HashSet<>();
        for (String unitId : adUnitIds.values()) {
            unitIds.add(unitId);
        }
        for (String unitId : unitIds) {

            MaxAppOpenAd appOpenAd = new MaxAppOpenAd(unitId, adapter.kongugetApplovinSdkInstance());
            appOpenAd.setListener(this);
            appOpenAd.loadAd();

            Log.d(KonguContants.konguMAX_LOG_TAG, String.format("%s init %s", adType, unitId));

            ads.put(unitId, appOpenAd);
        }

        initialized = true;
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d(KonguContants.konguMAX_LOG_TAG, adType + " onAdClicked " + ad.getAdUnitId());

        KonguAdCallbackInfo adinfo = AdCallbackInfoFactory.toCallbackInfo(ad);

        QuaraVioEvent.konguLogAdClick(adapter.getMediationType(), adType, ad.getAdUnitId(), adinfo);

        QuaraVioAppOpenAdListener adListener = adapter.getQuaraVioAppOpenAdListener();
        if (adListener != null) {
            adListener.onAppOpenAdClick(ad.getAdUnitId(), adinfo);
        }

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.e(KonguContants.konguMAX_LOG_TAG, String.format(
                "%s onAdDisplayFailed %s %d %s", adType, ad.getAdUnitId(), error.getCode(), error.getMessage()));

        // the listener has no display failure of its own: it hears this one as a failure with the error
        QuaraVioAppOpenAdListener adListener = adapter.getQuaraVioAppOpenAdListener();
        if (adListener != null) {
            adListener.onAppOpenAdLoadFailed(ad.getAdUnitId(), error.getCode(), error.getMessage());
        }

        // reload
        getAd(ad.getAdUnitId()).loadAd();

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d(KonguContants.konguMAX_LOG_TAG, String.format("%s onAdDisplayed %s", adType, ad.getAdUnitId()));

        KonguThirdUploadLoggerService.konguadShow(adType, KonguContants.konguAD_PLATFORM, ad.getNetworkName(), ad.getFormat().getDisplayName(), ad.getAdUnitId(), ad.getRevenue());

        KonguAdCallbackInfo adinfo = AdCallbackInfoFactory.toCallbackInfo(ad);

        QuaraVioEvent.konguLogAdShow(adapter.getMediationType(), adType, ad.getAdUnitId(), adinfo);

        QuaraVioAppOpenAdListener adListener = adapter.getQuaraVioAppOpenAdListener();
        if (adListener != null) {
            adListener.onAppOpenAdShow(ad.getAdUnitId(), adinfo);
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.d(KonguContants.konguMAX_LOG_TAG, String.format("%s onAdHidden %s", adType, ad.getAdUnitId()));

        KonguAdCallbackInfo adinfo = AdCallbackInfoFactory.toCallbackInfo(ad);

        QuaraVioAppOpenAdListener adListener = adapter.getQuaraVioAppOpenAdListener();
        if (adListener != null) {
            adListener.onAppOpenAdClose(ad.getAdUnitId(), adinfo);
        }

        // reload
        getAd(ad.getAdUnitId()).loadAd();

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.e(KonguContants.konguMAX_LOG_TAG, String.format(
                "%s onAdLoadFailed %s %d %s", adType, adUnitId, error.getCode(), error.getMessage()));

        // The count is shared by all units: the first failure waits 2 seconds, the third 8, and
        // the sixth and later 64 seconds before the unit loads again.
        retryCount++;
        // exponential backoff, capped at 2^6 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

        // The retry goes through getAd, so an id with no ad of its own retries the default unit.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getAd(adUnitId).loadAd();
            }
        }, delayMillis);

        QuaraVioEvent.konguLogAdLoadFail(adapter.getMediationType(), adType, adUnitId, Integer.toString(error.getCode()), error.getMessage());

        QuaraVioAppOpenAdListener adListener = adapter.getQuaraVioAppOpenAdListener();
        if (adListener != null) {
            adListener.onAppOpenAdLoadFailed(adUnitId, error.getCode(), error.getMessage());
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {

        Log.d(KonguContants.konguMAX_LOG_TAG, String.format("%s onAdLoaded %s", adType, ad.getAdUnitId()));

        QuaraVioEvent.konguLogAdLoad(adapter.getMediationType(), adType, ad.getAdUnitId());

        KonguAdCallbackInfo adinfo = AdCallbackInfoFactory.toCallbackInfo(ad);
        QuaraVioAppOpenAdListener adListener = adapter.getQuaraVioAppOpenAdListener();
        if (adListener != null) {
            adListener.onAppOpenAdLoaded(ad.getAdUnitId(), adinfo);
        }

        // A success clears the backoff, so the next failure starts again at 2 seconds.
        retryCount = 0;
        // Only the first load after a pending request shows; setting showStarted first keeps later
        // loads, and the timeout, from acting on the same request.
        if (showPending && !showStarted) {
            showStarted = true;

            String adUnitId = ad.getAdUnitId();
            MaxAppOpenAd showAd = null;
            // Treats the loaded unit id as a name in adUnitIds, showing the mapped unit if found
            // and the default unit otherwise.
            String mappedId = adUnitIds.get(adUnitId);
            if (mappedId != null) {
                showAd = getAd(mappedId);
            } else {
                showAd = getAd(defaultAdUnitId);
            }

            if (showAd != null) {
                showAd.showAd();
            } else {
                Log.e(KonguContants.konguMAX_LOG_TAG, String.format("%s can not find adunitId: %s;", adType, ad.getAdUnitId()));
            }
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Log.i(KonguContants.konguMAX_LOG_TAG, String.format("onStateChanged - %s - %b", event.getTargetState().name(), showOnResume));

        // Only the RESUMED target state, reached on ON_RESUME, acts; every other event is ignored.
        Lifecycle.State state = event.getTargetState();
        switch (state) {
            case RESUMED:
                if (blockOnce) {
                    // the one-shot block of a collapsible banner's overlay: this return shows nothing
                    blockOnce = false;
                    // The adapter's copy of the flag is cleared too, so both sides agree the block
                    // has been used.
                    adapter.appOpenBlockOnce = false;
                } else if (showOnResume) {
                    showWithTimeout(timeoutSeconds);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The timeout is in seconds, truncated to whole milliseconds, so 1 waits 1000 ms and 0.25
     * waits 250 ms.
     */
    public void showWithTimeout(float timeout) {
        Log.i(KonguContants.konguMAX_LOG_TAG, String.format("%s show with timeout: %f", adType, timeout));

        // Before initialization nothing is loaded here; the show stays pending so a later
        // onAdLoaded can still start it, and the timeout reports if none does.
        if (!initialized) {
            this.showPending = true;
            this.showStarted = false;
            Log.i(KonguContants.konguMAX_LOG_TAG, String.format("%s no init and wait", adType));
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> onShowTimeout(this), (long) (timeout * 1000));
            return;
        }

        MaxAppOpenAd showAd;
        String mappedId = adUnitIds.get(defaultAdUnitId);
        if (mappedId != null) {
            showAd = getAd(mappedId);
        } else {
            showAd = getAd(defaultAdUnitId);
        }

        // A ready ad is shown at once and both flags are cleared, so a timeout still queued from
        // an earlier call finds nothing pending.
        if (showAd.isReady()) {
            showPending = false;
            showStarted = false;
            showAd.showAd();
        } else {
            // Otherwise a load starts and the timeout is armed; onAdLoaded shows the ad if the
            // load finishes first.
            showPending = true;
            showStarted = false;
            Log.i(KonguContants.konguMAX_LOG_TAG, String.format("%s load and wait", adType));
            showAd.loadAd();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> onShowTimeout(this), (long) (timeout * 1000));
        }
    }

    // Called after the show timeout; reports a timeout if the pending show never started
    public static void onShowTimeout(KonguAppOpenController controller) {
        Log.i(KonguContants.konguMAX_LOG_TAG, String.format("%s delay run show %s %s",
                controller.adType, controller.showPending ? "true" : "false", controller.showStarted ? "true" : "false"));
        // Does nothing once onAdLoaded has started the show or a ready ad cleared the flag;
        // clearing showPending here keeps a second queued timeout from reporting again.
        if (controller.showPending && !controller.showStarted) {
            controller.showPending = false;
            Log.w(KonguContants.konguMAX_LOG_TAG, String.format("%s load and timeout", controller.adType));

            QuaraVioAppOpenAdListener adListener = controller.adapter.getQuaraVioAppOpenAdListener();
            if (adListener != null) {
                // Reported under the default unit id, whichever unit was being waited for.
                adListener.onAppOpenAdTimeout(controller.defaultAdUnitId);
            }
        }
    }

    /**
     * Returns the ad for the given unit id, otherwise the default unit's ad; null only when
     * neither has been created.
     */
    public final MaxAppOpenAd getAd(String adUnitId) {
        MaxAppOpenAd ad = ads.get(adUnitId);
        if (ad != null) {
            return ad;
        }
        return ads.get(defaultAdUnitId);
    }

}
