/*
 * Runs an EEA start from end to end under Robolectric. The game server answers as European and the
 * consent manager's debug geography is set, so the start stops at a consent dialog. Accepting it
 * lets the start finish. The test then checks the UMP flags, the Google DMA options last sent to
 * Adjust, and whether privacy options are required. The options form is then reopened and
 * declined, after which personalized and full Google ads must be off. After the test the server
 * flag is reset, so later tests see a non-EEA user.
 */
package com.quaravio.konguandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adjust.sdk.Adjust;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import local.gameserver.GameServerStub;
import testsupport.SdkHarness;

/** Consent for an EEA user: the consent form gates the start, its answer sets the flags and DMA, privacy options change it. */
@RunWith(RobolectricTestRunner.class)
public class ConsentEeaTest {
    private final GameServerStub server = SdkHarness.server();

    @After
    public void backToNonEea() {
        server.isEuropean = false;
    }

    private static AlertDialog form() {
        // Only a showing dialog titled Consent counts, so a dismissed or other dialog gives null
        // and the waits keep idling.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && "Consent".equals(org.robolectric.Shadows.shadowOf(dialog).getTitle()) ? dialog : null;
    }

    private static JsonObject ump() {
        // kongugetUMPParameters returns the flags as a JSON string; parsing it lets each flag be
        // read as a boolean.
        return JsonParser.parseString(KonguAndroidSDK.kongugetUMPParameters()).getAsJsonObject();
    }

    @Test
    public void eeaUserConsentsBeforeTheStartThenWithdrawsInThePrivacyOptions() {
        SdkHarness.redirectClients();
        SdkHarness.resetStart();
        // The field is set directly; kongusetDebugGeography(1) would store 2 instead, as
        // CoreJobsTest checks.
        KonguConsentManager.instance.debugGeography = 1;
        server.isEuropean = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AtomicReference<String> result = new AtomicReference<>();
        KonguAndroidSDK.quaravioInit(activity, (ok, msg) -> result.set(ok + " " + msg));
        assertTrue(SdkHarness.idleUntil(() -> form() != null, 10000));
        assertEquals(1, KonguAndroidSDK.initState); // the modules wait for the answer
        // The positive button gives consent; only after it may the start reach its callback.
        form().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SdkHarness.idleUntil(() -> result.get() != null, 15000));
        assertEquals("true sdk start", result.get());

        JsonObject flags = ump();
        assertTrue(flags.get("isEuropean").getAsBoolean() && flags.get("isGDPR").getAsBoolean());
        assertTrue(flags.get("canShowPersonalizedGoogleAds").getAsBoolean());
        // The last third-party-sharing entry is the newest, so it holds the DMA values sent after
        // the consent answer.
        String dma = Adjust.thirdPartySharings.get(Adjust.thirdPartySharings.size() - 1).granularOptions.get("google_dma").toString();
        assertTrue(dma, dma.contains("eea=1") && dma.contains("ad_personalization=1") && dma.contains("ad_user_data=1"));
        // An EEA user who answered must be able to reopen the choice, which the options form below
        // depends on.
        assertTrue(KonguAndroidSDK.konguisPrivacyOptionsRequired());

        AtomicReference<String> options = new AtomicReference<>();
        KonguAndroidSDK.kongushowPrivacyOptionsForm(new KonguAndroidSDK.GoogleUMPListener() {
            public void onSuccess() { options.set("ok"); }
            public void onFailed(int code, String message) { options.set(code + " " + message); }
        });
        assertTrue(SdkHarness.idleUntil(() -> form() != null, 5000));
        // Declining withdraws consent; the listener still gets onSuccess because the form itself
        // completed.
        form().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(SdkHarness.idleUntil(() -> options.get() != null, 5000));
        assertEquals("ok", options.get());
        flags = ump();
        assertFalse(flags.get("canShowPersonalizedGoogleAds").getAsBoolean());
        assertFalse(flags.get("canShowGoogleAds").getAsBoolean());
        assertTrue(flags.get("canShowLimitedGoogleAds").getAsBoolean()); // legitimate interests stay
    }
}
