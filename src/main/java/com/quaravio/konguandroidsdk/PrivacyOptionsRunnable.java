/*
 * Shows the UMP privacy options form for the stored activity and reports the dismissal through
 * KonguConsentManager.instance.privacyOptionsCallback. onFailed receives the error code and
 * message when a FormError comes back, and onSuccess is called otherwise.
 */
package com.quaravio.konguandroidsdk;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class PrivacyOptionsRunnable implements Runnable {
    public final Activity activity;

    public PrivacyOptionsRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UserMessagingPlatform.showPrivacyOptionsForm(activity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        if (formError != null) {
                            int errorCode = formError.getErrorCode();
                            String errorMessage = formError.getMessage();
                            // The callback is read at dismissal, so one registered after the form
                            // opened still gets the result, and a null callback drops it.
                            KonguConsentManager.PrivacyOptionsCallback callback = KonguConsentManager.instance.privacyOptionsCallback;
                            if (callback != null) {
                                callback.onFailed(errorCode, errorMessage);
                            }
                        } else {
                            KonguConsentManager.PrivacyOptionsCallback callback = KonguConsentManager.instance.privacyOptionsCallback;
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    }
                });
    }
}
