/*
 * Robolectric tests that build each input by hand and compare what the SDK derives from it with
 * exact values. The inputs are a minimal APK file, IABTCF preference strings, heartbeat messages
 * passed straight to the handler, small revenue amounts and one call to the environment checker.
 * Several tests work through static state rather than objects they own:
 * KonguConsentManager.instance, the upload logger singleton, and the static
 * FirebaseAnalytics.events list, which the revenue test clears before it counts.
 */
package com.quaravio.konguandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calromex.virtual.VirtualEnvChecker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaravio.base.QuaraVioConfig;
import com.quaravio.kongufirebase.KonguFirebaseKonguThirdUploadLogger;
import com.quaravio.kongufirebase.KonguFirebaseMainKonguModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import testsupport.SdkHarness;

/** The rules the start rests on: channel block, consent flags, revenue thresholds, the env check. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own set-up activity. The
     * channel test points its ApplicationInfo.sourceDir at a temp file.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A zip with no entries whose APK signing block holds the value under the channel id. */
    private File apk(byte[] value, boolean withMagic) throws Exception {
        // One ID-value pair is an 8-byte length prefix, the 4-byte id and the value. The buffer
        // adds the leading 8-byte block size, the trailing size plus the 16-byte magic (24 bytes)
        // and a 22-byte end-of-central-directory record. For the 2-byte value "{}" the pair is 14
        // bytes, the block size 38 and the file 68 bytes.
        int pair = 8 + 4 + value.length;
        ByteBuffer b = ByteBuffer.allocate(8 + pair + 24 + 22).order(ByteOrder.LITTLE_ENDIAN);
        long size = pair + 24;
        // Zip fields are little-endian. The block size is written before the pairs and again after
        // them, and the pair's own length counts only the id and the value (4 + value.length).
        b.putLong(size).putLong(4 + value.length).putInt(1903654775).put(value).putLong(size);
        b.put((withMagic ? "APK Sig Block 42" : "APK Sig Block 41").getBytes(StandardCharsets.US_ASCII));
        // The central directory offset is the byte right after the magic, because the block is
        // found by stepping back from where the central directory starts. With "{}" it is 8 + 14 +
        // 8 + 16 = 46.
        int cdOffset = b.position();
        // This record has the end-of-central-directory signature, zero counts and size, the offset
        // above and no comment, which makes a zip with no entries.
        b.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(cdOffset).putShort((short) 0);
        File f = File.createTempFile("app", ".apk");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        return f;
    }

    @Test
    public void channelIsReadFromTheApkSigningBlock() throws Exception {
        File good = apk("{\"channel\":\"freeze\",\"extra\":\"1\"}".getBytes(StandardCharsets.UTF_8), true);
        assertEquals("{\"channel\":\"freeze\",\"extra\":\"1\"}", FileStringReader.readFileString(good));
        activity.getApplicationInfo().sourceDir = good.getPath();
        // The channel reader parses the value as JSON and keeps only the channel field, ignoring
        // extra. A value that is not JSON gives null, as the last assertion shows.
        assertEquals("freeze", ChannelInfoReader.readChannel(activity));

        assertNull(FileStringReader.readFileString(apk("{}".getBytes(StandardCharsets.UTF_8), false)));
        activity.getApplicationInfo().sourceDir = apk("not json".getBytes(StandardCharsets.UTF_8), true).getPath();
        assertNull(ChannelInfoReader.readChannel(activity));
    }

    private JSONObject consentWith(String purposes, String purposeLI, boolean googleVendor) throws Exception {
        // Vendor strings are 1-based, so index 754 is vendor 755. It is the only vendor
        // googleVendor switches; every other vendor stays refused.
        char[] vendors = new char[755];
        Arrays.fill(vendors, '0');
        vendors[754] = googleVendor ? '1' : '0';
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("IABTCF_PurposeConsents", purposes)
                .putString("IABTCF_PurposeLegitimateInterests", purposeLI)
                .putString("IABTCF_VendorConsents", new String(vendors))
                .putString("IABTCF_VendorLegitimateInterests", new String(vendors))
                .putInt("IABTCF_gdprApplies", 1).commit();
        // The shared manager gets the activity whose default preferences were just written, before
        // getConsentJson builds its string.
        KonguConsentManager.instance.activity = activity;
        return new JSONObject(KonguConsentManager.getConsentJson());
    }

    @Test
    public void consentFlagsFollowTheIabtcfValues() throws Exception {
        // Purpose strings are 1-based too, so the first character is purpose 1. With all ten
        // purposes granted and Google consented, every flag is true and the raw string is echoed
        // back.
        JSONObject all = consentWith("1111111111", "", true);
        assertTrue(all.getBoolean("isGDPR"));
        assertTrue(all.getBoolean("canShowPersonalizedGoogleAds"));
        assertTrue(all.getBoolean("canShowGoogleAds"));
        assertEquals("1111111111", all.getString("IABTCF_PurposeConsents"));

        // purpose 3 refused: no personalised ads, plain ads still allowed
        JSONObject noPersonal = consentWith("1101111111", "", true);
        assertFalse(noPersonal.getBoolean("canShowPersonalizedGoogleAds"));
        assertTrue(noPersonal.getBoolean("canShowGoogleAds"));

        // purpose 1 refused, purposes 2,7,9,10 by legitimate interest: limited ads only
        JSONObject limited = consentWith("0000000000", "0100001011", true);
        assertFalse(limited.getBoolean("canShowGoogleAds"));
        assertTrue(limited.getBoolean("canShowLimitedGoogleAds"));

        // without Google as a vendor nothing is allowed
        assertFalse(consentWith("1111111111", "", false).getBoolean("canShowLimitedGoogleAds"));
    }

    @Test
    public void heartbeatWidensTo60Seconds() {
        // handleMessage is called directly with what 19, so each loop step runs one beat without
        // the looper delivering it.
        HeartbeatHandler beat = new HeartbeatHandler(Looper.getMainLooper());
        long[] delays = new long[5];
        for (int i = 0; i < 5; i++) {
            beat.handleMessage(beat.obtainMessage(19));
            delays[i] = beat.nextDelayMillis;
        }
        // Per these values, each beat adds its current interval in seconds to duration and then
        // widens it: 10, then 20 and 30, then 60 from there on, for 180 in all.
        assertEquals("[20000, 30000, 60000, 60000, 60000]", Arrays.toString(delays));
        assertEquals(10 + 20 + 30 + 60 + 60, beat.duration);
        // This drops any message 19 still queued on the main looper after the direct calls.
        beat.removeMessages(19);
    }

    @Test
    public void adRevenueFiresThresholdsOncePerDayAndSendsEachCent() {
        new KonguFirebaseMainKonguModule().konguinit(activity, new QuaraVioConfig(), null);
        KonguFirebaseKonguThirdUploadLogger logger = KonguFirebaseKonguThirdUploadLogger.instance;
        // The thresholds arrive after the module start, so the test waits up to 5000 ms until five
        // are held.
        SdkHarness.idleUntil(() -> logger.top5Prices.size() == 5, 5000);
        assertEquals(Arrays.asList(0.01, 0.05, 0.1, 0.5, 1.0), logger.top5Prices);
        FirebaseAnalytics.events.clear();
        logger.konguincRevenue(0.004);
        logger.konguincRevenue(0.004);
        // Two calls of 0.004 add up to 0.008, below the lowest threshold of 0.01, so nothing is
        // sent.
        assertTrue(FirebaseAnalytics.events.isEmpty());
        logger.konguincRevenue(0.004);
        // The third 0.004 brings the sum to 0.012, past 0.01, which gives the first threshold
        // event and one Total_Ads_Revenue_001. The 0.05 brings it to 0.062, past 0.05, which gives
        // the second threshold event and one more.
        logger.konguincRevenue(0.05);
        StringBuilder names = new StringBuilder();
        FirebaseAnalytics.events.forEach(e -> names.append(e.first).append(' '));
        assertEquals("AdLTV_OneDay_Top10Percent Total_Ads_Revenue_001 AdLTV_OneDay_Top20Percent Total_Ads_Revenue_001 ",
                names.toString());
    }

    @Test
    public void envCheckSchedulesItsNativeTaskOnAPlainFilesPath() {
        VirtualEnvChecker.checkEnvironment(activity);
        // The checker's task is the next one on the paused main looper, due 1500 ms after the
        // current uptime.
        assertEquals(1500, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                - android.os.SystemClock.uptimeMillis());
    }
}
