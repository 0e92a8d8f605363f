// Stand-in for the Play In-App Review API without the Play Store: a flow is granted on request and the
// launch completes at once (the real API never tells whether a review was left either).
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                if (reviewInfo == null) {
                    return Tasks.forException(new IllegalArgumentException("no ReviewInfo"));
                }
                Log.i("ReviewManager", "review flow launched on " + activity.getClass().getSimpleName());
                return Tasks.forResult(null);
            }
        };
    }
}
