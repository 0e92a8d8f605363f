/*
 * End-to-end Robolectric tests that launch AppActivity with the privacy choice preset, wait for
 * the SDK start and then use the adapter KonguAndroidSDK hands out, with unit ids from the app's
 * own config. KonguAndroidSDK's start state and adapter are static and outlive a test, so
 * startedAdapter starts the adapter again when an earlier test already did. Results are checked in
 * three places: the Recorder for listener calls, CocosJavascriptJavaBridge.evaluated for calls
 * into the game, and /api/log requests on the harness server for uploads.
 */
package com.quaravio.kongumax;

import static com.quaravio.kongumax.Recorder.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;
import com.cocos.game.AppActivity;
import com.cocos.game.AppSdk;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.quaravio.base.kongusdkad.KonguNativeAdBinder;
import com.quaravio.base.kongusdkad.KonguNativeAdView;
import com.quaravio.base.kongusdkad.QuaraVioAppOpenAdListener;
import com.quaravio.base.kongusdkad.QuaraVioCollapsibleBannerAdListener;
import com.quaravio.base.kongusdkad.QuaraVioInterstitialAdListener;
import com.quaravio.base.kongusdkad.QuaraVioNativeAdListener;
import com.quaravio.konguandroidsdk.KonguAndroidSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import testsupport.SdkHarness;

/** The ads from the started app: AppActivity starts the SDK from its asset config, ads come from kongugetAdInstance(). */
@RunWith(RobolectricTestRunner.class)
public class KonguMaxSdkJobsTest {
    private final Recorder rec = new Recorder();
    /**
     * The field is static because startedAdapter is static. The app-open test sends this launch to
     * the background and back.
     */
    private static ActivityController<AppActivity> launched;

    @After
    public void tearDown() {
        // Both failure sets are static and would otherwise carry into the next test.
        AppLovinSdk.displayFailUnitIds.clear();
        AdManagerAdView.noFillUnitIds.clear();
    }

