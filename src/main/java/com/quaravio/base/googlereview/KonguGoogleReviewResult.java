package com.quaravio.base.googlereview;

/**
 * Outcome of the in-app review flow.
 */
public class KonguGoogleReviewResult {
    public boolean success;
    public String message;

    public KonguGoogleReviewResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
