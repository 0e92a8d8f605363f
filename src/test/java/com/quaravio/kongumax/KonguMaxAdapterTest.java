/*
 * Robolectric tests that drive a new KonguMaxAdapter built with a config assembled from key-value
 * pairs. Chosen unit ids are made to fail by adding them to AppLovinSdk's static noFillUnitIds or
 * displayFailUnitIds sets. Listener calls land in a Recorder as "method:firstArg" strings, and
 * uploads go to a list through a replacement uploader that setUp installs and tearDown removes.
 * Retries and timeouts are stepped to the millisecond by idling the main looper.
 */
package com.quaravio.kongumax;

import static com.quaravio.kongumax.Recorder.idle;
import static com.quaravio.kongumax.Recorder.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.google.gson.Gson;
import com.quaravio.base.QuaraVioConfig;
import com.quaravio.base.kongusdkad.KonguAdapterInitCallback;
import com.quaravio.base.kongusdkad.KonguNativeAdBinder;
import com.quaravio.base.kongusdkad.QuaraVioAppOpenAdListener;
import com.quaravio.base.kongusdkad.QuaraVioInterstitialAdListener;
import com.quaravio.base.kongusdkad.QuaraVioNativeAdListener;
import com.quaravio.base.log.QuaraVioUploadService;
import com.quaravio.base.log.QuaraVioUploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Rules and error paths of the MAX adapter, on adapters of their own with one config each. */
@RunWith(RobolectricTestRunner.class)
public class KonguMaxAdapterTest {
    private final Recorder rec = new Recorder();
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private QuaraVioUploader previousUploader;

