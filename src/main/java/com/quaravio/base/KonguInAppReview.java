package com.quaravio.base;

/**
 * The game's callback for KonguAndroidSDK.kongushowGoogleInAppReview.
 */
public interface KonguInAppReview {
    void onReviewResult(boolean success, String message);
}
