/*
 * Shows a banner at an explicit pixel frame and creates its view if none exists. Attaching is
 * posted to the content view, while visibility and setRect apply at once, so the frame is set on
 * the view before it joins the layout. It touches views directly, so it runs on the UI thread.
 */
package com.quaravio.kongumax;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ShowBannerPosRunnable implements Runnable {
    public final MaxBannerAd banner;

    public final float x;
    public final float y;
    public final float width;
    public final float height;

    public ShowBannerPosRunnable(MaxBannerAd banner, float x, float y, float width, float height){
        this.banner = banner;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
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
                    // Checked again because a destroy or another show task may run between posting
                    // and running; adding an already attached view would throw.
                    if (banner.maxAdView != null && banner.maxAdView.getParent() == null) {
                        content.addView(banner.maxAdView);
                    }
                }
            });
        }

        //뷰가 보이지 않는 경우
        if (!this.banner.visible) {
            Log.d("KonguMax", String.format("banner with pos is hiding and show (%f, %f, %f, %f)", this.x, this.y, this.width, this.height));

            //뷰의 가시성을 변경하고 활성화한다.
            this.banner.maxAdView.setVisibility(View.VISIBLE);
            MaxBannerAd.setVisible(this.banner, true);
        }
        //뷰가 보이는 경우
        else {
            Log.d("KonguMax", String.format("banner with pos is showing and skip (%f, %f, %f, %f)", this.x, this.y, this.width, this.height));
        }

        //위치 변경
        this.banner.setRect(this.width, this.height, this.x, this.y);
    }
}
