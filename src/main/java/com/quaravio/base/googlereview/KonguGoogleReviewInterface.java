/*
 * Shows a review prompt on an activity and reports a KonguGoogleReviewResult to the callback.
 */
package com.quaravio.base.googlereview;

import android.app.Activity;

import com.quaravio.base.userpayment.QuaraVioCallback;

public interface KonguGoogleReviewInterface {
    void showGoogleReview(Activity activity, QuaraVioCallback<KonguGoogleReviewResult> callback);

}