    /** Launches the game with the privacy choice already accepted and waits for the SDK start. */
    private static KonguMaxAdapter startedAdapter() {
        SdkHarness.redirectClients();
        // initState survives between tests, so it is read before this launch to tell whether the
        // start already happened.
        boolean startedBefore = KonguAndroidSDK.initState == 2;
        // This activity is only built, never set up. It serves as a Context to write the
        // preference the real launch below reads, and commit writes it synchronously.
        AppActivity app = Robolectric.buildActivity(AppActivity.class).get();
        app.getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE).edit().putBoolean("PrivacyAcceptedKey", true).commit();
        // setup takes the activity through create, start and resume. The SDK start follows, and
        // the wait gives it up to 15 s to reach initState 2.
        launched = Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(SdkHarness.idleUntil(() -> KonguAndroidSDK.initState == 2, 15000));
        KonguMaxAdapter adapter = (KonguMaxAdapter) KonguAndroidSDK.kongugetAdInstance();
        if (startedBefore) {
            // the ad loads of a start made in an earlier test were queued on that test's main looper,
            // which Robolectric clears: the adapter is started again here as the SDK start does it
            adapter.init(AppActivity.app, KonguAndroidSDK.sdkConfig, null);
            idle();
        }
        return adapter;
    }

    /** The game server received an ad event of this type for this unit (LogUploader posts them). */
    private static boolean serverGot(String type, String unitId) {
        // Uploads reach the server asynchronously, so this polls for up to 5000 ms.
        return SdkHarness.idleUntil(() -> serverCount(type, unitId) > 0, 5000);
    }

    /** How many ad events of this type for this unit the game server has received. */
    private static long serverCount(String type, String unitId) {
        // Matching the quoted JSON fragments stops a unit id from matching a longer one that
        // merely starts with it.
        return SdkHarness.server().requests("/api/log").stream().filter(r ->
                r.body.contains("\"type\":\"" + type + "\"") && r.body.contains("\"unitId\":\"" + unitId + "\"")).count();
    }

    @Test
    public void interstitialShowsMappedOrDefaultAdAndReportsToServer() {
        KonguMaxAdapter adapter = startedAdapter();
        adapter.setQuaraVioInterstitialAdListener(rec.of(QuaraVioInterstitialAdListener.class));
        // shop is mapped to its own unit and elsewhere to none, so the default unit meets the
        // second check.
        assertTrue(SdkHarness.idleUntil(() -> adapter.hasInterstitial("shop") && adapter.hasInterstitial("elsewhere"), 5000));
        rec.calls.clear();
        adapter.showInterstitial("shop");
        adapter.showInterstitial("elsewhere");
        idle();
        // Both ads show and close before any replacement finishes loading. The two reloads report
        // last, in the order the ads closed.
        assertEquals(Arrays.asList("onInterstitialAdShow:inter_unit_2", "onInterstitialAdClose:inter_unit_2",
                "onInterstitialAdShow:inter_unit_default", "onInterstitialAdClose:inter_unit_default",
                "onInterstitialAdLoaded:inter_unit_2", "onInterstitialAdLoaded:inter_unit_default"), rec.calls);
        assertTrue(adapter.hasInterstitial("shop"));
        assertTrue(serverGot("ad_show", "inter_unit_2"));
    }

    @Test
    public void rewardedFromTestWindowTellsTheGameOfRewardAndFailedPlay() {
        KonguMaxAdapter adapter = startedAdapter();
        assertTrue(SdkHarness.idleUntil(() -> adapter.hasReward("google_6"), 5000));
        // The list is cleared so only the two calls this test makes are compared.
        CocosJavascriptJavaBridge.evaluated.clear();
        // The button in the latest dialog plays a reward ad that finishes normally and reports
        // "1". Once reward_unit_1 is made to fail on display, the game's request for google_6
        // reports "2".
        ShadowDialog.getLatestDialog().findViewById(com.android.com.R.id.buttonAnother).performClick();
        idle();
        AppLovinSdk.displayFailUnitIds.add("reward_unit_1");
        AppSdk.getInstance().jsCallStartLoadNewAd("google_6");
        idle();
        assertEquals(Arrays.asList("gameOnPlayAdComplete(\"1\")", "gameOnPlayAdComplete(\"2\")"), CocosJavascriptJavaBridge.evaluated);
    }

    @Test
    public void bannerFollowsToggledActivityPlacesHidesAndRemoves() {
        KonguMaxAdapter adapter = startedAdapter();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The toggled activity becomes the one banners attach to, so the banner lands in its
        // content view.
        KonguAndroidSDK.kongutoggleActivity(game);
        adapter.showOrReShowBanner(1);
        idle();
        MaxBannerAd banner = adapter.bannerController;
        assertSame(content, banner.maxAdView.getParent());
        assertEquals(View.VISIBLE, banner.maxAdView.getVisibility());

        // setBannerRect and showBannerWithPosition take x, y, width and height in that order and
        // set them on the view directly.
        adapter.setBannerRect(10, 20, 300, 50);
        assertEquals(10f, banner.maxAdView.getX(), 0);
        assertEquals(20f, banner.maxAdView.getY(), 0);
        assertEquals(300, banner.maxAdView.getLayoutParams().width);
        assertEquals(50, banner.maxAdView.getLayoutParams().height);
        adapter.showBannerWithPosition(5, 6, 320, 60);
        assertEquals(6f, banner.maxAdView.getY(), 0);
        assertEquals(320, banner.maxAdView.getLayoutParams().width);
        adapter.setBannerBackGround(0xff00ff00);
        // The ARGB value ends up as the color of the view's ColorDrawable.
        assertEquals(0xff00ff00, ((ColorDrawable) banner.maxAdView.getBackground()).getColor());

        adapter.hideBanner();
        // After hiding, the banner entry reads vis:8, 8 being View.GONE.
        assertEquals("vis:8", adapter.getLoadingStatusSummary().get("banner"));
        adapter.removeBanner();
        assertNull(banner.maxAdView);
        // removeBanner drops the view reference and detaches the view, leaving the content view
        // empty.
        assertEquals(0, content.getChildCount());
        assertTrue(serverGot("ad_load", "banner_unit_1"));
    }

    @Test
    public void appOpenShowsOnRequestOnReturnToForegroundAndSkipsOneReturnAfterACollapsibleOverlay() {
        SdkHarness.createProviders();
        KonguMaxAdapter adapter = startedAdapter();
        adapter.setQuaraVioAppOpenAdListener(rec.of(QuaraVioAppOpenAdListener.class));
        // The test waits for the app-open ad to be ready, so the show below runs at once rather
        // than reaching the 1 s timeout.
        assertTrue(SdkHarness.idleUntil(() -> adapter.appOpenController.getAd("appopen_unit_1").isReady(), 5000));
        adapter.showAppOpenWithTimeout(1);
        idle();
        assertEquals(Arrays.asList("onAppOpenAdShow:appopen_unit_1", "onAppOpenAdClose:appopen_unit_1",
                "onAppOpenAdLoaded:appopen_unit_1"), rec.calls);

        adapter.setAppOpenShowForMoveToForeground(true, 2);
        rec.calls.clear();
        // With showing on foreground enabled, one return from the background gives exactly one
        // show.
        SdkHarness.toBackgroundAndBack(launched);
        assertEquals(1, rec.count("onAppOpenAdShow:appopen_unit_1"));

        // a tap on a collapsible banner opens its overlay: the next return shows no app-open ad, the one after does
        adapter.showCollapsibleBanner("C5", 0, 0, new HashMap<>());
        idle();
        // The banner has to be loaded before its child view can be tapped.
        assertTrue(serverGot("ad_load", "C5"));
        ((ViewGroup) adapter.collapsibleController.adView).getChildAt(0).performClick();
        rec.calls.clear();
        // On the first return after the tap there is no app-open show; on the second return there
        // is one.
        SdkHarness.toBackgroundAndBack(launched);
        assertEquals(0, rec.count("onAppOpenAdShow:appopen_unit_1"));
        SdkHarness.toBackgroundAndBack(launched);
        assertEquals(1, rec.count("onAppOpenAdShow:appopen_unit_1"));
        // the load sent ad_load, the click none
        assertEquals(1, serverCount("ad_load", "C5"));
        // The adapter outlives this test, so showing on foreground is switched off again.
        adapter.setAppOpenShowForMoveToForeground(false, 1);
    }

    @Test
    public void nativeAdsShowSizedViewsFromTemplatesOrTheGamesLayout() {
        KonguMaxAdapter adapter = startedAdapter();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        KonguAndroidSDK.kongutoggleActivity(game);
        QuaraVioNativeAdListener listener = rec.of(QuaraVioNativeAdListener.class);
        // There are four requests: the small and medium templates, a manual ad laid out from a
        // resource with text1 as its title, and a manual ad around a view the game built. The
        // shows come back in that order.
        adapter.showSmallNativeAd(listener);
        adapter.showMediumNativeAd(listener);
        KonguNativeAdBinder binder = new KonguNativeAdBinder();
        binder.kongulayoutResourceId = android.R.layout.simple_list_item_2;
        binder.kongutitleTextViewId = android.R.id.text1;
        adapter.showManualNativeAd(binder, listener);
        KonguNativeAdBinder viewBinder = new KonguNativeAdBinder();
        FrameLayout main = new FrameLayout(game);
        viewBinder.kongumainView = main;
        adapter.showManualNativeAd(viewBinder, listener);
        idle();
        assertEquals(Arrays.asList("native_small_unit", "native_medium_unit", "native_manual_unit", "native_manual_unit"),
                Arrays.asList(rec.calls.stream().filter(c -> c.startsWith("onNativeAdShow:")).map(c -> c.substring(15)).toArray()));
        float density = game.getResources().getDisplayMetrics().density;
        // Template sizes are in dp and rounded to pixels. The small one is 360 by 120 dp, which at
        // density 2 is 720 by 240 pixels; the medium one is 300 by 250 dp and matches
        // getMediumAdSize.
        assertEquals(new Size(Math.round(360 * density), Math.round(120 * density)), rec.nativeViews.get(0).kongugetViewSize());
        assertEquals(new Size(Math.round(300 * density), Math.round(250 * density)), rec.nativeViews.get(1).kongugetViewSize());
        assertEquals(adapter.getMediumAdSize(), rec.nativeViews.get(1).kongugetViewSize());
        // The ad's title is bound into the resource layout's text1 view.
        assertEquals("Native ad", ((TextView) rec.nativeViews.get(2).findViewById(android.R.id.text1)).getText().toString());
        // The game's view sits two levels down: its parent is a wrapper, and the wrapper's parent
        // is the native ad view.
        assertSame(rec.nativeViews.get(3), main.getParent().getParent());

        // The small view is attached to the content before the server is checked for its ad_show
        // upload.
        KonguNativeAdView small = rec.nativeViews.get(0);
        ((ViewGroup) game.findViewById(android.R.id.content)).addView(small);
        assertTrue(serverGot("ad_show", "native_small_unit"));
        small.konguremoveAndDestroy();
        assertNull(small.getParent());
        assertEquals(0, small.getChildCount());
    }

    @Test
    public void collapsibleBannerShowsCreatesSizesAndRemoves() {
        KonguMaxAdapter adapter = startedAdapter();
        adapter.setQuaraVioCollapsibleBannerAdListener(rec.of(QuaraVioCollapsibleBannerAdListener.class));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        KonguAndroidSDK.kongutoggleActivity(game);
        idle();
        HashMap<String, String> extras = new HashMap<>();
        extras.put("collapsible", "bottom");
        // The third argument sets y, which the getY check below reads as 100.
        adapter.showCollapsibleBanner("C1", 0, 100, extras);
        idle();
        View shown = adapter.collapsibleController.adView;
        assertSame(game.findViewById(android.R.id.content), shown.getParent());
        assertEquals(100f, shown.getY(), 0);
        assertEquals(Arrays.asList("onAdLoaded:C1", "onAdImpression:C1"), rec.calls);
        AdSize adaptive = adapter.collapsibleController.getAdaptiveSize(game);
        // Without an explicit size, the banner uses the adaptive size for the toggled activity.
        assertEquals(new Size(adaptive.getWidth(), adaptive.getHeight()), adapter.getCollapsibleBannerSize());

        // An explicit AdSize replaces the adaptive one in what getCollapsibleBannerSize reports.
        adapter.showCollapsibleBannerWithAdSize("C2", 0, 0, new AdSize(320, 50), new HashMap<>());
        assertEquals(new Size(320, 50), adapter.getCollapsibleBannerSize());
        adapter.removeCollapsibleBanner();
        // Removing detaches the view but keeps the reference on the controller.
        assertNull(adapter.collapsibleController.adView.getParent());

        View created = adapter.createCollapsibleBanner("C3", new HashMap<>());
        idle();
        // createCollapsibleBanner returns a view with no parent and leaves placing it to the
        // caller. Its load still reports onAdLoaded.
        assertNull(created.getParent());
        assertEquals("onAdLoaded:C3", rec.calls.get(rec.calls.size() - 1));
        AdManagerAdView.noFillUnitIds.add("C4");
        adapter.createCollapsibleBanner("C4", new AdSize(300, 250), new HashMap<>());
        // The requested size is reported at once, before the load that C4 will fail has run.
        assertEquals(new Size(300, 250), adapter.getCollapsibleBannerSize());
        idle();
        assertEquals("onAdFailedToLoad:C4", rec.calls.get(rec.calls.size() - 1));
        assertTrue(serverGot("ad_load_fail", "C4"));
    }

    @Test
    public void loadingStatusSummaryAndMediation() {
        KonguMaxAdapter adapter = startedAdapter();
        assertTrue(SdkHarness.idleUntil(() -> adapter.hasInterstitial("pause") && adapter.hasReward("revive"), 5000));
        Map<String, String> summary = adapter.getLoadingStatusSummary();
        // Each entry reads unit:ready followed by a comma, so "a:true,b:true,c:true," splits into
        // 3 because split drops the trailing empty string.
        assertTrue(summary.get("inter"), summary.get("inter").contains("inter_unit_1:true,"));
        assertEquals(3, summary.get("reward").split(",").length);
        assertEquals("appopen_unit_1:true,", summary.get("appopen"));
        assertTrue(summary.containsKey("banner"));
        assertEquals("max", adapter.getMediationType());
        assertEquals("0.1.11", adapter.getMediationVersion());
    }
}
