/*
 * Detaches a collapsible banner's ad view from its parent on the UI thread, posting the work to
 * the content view's queue. The view is neither destroyed nor cleared, so adView still refers to
 * it and it can be attached again. If there is no view, the task does nothing.
 */
package com.quaravio.kongumax;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class RemoveCollapsibleRunnable implements Runnable {
    public final CollapsibleBanner collapsible;

    public final Activity activity;

    public RemoveCollapsibleRunnable(CollapsibleBanner collapsible, Activity activity){
        this.collapsible = collapsible;
        this.activity = activity;
    }

    @Override
    public void run() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.post(new Runnable() {
            @Override
            public void run() {
                if (RemoveCollapsibleRunnable.this.collapsible.adView == null)
                    return;

                //부모 view에서 삭제
                View parentView = (View) RemoveCollapsibleRunnable.this.collapsible.adView.getParent();
                if (parentView != null) {
                    ((ViewGroup) parentView).removeView(RemoveCollapsibleRunnable.this.collapsible.adView);
                }
            }
        });
    }
}
