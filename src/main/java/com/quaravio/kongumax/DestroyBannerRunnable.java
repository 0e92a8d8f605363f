/*
 * Detaches, destroys and clears a banner's view and marks the banner hidden. Because maxAdView
 * becomes null, the next ShowBannerTask or ShowBannerPosRunnable builds a fresh view through
 * createBanner, which reuses the bannerRect kept here.
 */
package com.quaravio.kongumax;

import android.view.View;
import android.view.ViewGroup;

public class DestroyBannerRunnable implements Runnable{
    public final MaxBannerAd banner;

    public DestroyBannerRunnable(MaxBannerAd banner){
        this.banner = banner;
    }

    @Override
    public void run() {
        if (banner.maxAdView == null)
            return;

        //부모 view에서 삭제
        View parentView = (View) banner.maxAdView.getParent();
        if (parentView != null) {
            ((ViewGroup) parentView).removeView(banner.maxAdView);
        }

        banner.maxAdView.destroy();
        banner.maxAdView = null;

        MaxBannerAd.setVisible(banner, false);
    }
}
