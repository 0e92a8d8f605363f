/*
 * Second stage of banner creation, posted by CreateBannerRunnable after the view was added. It
 * applies the requested preset position, starts a load and sets the view VISIBLE or GONE from the
 * requested flag. It leaves MaxBannerAd.visible alone, since the constructor already recorded it.
 */
package com.quaravio.kongumax;

import android.view.View;

import com.applovin.mediation.ads.MaxAdView;

public class ShowBannerRunnable implements Runnable {
    public final MaxAdView view;

    public final CreateBannerRunnable creator;

    public ShowBannerRunnable(CreateBannerRunnable creator, MaxAdView view){
        this.creator = creator;
        this.view = view;
    }

    @Override
    public void run() {
        //pos setting
        this.creator.ad.setPosition(this.creator.position);

        //load
        this.view.loadAd();

        //view setting
        if (this.creator.visible) {
            this.view.setVisibility(View.VISIBLE);
        } else {
            this.view.setVisibility(View.GONE);
        }
    }
}
