/*
 * Builds a banner's view on the UI thread, adds it to the content frame, then posts
 * ShowBannerRunnable so that position, load and visibility are applied on a later pass of the UI
 * queue, after the view was added. MaxBannerAd's constructor hands it to runOnUiThread with the
 * requested position and visibility.
 */
package com.quaravio.kongumax;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;

public class CreateBannerRunnable implements Runnable {
    public final MaxBannerAd ad;
    public final Activity activity;
    public final int position;
    public final boolean visible;

    public CreateBannerRunnable(MaxBannerAd ad, Activity activity, int pos, boolean visible){
        this.ad = ad;
        this.activity = activity;
        this.position = pos;
        this.visible = visible;
    }

    @Override
    public void run() {
        final MaxAdView view = MaxBannerAd.createBanner(ad, activity);
        //post position, load and visibility setup
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view);
        content.post(new ShowBannerRunnable(this, view));
    }
}