    @Before
    public void setUp() {
        // The upload service is static, so the previous uploader is kept and put back in tearDown.
        // Otherwise the recording uploader would stay for later tests.
        previousUploader = QuaraVioUploadService.instance;
        QuaraVioUploadService.kongusetUploader(new QuaraVioUploader() {
            public boolean log(String type, Map<String, String> p) {
                // Each event is stored as type:adtype:unitId:code, with "null" for a missing key.
                return events.add(type + ":" + p.get("adtype") + ":" + p.get("unitId") + ":" + p.get("code"));
            }

            public void setUid(String uid) {
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        QuaraVioUploadService.kongusetUploader(previousUploader);
        // Both failure sets are static and would make the same unit ids fail in later tests.
        AppLovinSdk.noFillUnitIds.clear();
        AppLovinSdk.displayFailUnitIds.clear();
    }

    /**
     * kv must hold an even number of strings, read as key then value. A key that matches a default
     * replaces it, as the missing-key test does with androidTopOnKey. Going through JSON lets Gson
     * fill the config's fields by name.
     */
    private static QuaraVioConfig config(String... kv) {
        Map<String, Object> m = new HashMap<>();
        m.put("androidTopOnKey", "max-key");
        m.put("androidToponInterstitialMap", "");
        m.put("androidToponRewardMap", "");
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(m), QuaraVioConfig.class);
    }

    private KonguMaxAdapter start(KonguMaxAdapter adapter, String... kv) {
        // Listeners are set before init so the load results of the start are recorded too.
        adapter.setQuaraVioInterstitialAdListener(rec.of(QuaraVioInterstitialAdListener.class));
        adapter.setQuaraVioAppOpenAdListener(rec.of(QuaraVioAppOpenAdListener.class));
        adapter.init(activity, config(kv), (ok, msg) -> rec.calls.add("init:" + ok + ":" + msg));
        // This runs the work the start posted, so the first load of each configured unit has
        // finished by the time start returns.
        idle();
        return adapter;
    }

    @Test
    public void placementMapLastKeyWinsAndDefaultKeyReplacesDefaultUnit() {
        // Entries are split on #, and each left side may list several keys. A later key overwrites
        // an earlier one, so a goes to U3, not U1. default=U4 takes the place of R0 as the default
        // unit.
        KonguMaxAdapter adapter = start(new KonguMaxAdapter(), "androidToponRewardPlacementId", "R0",
                "androidToponRewardMap", "a,b=U1#c=U2#a=U3#default=U4");
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "U3");
        expected.put("b", "U1");
        expected.put("c", "U2");
        expected.put("default", "U4");
        assertEquals(expected, adapter.rewardController.unitIdByKey);
        assertEquals(new HashSet<>(Arrays.asList("U1", "U2", "U3", "U4")), adapter.rewardController.adsByUnitId.keySet());
        // R0 itself is never loaded, so an unmapped id finds no ad
        assertFalse(adapter.hasReward("zzz"));
        assertTrue(adapter.hasReward("b"));
    }

    @Test
    public void loadFailureRetriesWithExponentialBackoff() {
        AppLovinSdk.noFillUnitIds.add("I0");
        KonguMaxAdapter adapter = start(new KonguMaxAdapter(), "androidToponInterstitialPlacementId", "I0");
        String fail = "onInterstitialAdLoadFailed:I0";
        // The no-fill at start gives the first failure and an ad_load_fail upload with code 204.
        assertEquals(1, rec.count(fail));
        assertTrue(events.contains("ad_load_fail:interstitial:I0:204"));
        // Retries wait 2000 ms, then 4000 ms, then 8000 ms. One millisecond short of each delay
        // the count is unchanged; at the delay it goes up by one.
        idleFor(1999);
        assertEquals(1, rec.count(fail));
        idleFor(1);
        assertEquals(2, rec.count(fail));
        idleFor(3999);
        assertEquals(2, rec.count(fail));
        idleFor(1);
        assertEquals(3, rec.count(fail));
        AppLovinSdk.noFillUnitIds.clear();
        // With the unit no longer failing, the third retry 8000 ms later loads and resets
        // retryCount to 0.
        idleFor(8000);
        assertEquals(0, adapter.interstitialController.retryCount);
        assertTrue(adapter.hasInterstitial("default"));
    }

    @Test
    public void bannerRequestedBeforeInitIsShownAtThatPosition() {
        KonguMaxAdapter adapter = new KonguMaxAdapter();
        // Requests made before init are kept and the last one wins. After show at 0 and a hide,
        // show at 2 is what the start applies.
        adapter.showOrReShowBanner(0);
        adapter.hideBanner();
        adapter.showOrReShowBanner(2);
        start(adapter, "androidToponBannePlacementId", "B1");
        View view = adapter.bannerController.maxAdView;
        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(2, adapter.bannerController.position);
    }

    @Test
    public void bannerPositionsFollowScreenHeightAndCutoutInsets() {
        KonguMaxAdapter adapter = start(new KonguMaxAdapter(), "androidToponBannePlacementId", "B1");
        MaxBannerAd banner = adapter.bannerController;
        // The cutout insets are set on the controller so positions 2 and 3 can be checked against
        // known values.
        banner.cutoutInsets.top = 40;
        banner.cutoutInsets.bottom = 48;
        int bottom = banner.screenHeight - banner.adHeight;
        // The array is indexed by position: 0 is top, 1 bottom, 2 below the top cutout and 3 above
        // the bottom cutout. For a screen height of 800 and an ad height of 50, position 3 gives
        // 800 - 50 - 48 = 702.
        int[] expectedY = {0, bottom, 40, bottom - 48};
        for (int pos : new int[]{2, 3, 0, 1, 3, 7}) {
            adapter.showOrReShowBanner(pos);
            // Position 7 is outside 0 to 3 and ends at y 0, like position 0.
            assertEquals("position " + pos, pos == 7 ? 0 : expectedY[pos], banner.maxAdView.getY(), 0);
            assertEquals(banner.adHeight, banner.maxAdView.getLayoutParams().height);
        }
        // a rebuilt banner destroys the view it replaces
        MaxAdView old = banner.maxAdView;
        MaxBannerAd.createBanner(banner, activity);
        // The replaced view has no children left once createBanner runs again.
        assertEquals(0, old.getChildCount());
    }

    @Test
    public void appOpenWithNoAdReportsTimeoutAfterTheGivenSecondsAndAFailedShowAFailure() {
        AppLovinSdk.noFillUnitIds.add("A2");
        KonguMaxAdapter adapter = start(new KonguMaxAdapter(), "androidToponAppOpenPlacementId", "A2");
        rec.calls.clear();
        // The timeout is given in seconds: 1.5 fires at 1500 ms, while one load failure for A2 is
        // reported before that.
        adapter.showAppOpenWithTimeout(1.5f);
        idleFor(1499);
        assertEquals(Arrays.asList("onAppOpenAdLoadFailed:A2"), rec.calls);
        idleFor(1);
        assertEquals(Arrays.asList("onAppOpenAdLoadFailed:A2", "onAppOpenAdTimeout:A2"), rec.calls);

        // A3 loads but fails to display. The show reports this once through onAppOpenAdLoadFailed,
        // on the same recorder the first adapter used.
        AppLovinSdk.displayFailUnitIds.add("A3");
        start(new KonguMaxAdapter(), "androidToponAppOpenPlacementId", "A3").showAppOpenWithTimeout(1.5f);
        idle();
        assertEquals(1, rec.count("onAppOpenAdLoadFailed:A3"));
    }

    @Test
    public void nativeAdsWithoutBinderOrUnitFailWith400() {
        KonguMaxAdapter adapter = start(new KonguMaxAdapter(), "androidToponNativeMediumPlacementId", "N2");
        rec.calls.clear();
        QuaraVioNativeAdListener listener = rec.of(QuaraVioNativeAdListener.class);
        adapter.showManualNativeAd(new KonguNativeAdBinder(), listener);
        adapter.showManualNativeAd(null, listener);
        adapter.showSmallNativeAd(listener);
        idle();
        // Recorder keeps only the first argument. Both binder cases report an empty string, and
        // the small ad, with no small unit configured, reports null.
        assertEquals(Arrays.asList("onNativeAdLoadFailed:", "onNativeAdLoadFailed:", "onNativeAdLoadFailed:null"), rec.calls);
    }

    @Test
    public void initReportsToCallbackThenCompletedListenerOrFailsWithoutKey() {
        KonguMaxAdapter adapter = new KonguMaxAdapter();
        assertTrue(adapter.getLoadingStatusSummary().isEmpty());
        adapter.setQuaraVioAdvCompletedListener(rec.of(KonguAdapterInitCallback.class));
        adapter.init(activity, config("androidToponInterstitialPlacementId", "I0"), (ok, msg) -> rec.calls.add("init:" + ok));
        // init does not call back synchronously. The callback, then the completed listener's
        // initFinish, come from the posted work that idle runs.
        assertTrue(rec.calls.isEmpty());
        idle();
        assertEquals(Arrays.asList("init:true", "initFinish"), rec.calls);

        rec.calls.clear();
        new KonguMaxAdapter().init(activity, config("androidTopOnKey", ""), (ok, msg) -> rec.calls.add("init:" + ok + ":" + msg));
        // The empty key overrides the default and fails inside init itself, without idling.
        assertEquals(Arrays.asList("init:false:max key is not set"), rec.calls);
    }
}
