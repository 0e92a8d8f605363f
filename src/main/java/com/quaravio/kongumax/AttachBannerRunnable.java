/*
 * Re-attaches a MaxBannerAd's existing ad view to the activity's content frame and restores its
 * frame, load and visibility. run only posts the real work to the content view's queue, so that
 * work executes on the UI thread after anything already queued there. It does nothing if the
 * banner has no view, for example after DestroyBannerRunnable cleared it.
 */
package com.quaravio.kongumax;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class AttachBannerRunnable implements Runnable{
    public final MaxBannerAd banner;

    public final Activity activity;

    public AttachBannerRunnable(MaxBannerAd banner, Activity activity){
        this.banner = banner;
        this.activity = activity;
    }

    @Override
    public void run() {
        ViewGroup content = activity.findViewById(android.R.id.content);

        content.post(new Runnable() {
            @Override
            public void run() {
                if (AttachBannerRunnable.this.banner.maxAdView == null)
                    return;

                //부모 view에서 삭제
                View parentView = (View) AttachBannerRunnable.this.banner.maxAdView.getParent();
                // The view is detached from any old parent first, because ViewGroup.addView throws
                // IllegalStateException for a child that already has a parent.
                if (parentView != null) {
                    ((ViewGroup) parentView).removeView(AttachBannerRunnable.this.banner.maxAdView);
                }

                // set rect (frame rect)
                content.addView(AttachBannerRunnable.this.banner.maxAdView);
                // A recorded rect holds the last pixel frame, so reapplying it puts the view back
                // where it was before it was detached.
                if (AttachBannerRunnable.this.banner.bannerRect != null) {
                    float set_width = AttachBannerRunnable.this.banner.bannerRect.width();
                    float set_height = AttachBannerRunnable.this.banner.bannerRect.height();
                    float set_x = AttachBannerRunnable.this.banner.bannerRect.left;
                    float set_y = AttachBannerRunnable.this.banner.bannerRect.top;
                    AttachBannerRunnable.this.banner.setRect(set_width, set_height, set_x, set_y);
                } else {
                    AttachBannerRunnable.this.banner.setPosition(AttachBannerRunnable.this.banner.position);
                }

                //load
                AttachBannerRunnable.this.banner.maxAdView.loadAd();

                //view setting
                if (AttachBannerRunnable.this.banner.visible) {
                    AttachBannerRunnable.this.banner.maxAdView.setVisibility(View.VISIBLE);
                } else {
                    AttachBannerRunnable.this.banner.maxAdView.setVisibility(View.GONE);
                }
            }
        });
    }
}
