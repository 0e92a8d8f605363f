/*
 * Starts the SDK under Robolectric against a local game server, the way a host app would, and
 * checks how each start ends. freshStart redirects the clients, resets the start state and clears
 * the server's failure flag and recorded requests before each test. undoUnfinishedStart repeats
 * this when a test leaves initState short of 2, so later tests can start again. The helpers find
 * events in the /api/log bodies and turn a start into the text "ok msg" once its callback fires.
 * The tests cover AppActivity's privacy dialog and a later launch, failing starts, an encrypted
 * key, and the modules a finished start brings up.
 */
package com.quaravio.konguandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.util.Base64;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.cocos.game.AppActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaravio.base.KonguCallback;
import com.quaravio.base.log.KonguThirdUploadLoggerService;
import com.quaravio.kongufirebase.KonguFirebaseKonguThirdUploadLogger;
import com.quaravio.kongumax.KonguMaxAdapter;
import com.quaravio.konguuserpayment.GooglePayManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import local.gameserver.GameServerStub;
import testsupport.SdkHarness;

/** The app's launch and the SDK start as AppActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    private final GameServerStub server = SdkHarness.server();

    @Before
    public void freshStart() {
        SdkHarness.redirectClients();
        SdkHarness.resetStart();
        // startErrorsEndAsTheCodeSays sets this flag; clearing it here keeps IP lookups in the
        // next test working.
        server.ipLookupFails = false;
        server.requests.clear();
    }

    /** A start that a test left unfinished is undone, so that later tests can start the SDK. */
    @After
    public void undoUnfinishedStart() {
        if (KonguAndroidSDK.initState != 2) {
            freshStart();
        }
    }

    private boolean logged(String type) {
        // Matches the raw text "type":"<type>", so it relies on the body having no spaces around
        // the colon.
        return server.requests("/api/log").stream().anyMatch(r -> r.body.contains("\"type\":\"" + type + "\""));
    }

    private AtomicReference<String> start(Activity activity, String json) {
        AtomicReference<String> result = new AtomicReference<>();
        KonguCallback callback = (ok, msg) -> result.set(ok + " " + msg);
        // With no json the plain start is used; otherwise the string goes to
        // quaravioInitWithString as the config.
        if (json == null) {
            KonguAndroidSDK.quaravioInit(activity, callback);
        } else {
            KonguAndroidSDK.quaravioInitWithString(activity, json, callback);
        }
        // idleUntil's result is ignored here; a start that never calls back leaves the reference
        // null for the caller to see.
        SdkHarness.idleUntil(() -> result.get() != null, 15000);
        return result;
    }

    @Test
    public void launchAsksPrivacyThenAcceptStartsTheSdkAndALaterLaunchSkipsTheDialog() {
        // After setup() the privacy dialog must be the latest AlertDialog; accepting it is what
        // starts the SDK.
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // initState 2 marks a finished start; the test waits up to 15 s for it.
        assertTrue(SdkHarness.idleUntil(() -> KonguAndroidSDK.initState == 2, 15000));
        assertTrue(app.getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE).getBoolean("PrivacyAcceptedKey", false));
        // Exactly one /api/init request shows that the start ran once.
        assertEquals(1, server.requests("/api/init").size());
        assertTrue(SdkHarness.idleUntil(() -> logged("game_start"), 5000));
        assertNotNull(KonguAndroidSDK.kongugetAdInstance());
        assertNotNull(KonguAndroidSDK.kongugetUserPaymentInterface());

        // a later launch in the live process: the SDK, ads and payment move to it, and a purchase's billing flow opens on it
        AppActivity later = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The same latest dialog means the second launch asked no privacy question, since
        // PrivacyAcceptedKey is now true.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertSame(later, KonguAndroidSDK.activity);
        assertSame(later, ((KonguMaxAdapter) KonguAndroidSDK.kongugetAdInstance()).activity);
        assertSame(later, GooglePayManager.INSTANCE.activity);
        // buttonClose on the window the later launch shows leads to a purchase, and
        // BillingClient.flowActivity records which activity the billing flow opened on.
        ShadowDialog.getLatestDialog().findViewById(com.android.com.R.id.buttonClose).performClick();
        assertTrue(SdkHarness.idleUntil(() -> BillingClient.flowActivity == later, 10000));
    }

    @Test
    public void startErrorsEndAsTheCodeSays() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Malformed JSON must end in the catch path, whose message starts with the prefix checked
        // here.
        assertTrue(start(activity, "{not json").get().startsWith("false sdkInitWithString catch unknow exception"));

        AtomicReference<String> bad = new AtomicReference<>();
        // A key that does not decrypt to a config fails at once: bad is set before any idling.
        KonguAndroidSDK.quaravioInit(activity, "bm90IGEga2V5", (ok, msg) -> bad.set(ok + " " + msg));
        assertEquals("false invalid sdkkeyQuaraVioConfig.json", bad.get());

        // a start that throws (no activity) is over, so the next one runs
        assertTrue(start(null, "{}").get().startsWith("false sdk start with error"));

        // the IP lookups fail slowly, after the modules have started: the start fails, and the next one runs
        server.ipLookupFails = true;
        // Each request is held, polling every 10 ms, until ad, config and payment status are all
        // non-empty or 10 s pass.
        KonguAndroidSDK.httpClient = KonguAndroidSDK.httpClient.newBuilder().addInterceptor(chain -> {
            long end = System.currentTimeMillis() + 10000;
            while (KonguAndroidSDK.adStatus.isEmpty() || KonguAndroidSDK.configStatus.isEmpty()
                    || KonguAndroidSDK.paymentStatus.isEmpty()) {
                if (System.currentTimeMillis() > end) break;
                try { Thread.sleep(10); } catch (InterruptedException e) { break; }
            }
            return chain.proceed(chain.request());
        }).build();
        assertEquals("false request ip failed, please check network", start(activity, null).get());
        SdkHarness.redirectClients();
        server.ipLookupFails = false;
        // it also runs without the optional attribution module, and past an IP and an init answer cut off
        KonguAndroidSDK.attributionInterface = null;
        // The two cutBodies wrappers act on the IP host's answers and on /api/init answers; the
        // start must still end true.
        KonguAndroidSDK.httpClient = SdkHarness.cutBodies(SdkHarness.cutBodies(KonguAndroidSDK.httpClient,
                GameServerStub.IP_HOST, 1), "/api/init", 1);
        // The failed start's consent callback is kept so the wait below can tell when the new
        // start's /api/init answer has replaced it.
        Object failedStartConsent = KonguConsentManager.instance.callback;
        assertEquals("true sdk start", start(activity, null).get());
        // the restart's own /api/init answer is handled here, not in a later test
        assertTrue(SdkHarness.idleUntil(() -> KonguConsentManager.instance.callback != failedStartConsent, 5000));

        freshStart();
        // Setting initState to 1 by hand makes a start look in progress, so a new start must be
        // refused with the skip message.
        KonguAndroidSDK.initState = 1;
        assertEquals("false the sdk is initing and skip", start(activity, "{}").get());
    }

    @Test
    public void encryptedKeyStartsAndASecondStartIsSkipped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The asset config becomes an sdk key: AES/ECB/PKCS5Padding under the SHA-256 of the given
        // string, then Base64 with no line breaks.
        String json = new String(activity.getAssets().open("QuaraVioConfig.json").readAllBytes(), StandardCharsets.UTF_8);
        // SHA-256 gives 32 bytes, so the cipher runs as AES-256.
        byte[] key = MessageDigest.getInstance("SHA-256").digest("aGVsbG93b3JsZGtleQ==".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        String sdkKey = Base64.encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);

        AtomicReference<String> result = new AtomicReference<>();
        KonguAndroidSDK.quaravioInit(activity, sdkKey, (ok, msg) -> result.set(ok + " " + msg));
        assertTrue(SdkHarness.idleUntil(() -> result.get() != null, 15000));
        assertEquals("true sdk start", result.get());
        // A second start after success must end true with the skip message instead of running
        // again.
        assertEquals("true the sdk has init and skip", start(activity, null).get());
    }

    @Test
    public void eventsConsentToggleReviewAttributionAndEdge() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The config's Edge report URL is pointed at the local server, so the /edge request can be
        // counted there.
        String json = new String(activity.getAssets().open("QuaraVioConfig.json").readAllBytes(), StandardCharsets.UTF_8)
                .replace("https://edge.local.test/edge/report", "http://127.0.0.1:" + server.port() + "/edge/report");
        assertEquals("true sdk start", start(activity, json).get());

        // attribution: the module's info, attr_on, then the Edge report once the network is known
        assertEquals("Organic", KonguAndroidSDK.kongugetAttrInstance().getAttributionInfo().network);
        assertTrue(SdkHarness.idleUntil(() -> logged("attr_on") && server.requests("/api/log").stream()
                .anyMatch(r -> r.body.contains("edge_init") && r.body.contains("success")), 10000));
        assertEquals(1, server.requests("/edge").size());
        // DMA flags of a non-EEA user reach the attribution SDK before its start
        String dma = Adjust.thirdPartySharings.get(Adjust.thirdPartySharings.size() - 1).granularOptions.get("google_dma").toString();
        assertTrue(dma, dma.contains("eea=0") && dma.contains("ad_personalization=1") && dma.contains("ad_user_data=1"));

        // events
        KonguAndroidSDK.kongulogPaySuccess("google", "t1", "gem", new Date(0), 4.99, "$4.99", "USD");
        // A null server id must be sent as an empty server_id, as the check below shows.
        KonguAndroidSDK.konguuploadIntoGame(null, "s1", "r1", null);
        assertTrue(SdkHarness.idleUntil(() -> logged("pay_success") && logged("CLIENT_INTO_GAME"), 5000));
        assertTrue(server.requests("/api/log").stream().anyMatch(r -> r.body.contains("\"price\":\"4.99\"")
                && r.body.contains("1970-01-01 00:00:00")));
        assertTrue(server.requests("/api/log").stream().anyMatch(r -> r.body.contains("\"server_id\":\"\"")));

        // heartbeat: first beat after 10 s, a pause keeps the time left, a resume goes on from there
        HeartbeatHandler beat = HeartbeatHandler.instance;
        // Advancing the main looper 10 s brings the first beat, after which the next delay must be
        // 20000 ms.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(SdkHarness.idleUntil(() -> logged("native_heartbeat"), 5000));
        assertEquals(20000, beat.nextDelayMillis);
        // Pausing removes the pending message 19; the kept time left must be above 15000 and at
        // most 20000 ms.
        KonguAndroidSDK.konguonPause(activity);
        assertFalse(beat.hasMessages(19));
        assertTrue(beat.nextDelayMillis <= 20000 && beat.nextDelayMillis > 15000);
        KonguAndroidSDK.konguonResume(activity);
        assertTrue(beat.hasMessages(19));

        // consent of a non-EEA user
        assertTrue(KonguAndroidSDK.kongugetUMPParameters().contains("\"isEuropean\":false"));
        assertFalse(KonguAndroidSDK.konguisPrivacyOptionsRequired());
        // The setter maps its argument: 1 is stored as 2 and 7 as 1.
        KonguAndroidSDK.kongusetDebugGeography(1);
        assertEquals(2, KonguConsentManager.instance.debugGeography);
        KonguAndroidSDK.kongusetDebugGeography(7);
        assertEquals(1, KonguConsentManager.instance.debugGeography);
        AtomicReference<String> form = new AtomicReference<>();
        KonguAndroidSDK.kongushowPrivacyOptionsForm(new KonguAndroidSDK.GoogleUMPListener() {
            public void onSuccess() { form.set("ok"); }
            public void onFailed(int code, String message) { form.set(code + " " + message); }
        });
        // For a non-EEA user the form only has to answer the listener, with success or failure.
        assertTrue(SdkHarness.idleUntil(() -> form.get() != null, 5000));

        // review
        AtomicReference<String> review = new AtomicReference<>();
        KonguAndroidSDK.kongushowGoogleInAppReview(activity, (ok, msg) -> review.set(ok + " " + msg));
        assertTrue(SdkHarness.idleUntil(() -> review.get() != null, 5000));
        // The review must report true; the message is printed if it does not.
        assertTrue(review.get(), review.get().startsWith("true"));

        // toggle
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // kongutoggleActivity must move both the SDK and the ad adapter to the new activity.
        KonguAndroidSDK.kongutoggleActivity(next);
        assertSame(next, KonguAndroidSDK.activity);
        assertSame(next, ((KonguMaxAdapter) KonguAndroidSDK.kongugetAdInstance()).activity);

        // Firebase module: logger registered, thresholds from the top5price default, push token sent
        KonguFirebaseKonguThirdUploadLogger firebase = KonguFirebaseKonguThirdUploadLogger.instance;
        assertTrue(KonguThirdUploadLoggerService.loggers.contains(firebase));
        // Waits until five top prices are set from the top5price default and init_push has been
        // logged.
        assertTrue(SdkHarness.idleUntil(() -> firebase.top5Prices.size() == 5 && logged("init_push"), 5000));
        FirebaseAnalytics.events.clear();
        // Clearing the recorded Firebase events first means any event now must come from this
        // level report through the registered logger.
        KonguThirdUploadLoggerService.kongulevel(3);
        assertFalse(FirebaseAnalytics.events.isEmpty());
    }
}
