/*
 * Runs the UMP consent flow for the activity and hands off to KonguConsentManager.initSdkOnce when
 * consent handling is settled. Non-EEA users go straight to init with status 3. For EEA users it
 * resets stored consent on the first app run and builds request parameters with the manager's
 * optional test device ids and debug geography. It then refreshes consent info and either shows
 * the form through ConsentFormResultHandler or reports an unavailable form or a failure,
 * initializing in those two cases. Consent already stored from before can also trigger init right
 * after the request is sent.
 */
package com.quaravio.konguandroidsdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentUpdateRunnable implements Runnable {
    public final KonguConsentManager.ConsentCallback consentCallback;
    public final Activity activity;

    public ConsentUpdateRunnable(KonguConsentManager.ConsentCallback consentCallback, Activity activity) {
        this.consentCallback = consentCallback;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!KonguConsentManager.instance.europeanUser) {
            Log.w("KonguUMP", "non-eea");
            // This path uses the callback passed to the constructor, while later paths read
            // KonguConsentManager.instance.callback, so this one must be non-null.
            consentCallback.onConsentStatus(3, "non-eea");
            KonguConsentManager.initSdkOnce();
            return;
        }
        // isAppFirstRun writes its marker on the first call, so the reset only happens on the
        // first run after the preferences are empty; consentInformation may still be null then.
        boolean isFirstRun = isAppFirstRun();
        if (isFirstRun) {
            ConsentInformation consentInformation = KonguConsentManager.instance.consentInformation;
            if (consentInformation != null) {
                consentInformation.reset();
            }
        }

        ConsentDebugSettings.Builder debugSettings = null;
        // debug geography 1 means no debug geography is set
        if (KonguConsentManager.instance.testDeviceIds.size() > 0 || KonguConsentManager.instance.debugGeography != 1) {
            debugSettings = new ConsentDebugSettings.Builder(this.activity);
            for (int size = KonguConsentManager.instance.testDeviceIds.size(), i = 0; i < size; ++i) {
                debugSettings.addTestDeviceHashedId(KonguConsentManager.instance.testDeviceIds.get(i));
            }
            // Stored 2 becomes 1 and selects EEA, and stored 3 becomes 2 and selects non-EEA.
            // Stored 1 becomes 0, matches no case and leaves only test ids. Stored 0 makes
            // toZeroBased throw.
            int geography = GeographyUtils.toZeroBased(KonguConsentManager.instance.debugGeography);
            switch (geography) {
                case 1: { // EEA
                    debugSettings.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
                    break;
                }
                case 2: { // NON-EEA
                    debugSettings.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
                    break;
                }
            }
        }
        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
        paramsBuilder.setTagForUnderAgeOfConsent(false);
        if (debugSettings != null) {
            paramsBuilder.setConsentDebugSettings(debugSettings.build());
        }
        // Refreshed before the request so the listeners and the check below read the instance for
        // this activity.
        KonguConsentManager.instance.consentInformation = UserMessagingPlatform.getConsentInformation(this.activity);
        KonguConsentManager.instance.consentInformation.requestConsentInfoUpdate(
                this.activity,
                paramsBuilder.build(),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // Runs after the asynchronous update. The form appears only if UMP decides
                        // it is required, and its dismissal is handled by
                        // ConsentFormResultHandler.
                        if (KonguConsentManager.instance.consentInformation.isConsentFormAvailable()) {
                            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                    activity,
                                    new ConsentFormResultHandler());
                        } else {
                            Log.w("KonguUMP", "consent form is non available");
                            KonguConsentManager.ConsentCallback callback = KonguConsentManager.instance.callback;
                            if (callback != null) {
                                callback.onConsentStatus(0, "consent form is non available");
                            }
                            // With no form to wait for, init goes ahead even though status 0 was
                            // reported.
                            KonguConsentManager.initSdkOnce();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        int errorCode = formError.getErrorCode();
                        String errorMessage = formError.getMessage();
                        String errorMsg = String.format("Consent update gathering failed, %d - %s", errorCode, errorMessage);
                        Log.w("KonguUMP", errorMsg);
                        KonguConsentManager.ConsentCallback callback = KonguConsentManager.instance.callback;
                        if (callback != null) {
                            callback.onConsentStatus(0, errorMsg);
                            KonguConsentManager.instance.callback.onConsentError(errorCode, errorMessage);
                        }
                        // A failed update still initializes the SDK, so consent errors do not
                        // block startup.
                        KonguConsentManager.initSdkOnce();
                    }
                }
        );
        // Checked right after the request is sent, using consent already stored. isGdprApplies is
        // null only if reading preferences threw. If ads are already allowed, init need not wait
        // for the listeners, and the later listener call becomes a no-op.
        if (KonguConsentManager.instance.isGdprApplies() != null && KonguConsentManager.instance.consentInformation != null
                && KonguConsentManager.instance.consentInformation.canRequestAds()) {
            KonguConsentManager.initSdkOnce();
        }
    }

    /**
     * Only the key's presence matters, never its stored value, and the preferences come from the
     * manager's activity rather than this.activity.
     */
    private boolean isAppFirstRun() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(KonguConsentManager.instance.activity);
        boolean firstRun = true;
        if (prefs.contains("isFirstRun")) {
            firstRun = false;
        }
        else {
            prefs.edit().putInt("isFirstRun", 1).apply();
        }
        return firstRun;
    }
}
