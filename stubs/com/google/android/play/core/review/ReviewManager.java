// Stand-in for Play Core's in-app review manager (not served here; the store's review dialog is
// not rebuilt): the request completes with a ReviewInfo and the flow completes showing no UI.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    /**
     * Completes at once without any dialog, unlike Play Core's review flow.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return new Task<>(null);
    }
}
