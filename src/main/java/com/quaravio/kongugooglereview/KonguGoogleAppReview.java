/*
 * Shows the Play in-app review in two asynchronous steps: it requests a ReviewInfo from a
 * ReviewManager made for the activity, and only if that succeeds launches the flow with it. A
 * failed request ends in callback.fail with the review error code and the task's exception text,
 * and the launch is never tried. A completed launch ends in success or fail, depending on its
 * task. Both listeners capture the same manager and activity.
 */
package com.quaravio.kongugooglereview;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.quaravio.base.googlereview.KonguGoogleReviewInterface;
import com.quaravio.base.googlereview.KonguGoogleReviewResult;
import com.quaravio.base.userpayment.KonguERROR_CODE;
import com.quaravio.base.userpayment.QuaraVioCallback;

/**
 * Review module over the Play in-app review API: requests a review flow, then launches it.
 */
public class KonguGoogleAppReview implements KonguGoogleReviewInterface {
    private static final String TAG = "KonguGoogleReview";

    @Override
    public void showGoogleReview(final Activity activity, final QuaraVioCallback<KonguGoogleReviewResult> callback) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> request) {
                if (!request.isSuccessful()) {
                    Log.e(TAG, "request review flow fail", request.getException());
                    // String.valueOf turns a null exception into the text "null" instead of
                    // throwing.
                    callback.fail(KonguERROR_CODE.konguCLIENT_GOOGLE_REVIEW_FAIL.konguwithMsg(String.valueOf(request.getException())));
                    return;
                }
                // getResult is read only after isSuccessful was checked, so the ReviewInfo comes
                // from a finished request.
                manager.launchReviewFlow(activity, request.getResult()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> launch) {
                        // The result is true whenever the launch task succeeds; nothing here tells
                        // whether the player wrote a review.
                        if (launch.isSuccessful()) {
                            callback.success(new KonguGoogleReviewResult(true, "review flow finished"));
                        } else {
                            callback.fail(KonguERROR_CODE.konguCLIENT_GOOGLE_REVIEW_FAIL.konguwithMsg(String.valueOf(launch.getException())));
                        }
                    }
                });
            }
        });
    }
}
