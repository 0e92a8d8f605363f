/*
 * Holds the shared consent state used by the UMP flow and reports it as JSON. A single instance
 * stores the activity, callbacks, the latest ConsentInformation, the EEA flag and debug settings,
 * and ConsentUpdateRunnable and the form handlers read and write these fields directly.
 * initSdkOnce lets whichever consent path finishes first start the SDK exactly once. The check
 * methods work out ad permissions from the IABTCF strings in the default SharedPreferences.
 */
package com.quaravio.konguandroidsdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class KonguConsentManager {
    public static class KonguConsentHolder {
        public static final KonguConsentManager INSTANCE = new KonguConsentManager();
    }

    /**
     * Assigned by ConsentUpdateRunnable and null until the first consent update runs.
     */
    public ConsentInformation consentInformation = null;
    /**
     * Set by the first initSdkOnce call whether or not a callback is registered at that moment.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public static KonguConsentManager instance = KonguConsentHolder.INSTANCE;
    public ConsentCallback callback = null;
    public PrivacyOptionsCallback privacyOptionsCallback = null;
    /**
     * Context for every SharedPreferences read here; the check methods catch any exception and
     * return null.
     */
    public Activity activity = null;
    public boolean europeanUser = false;
    /**
     * Hashed ids added to ConsentDebugSettings when the list is non-empty.
     */
    public final ArrayList<String> testDeviceIds = new ArrayList();
    // 1 means no debug geography
    public int debugGeography = 1;

    public interface PrivacyOptionsCallback  {
        void onSuccess();
        void onFailed(int errorCode, String errorMsg);
    }

    /**
     * Status values used by the shown code are 0 for failure, 1 for gathered and 3 for non-EEA.
     */
    public interface ConsentCallback {
        void onConsentStatus(int status, String message);
        void onConsentError(int errorCode, String errorMsg);
    }

    public static void initSdkOnce() {
        // getAndSet checks and marks in one atomic step, so concurrent callers cannot both init.
        // With no callback the flag is still consumed, and later calls never reach initSDK.
        if (!instance.initialized.getAndSet(true)) {
            if (instance.callback != null) {
                KonguAndroidSDK.initSDK();
            }
        }
    }

    public static String getConsentJson() {
        JsonObject json = new JsonObject();
        json.addProperty("isEuropean", instance.europeanUser);

        Boolean isGdprApplies = instance.isGdprApplies();
        // Boolean.TRUE.equals turns a null from a failed check into false.
        json.addProperty("isGDPR", Boolean.TRUE.equals(isGdprApplies));

        Boolean canShowPersonalizedGoogleAds = instance.checkCanShowPersonalizedGoogleAds();
        json.addProperty("canShowPersonalizedGoogleAds", Boolean.TRUE.equals(canShowPersonalizedGoogleAds));

        Boolean canShowGoogleAds = instance.checkCanShowGoogleAds();
        json.addProperty("canShowGoogleAds", Boolean.TRUE.equals(canShowGoogleAds));

        Boolean canShowLimitedGoogleAds = instance.checkCanShowLimitedGoogleAds();
        json.addProperty("canShowLimitedGoogleAds", Boolean.TRUE.equals(canShowLimitedGoogleAds));


        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance.activity);
            Map<String, ?> all = prefs.getAll();
            Set<? extends Map.Entry<String, ?>> entries = all.entrySet();
            for (Map.Entry<String, ?> entry : entries) {
                String key = entry.getKey();
                // Copies every IABTCF_ preference with its stored type kept. If an exception
                // occurs, the remaining entries are skipped, but the JSON built so far is still
                // returned.
                if (key != null && key.startsWith("IABTCF_")) {
                    Object value = entry.getValue();
                    if (value instanceof Integer) {
                        json.addProperty(key, Integer.parseInt(String.valueOf(value)));
                    } else if (value instanceof Boolean) {
                        json.addProperty(key, Boolean.parseBoolean(String.valueOf(value)));
                    } else if (value instanceof Float) {
                        json.addProperty(key, Float.parseFloat(String.valueOf(value)));
                    } else if (value instanceof Long) {
                        json.addProperty(key, Long.parseLong(String.valueOf(value)));
                    } else {
                        json.addProperty(key, String.valueOf(value));
                    }
                }
            }
        } catch (Exception exception) {
        }

        return json.toString();
    }

    /**
     * Requires consent to purposes 1, 3 and 4 plus vendor consent at position 755, and purposes 2,
     * 7, 9 and 10 each granted by consent or by legitimate interest.
     */
    private Boolean checkCanShowPersonalizedGoogleAds() {
        Boolean hasConsents = null;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
            String vendorConsents = prefs.getString("IABTCF_VendorConsents", "");
            String vendorLI = prefs.getString("IABTCF_VendorLegitimateInterests", "");
            String purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", "");

            boolean googleVendorConsent = hasConsentAt(vendorConsents, 755);
            boolean googleVendorLI = hasConsentAt(vendorLI, 755);

            boolean allPurposeConsentsGranted = hasPurposeConsents(Arrays.asList(1, 3, 4), purposeConsents, googleVendorConsent);
            boolean allSpecialPurposesGranted = hasAllConsents(Arrays.asList(2, 7, 9, 10), purposeConsents, purposeLI, googleVendorConsent, googleVendorLI);

            hasConsents = allPurposeConsentsGranted && allSpecialPurposesGranted;
        } catch (Exception exception) {
        }

        return hasConsents;
    }

    /**
     * Positions are 1-based, so index must be at least 1. For example, "101" with index 2 reads
     * '0' and gives false. A shorter or empty string also gives false.
     */
    public final boolean hasConsentAt(String input, int index) {
        return input.length() >= index && "1".equals(input.substring(index - 1, index));
    }

    /**
     * Stops at the first missing purpose; with an empty list, the result is just
     * googleVendorConsent.
     */
    public final boolean hasPurposeConsents(List<Integer> indexes, final String purposeConsents, boolean googleVendorConsent) {
        boolean allGranted = true;
        for (Integer index : indexes) {
            allGranted = hasConsentAt(purposeConsents, index);
            if (!allGranted) {
                break;
            }
        }
        return allGranted && googleVendorConsent;
    }

    public final boolean hasAllConsents(List<Integer> indexes, String purposeConsents, String purposeLegitimateInterests, boolean vendorConsent, boolean vendorLegitimateInterests) {
        boolean allGranted = true;
        for (Integer index : indexes) {
            // A purpose passes by its legitimate-interest bit with vendor LI, or by its consent
            // bit with vendor consent; for example, purposeConsents "01" with vendorConsent true
            // passes purpose 2.
            allGranted = (hasConsentAt(purposeLegitimateInterests, index) && vendorLegitimateInterests) || (hasConsentAt(purposeConsents, index) && vendorConsent);
            if (!allGranted) {
                break;
            }
        }
        return allGranted;
    }

    /**
     * Same as the personalized check, except only purpose 1 needs consent.
     */
    private Boolean checkCanShowGoogleAds() {
        Boolean hasConsent = null;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
            String vendorConsents = prefs.getString("IABTCF_VendorConsents", "");
            String vendorLI = prefs.getString("IABTCF_VendorLegitimateInterests", "");
            String purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", "");

            boolean googleVendorConsent = hasConsentAt(vendorConsents, 755);
            boolean googleVendorLI = hasConsentAt(vendorLI, 755);

            boolean allPurposeConsentsGranted = hasPurposeConsents(Collections.singletonList(1), purposeConsents, googleVendorConsent);
            boolean allSpecialPurposesGranted = hasAllConsents(Arrays.asList(2, 7, 9, 10), purposeConsents, purposeLI, googleVendorConsent, googleVendorLI);

            hasConsent = allPurposeConsentsGranted && allSpecialPurposesGranted;
        } catch (Exception exception) {
        }

        return hasConsent;
    }

    /**
     * Requires only the purposes that may rest on either basis; no purpose needs consent alone.
     */
    private Boolean checkCanShowLimitedGoogleAds() {
        Boolean hasConsent = null;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
            String vendorConsents = prefs.getString("IABTCF_VendorConsents", "");
            String vendorLI = prefs.getString("IABTCF_VendorLegitimateInterests", "");
            String purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", "");

            boolean googleVendorConsent = hasConsentAt(vendorConsents, 755);
            boolean googleVendorLI = hasConsentAt(vendorLI, 755);

            boolean allSpecialPurposesGranted = hasAllConsents(Arrays.asList(2, 7, 9, 10), purposeConsents, purposeLI, googleVendorConsent, googleVendorLI);
            hasConsent = allSpecialPurposesGranted;
        } catch (Exception exception) {
        }
        return hasConsent;
    }

    /**
     * True only when the stored int is 1, and a missing key counts as 0. Null means reading threw,
     * for example when the key holds a non-int value.
     */
    public final Boolean isGdprApplies() {
        Boolean isGdprApplies = null;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            int gdprApplies = prefs.getInt("IABTCF_gdprApplies", 0);
            isGdprApplies = gdprApplies == 1;
        } catch (Exception exception) {
        }

        return isGdprApplies;
    }
}
