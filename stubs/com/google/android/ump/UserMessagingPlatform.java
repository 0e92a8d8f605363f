// Stand-in for Google's User Messaging Platform (UMP) consent SDK: a plain local consent service.
// The region is EEA when debug geography says so, otherwise the settable deviceInEea; the consent
// status is kept in the app's preferences, and the form is a dialog whose buttons write the IAB TCF
// values (IABTCF_* in the default SharedPreferences) the way a real CMP does.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Arrays;

public final class UserMessagingPlatform {
    /** Region the service sees for this device when no debug geography is set. */
    public static boolean deviceInEea = true;
    private static final String TAG = "UMP";
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentService(context.getApplicationContext());
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            new Form().show(activity, listener);
        } else {
            main.post(() -> listener.onConsentFormDismissed(null));
        }
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            new Form().show(activity, listener);
        } else {
            main.post(() -> listener.onConsentFormDismissed(new FormError(3, "Privacy options form is not required.")));
        }
    }

    static SharedPreferences state(Context context) {
        return context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    static final class ConsentService implements ConsentInformation {
        private final Context context;

        ConsentService(Context context) {
            this.context = context;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            // Nothing leaves the device here and onFailure is never called, while the real SDK
            // asks its server and reports errors, such as having no network, through onFailure.
            int geography = params.debugSettings == null ? 0 : params.debugSettings.debugGeography;
            boolean eea = geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                    || (geography != ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA && deviceInEea);
            int status = !eea ? ConsentStatus.NOT_REQUIRED
                    : getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
            state(context).edit().putInt("status", status).putBoolean("eea", eea).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("IABTCF_gdprApplies", eea ? 1 : 0).apply();
            Log.i(TAG, "consent info updated: eea=" + eea + " status=" + status);
            main.post(onSuccess::onConsentInfoUpdateSuccess);
        }

        @Override
        public int getConsentStatus() {
            return state(context).getInt("status", ConsentStatus.UNKNOWN);
        }

        @Override
        public boolean canRequestAds() {
            int status = getConsentStatus();
            return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return getConsentStatus() != ConsentStatus.UNKNOWN;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            if (getConsentStatus() == ConsentStatus.UNKNOWN) {
                return PrivacyOptionsRequirementStatus.UNKNOWN;
            }
            return state(context).getBoolean("eea", false)
                    ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }

        @Override
        public void reset() {
            state(context).edit().clear().apply();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : prefs.getAll().keySet()) {
                if (key.startsWith("IABTCF_")) {
                    editor.remove(key);
                }
            }
            editor.apply();
        }
    }

    /** The consent form: "Consent" grants every purpose and vendor, "Do not consent" keeps legitimate interests only
     *  (purposes 2 and 7-11, the ones TCF 2.2 allows on that basis). */
    static final class Form implements ConsentForm {
        @Override
        public void show(Activity activity, OnConsentFormDismissedListener listener) {
            new AlertDialog.Builder(activity)
                    .setTitle("Consent")
                    .setMessage("This app asks for your consent to use your personal data for ads and measurement.")
                    .setCancelable(false)
                    .setPositiveButton("Consent", (d, w) -> record(activity, true, listener))
                    .setNegativeButton("Do not consent", (d, w) -> record(activity, false, listener))
                    .show();
        }

        private static void record(Context context, boolean consent, OnConsentFormDismissedListener listener) {
            char[] vendors = new char[1000];
            Arrays.fill(vendors, consent ? '1' : '0');
            char[] vendorLi = new char[1000];
            Arrays.fill(vendorLi, '1');
            // Only these purpose and vendor values are written, with no IABTCF_TCString, which the
            // real UMP SDK also stores as a TCF consent management platform.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt("IABTCF_CmpSdkID", 300)
                    .putInt("IABTCF_PolicyVersion", 4)
                    .putInt("IABTCF_gdprApplies", 1)
                    .putString("IABTCF_PurposeConsents", consent ? "11111111111" : "00000000000")
                    .putString("IABTCF_PurposeLegitimateInterests", "01000011111")
                    .putString("IABTCF_VendorConsents", new String(vendors))
                    .putString("IABTCF_VendorLegitimateInterests", new String(vendorLi))
                    .apply();
            state(context).edit().putInt("status", ConsentInformation.ConsentStatus.OBTAINED).apply();
            Log.i(TAG, "consent form answered: " + (consent ? "consent" : "do not consent"));
            listener.onConsentFormDismissed(null);
        }
    }
}
