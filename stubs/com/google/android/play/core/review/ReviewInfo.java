// Stand-in for the Play In-App Review API: the token of one review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    final long requestedAt = System.currentTimeMillis();
}
