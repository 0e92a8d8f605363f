/*
 * Hides a banner by setting its view to GONE, which keeps the view attached and loaded, so a later
 * show only switches visibility back. It acts only when the view exists and is currently VISIBLE;
 * otherwise it just logs.
 */
package com.quaravio.kongumax;

import android.util.Log;
import android.view.View;

public class HideBannerRunnable implements Runnable{
    public final MaxBannerAd banner;

    public HideBannerRunnable(MaxBannerAd banner){
        this.banner = banner;
    }
    @Override
    public void run() {
        if (banner.maxAdView == null)
            return;

        //보이는 중인 경우
        if (banner.maxAdView.getVisibility() == View.VISIBLE) {
            Log.d("KonguMax", "banner is showing and hide");

            banner.maxAdView.setVisibility(View.GONE);
            MaxBannerAd.setVisible(banner, false);
        } else {
            Log.d("KonguMax", "banner is hiding and skip");
        }
    }
}
