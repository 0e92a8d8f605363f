/*
 * Handles the dismissal of the UMP consent form and reports the outcome through the shared
 * KonguConsentManager callback. A form error reports status 0 and then the error. No error with
 * ads allowed reports status 1 and triggers the one-time SDK init. No error with ads not allowed
 * reports status 1 with a warning message and does not init.
 */
package com.quaravio.konguandroidsdk;

import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

public class ConsentFormResultHandler implements ConsentForm.OnConsentFormDismissedListener {
    @Override
    public void onConsentFormDismissed(FormError formError) {
        if (formError != null) {
            int errorCode = formError.getErrorCode();
            String errorMessage = formError.getMessage();
            String errorMsg = String.format("Consent show gathering failed, %d - %s", errorCode, errorMessage);
            Log.e("KonguUMP", errorMsg);
            KonguConsentManager.ConsentCallback callback = KonguConsentManager.instance.callback;
            if (callback != null) {
                callback.onConsentStatus(0, errorMsg);
                KonguConsentManager.instance.callback.onConsentError(errorCode, errorMessage);
            }
        } else if (KonguConsentManager.instance.consentInformation.canRequestAds()) {
            KonguConsentManager.ConsentCallback callback = KonguConsentManager.instance.callback;
            if (callback != null) {
                callback.onConsentStatus(1, "success");
                Log.i("QuaraVio", "ump gather success");
            }
            ConsentInformation consentInformation = KonguConsentManager.instance.consentInformation;
            if (consentInformation != null && consentInformation.canRequestAds()) {
                // initSdkOnce keeps its own flag, so a repeated dismissal cannot start the SDK
                // twice.
                KonguConsentManager.initSdkOnce();
            }
        } else {
            // Status is still 1, because gathering finished, but the message tells the caller that
            // ads may not be requested.
            String errorMsg = "ump gather success, but not can request ads";
            Log.w("KonguUMP", errorMsg);
            KonguConsentManager.ConsentCallback callback = KonguConsentManager.instance.callback;
            if (callback != null) {
                callback.onConsentStatus(1, errorMsg);
            }
        }
    }
}
