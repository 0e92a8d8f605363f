/*
 * Shows a banner at a preset position and creates and attaches its view if needed, as
 * ShowBannerPosRunnable does for an explicit frame. The visible flag decides whether visibility is
 * switched on or only logged. The final setPosition moves the view only when the preset differs
 * from the stored one, so showing again with the same preset keeps the current frame.
 */
package com.quaravio.kongumax;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ShowBannerTask implements Runnable{
    public final MaxBannerAd banner;

    public final int position;

    public ShowBannerTask(MaxBannerAd banner, int pos){
        this.banner = banner;
        this.position = pos;
    }

    @Override
    public void run() {
        //생성
        if (this.banner.maxAdView == null){
            this.banner.maxAdView = MaxBannerAd.createBanner(this.banner, this.banner.activity);
        }

        //부착되어 있지 않아면
        if (this.banner.maxAdView.getParent() == null) {
            final ViewGroup content = this.banner.activity.findViewById(android.R.id.content);
            content.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again at run time, since the view may have been destroyed or
                    // attached after this attach was posted.
                    if (banner.maxAdView != null && banner.maxAdView.getParent() == null) {
                        content.addView(banner.maxAdView);
                    }
                }
            });
        }

        //뷰가 보이지 않는 경우
        if (!this.banner.visible) {
            Log.d("KonguMax", String.format("banner is hiding and show %d", this.position));

            //뷰의 가시성을 변경하고 활성화한다.
            this.banner.maxAdView.setVisibility(View.VISIBLE);
            MaxBannerAd.setVisible(this.banner, true);
        }
        //뷰가 보이는 경우
        else {
            Log.d("KonguMax", String.format("banner is showing and skip %d", this.position));
        }

        //위치 변경
        this.banner.setPosition(this.position);
    }
}
