/*
 * Wraps an AppLovin MAX banner view: it holds the banner's size, the screen size, cutout insets,
 * the preset position, the frame rect and a visibility flag, and forwards some ad events to the
 * adapter's banner listener. The constructor records the requested visibility and queues
 * CreateBannerRunnable on the UI thread; createBanner builds and loads the view, and setRect and
 * setPosition move it. The runnables in this package read and write these public fields directly.
 * bannerRect outlives the view, so a recreated banner returns to its last frame.
 */
package com.quaravio.kongumax;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.quaravio.base.KonguBaseContants;
import com.quaravio.base.kongusdkad.KonguAdCallbackInfo;
import com.quaravio.base.kongusdkad.QuaraVioBannerAdListener;
import com.quaravio.base.log.QuaraVioEvent;

public class MaxBannerAd implements MaxAdViewAdListener {
    /**
     * Pixel insets of the display cutout at top and bottom; both stay 0 when no cutout information
     * is available.
     */
    public static class SafeInsets {
        public int top;

        public int bottom;
    }

    /**
     * Null before creation and after DestroyBannerRunnable; the runnables check it or recreate it
     * before use.
     */
    public MaxAdView maxAdView;

    public Activity activity = null;

    public KonguMaxAdapter adapter = null;

    public String adUnitId;

    public String adType = KonguBaseContants.konguAD_TYPE_BANNER;

    //크기
    public int adWidth = -1;

    /**
     * adWidth and adHeight are pixels, -1 until createBanner reads them; in portrait the width
     * stays -1, which FrameLayout.LayoutParams treats as MATCH_PARENT.
     */
    public int adHeight = -1;

    //화면 크기
    public int screenWidth = -1;

    /**
     * Full display size in pixels, system bar areas included, taken from getRealMetrics in
     * createBanner; -1 before that.
     */
    public int screenHeight = -1;

    /**
     * Assigned only in the constructor, so it is not reread when the banner is recreated or
     * rotated.
     */
    public SafeInsets cutoutInsets = null;

    //배너 위치
    public int position = -1;

    //가시성
    public boolean visible = false;

    /**
     * Last frame in pixels, written by every setRect call; setPosition does nothing while it is
     * null, and createBanner keeps an existing one instead of the bottom default.
     */
    public RectF bannerRect = null;

    //배경색
    public int backgroundColor = android.R.color.white;

    /**
     * pos and isShow go to CreateBannerRunnable; position itself stays -1 until ShowBannerRunnable
     * calls setPosition, so that first call applies unless pos is also -1.
     */
    public MaxBannerAd(Activity activity, KonguMaxAdapter adapter, String unitId, boolean isShow, int pos) {
        this.activity = activity;
        this.adUnitId = unitId;
        this.adapter = adapter;

        this.cutoutInsets = readSafeInsets(activity);

        //기록
        this.visible = isShow;

        //초기화
        Log.d("KonguMax", "ready to init the banner " + unitId);

        //초기화를 UI 스레드에서 수행
        activity.runOnUiThread(new CreateBannerRunnable(this, activity, pos, isShow));
    }

    @Override
    public void onAdExpanded(final MaxAd ad) {
        Log.d("KonguMax", this.adType + " onBannerShow");

        //이벤트 전달
        QuaraVioBannerAdListener quaraVioBannerAdListener = this.adapter.getQuaraVioBannerAdListener();
        if (quaraVioBannerAdListener != null) {
            KonguAdCallbackInfo callbackInfo = AdCallbackInfoFactory.toCallbackInfo(ad);
            quaraVioBannerAdListener.onAdImpress(this.adUnitId, callbackInfo);
        }
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        Log.d("KonguMax", this.adType + " onAdLoaded");

        QuaraVioEvent.konguLogAdLoad(this.adapter.getMediationType(), this.adType, this.adUnitId);

        //이벤트 전달
        QuaraVioBannerAdListener quaraVioBannerAdListener = this.adapter.getQuaraVioBannerAdListener();
        if (quaraVioBannerAdListener != null) {
            KonguAdCallbackInfo callbackInfo = AdCallbackInfoFactory.toCallbackInfo(ad);
            quaraVioBannerAdListener.onAdLoaded(this.adUnitId, callbackInfo);
        }
    }

    /**
     * Load failures are logged and recorded as events but not forwarded to the banner listener.
     */
    @Override
    public void onAdLoadFailed(final String unitId, final MaxError error) {
        Log.d("KonguMax", this.adType + " onBannerFailed " + error.getCode() + " " + error.getMessage());

        QuaraVioEvent.konguLogAdLoadFail(this.adapter.getMediationType(), this.adType, this.adUnitId, Integer.toString(error.getCode()), error.getMessage());
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        Log.d("KonguMax", this.adType + " onAdDisplayed");
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        Log.d("KonguMax", this.adType + " onAdHidden");
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        Log.d("KonguMax", this.adType + " onBannerClicked");

        //이벤트 전달
        QuaraVioBannerAdListener quaraVioBannerAdListener = this.adapter.getQuaraVioBannerAdListener();
        if (quaraVioBannerAdListener != null) {
            KonguAdCallbackInfo callbackInfo = AdCallbackInfoFactory.toCallbackInfo(ad);
            quaraVioBannerAdListener.onAdClick(this.adUnitId, callbackInfo);
        }
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        Log.d("KonguMax", this.adType + " onAdDisplayFailed");
    }

    @Override
    public void onAdCollapsed(final MaxAd ad) {
        Log.d("KonguMax", this.adType + " onAdCollapsed");
    }

    /**
     * Replaces any existing view, so calling it twice never leaves two views attached; the new
     * view is not attached here, callers add it to the content frame, and it starts loading before
     * that. Default frame example: a landscape screen of 2400x1080 with a 728x90 banner gives x =
     * (2400 - 728) / 2 = 836 and y = 1080 - 90 = 990.
     */
    public static MaxAdView createBanner(MaxBannerAd ad, Context context) {
        //기존의 배너가 있으면 삭제
        if (ad.maxAdView != null) {
            //부모 view에서 삭제
            View parentView = (View) ad.maxAdView.getParent();
            if (parentView != null) {
                ((ViewGroup) parentView).removeView(ad.maxAdView);
            }

            //해제
            ad.maxAdView.destroy();
            ad.maxAdView = null;
        }

        //크기 변경
        Activity activity = ad.activity;
        int width = 0;
        int height = 0;

        //화면 크기를 가져온다.
        DisplayMetrics realMetrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(realMetrics);
        // y below is measured from this full display height, not from the content view's height.
        width = realMetrics.widthPixels;
        height = realMetrics.heightPixels;
        ad.screenWidth = width;
        ad.screenHeight = height;

        //배너 크기를 읽어온다.
        int[] bannerSize = ad.getBannerSize(context);
        ad.adWidth = bannerSize[0];
        ad.adHeight = bannerSize[1];

        //배너를 초기화한다.
        ad.maxAdView = new MaxAdView(ad.adUnitId, ad.adapter.kongugetApplovinSdkInstance(), context);
        ad.maxAdView.setListener(ad);

        //레이아웃을 설정한다.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ad.adWidth, ad.adHeight);
        ad.maxAdView.setLayoutParams(frameLayoutParams);

        //위치를 설정한다.
        int x = ad.computeCenteredX(ad.activity, ad.screenWidth, ad.adWidth);
        int y = ad.screenHeight - ad.adHeight;

        //최초가 아니라면 위치를 유지한다.
        if (ad.bannerRect == null) {
            ad.bannerRect = new RectF(x, y, x + ad.adWidth, y + ad.adHeight);
        }

        float rectWidth = ad.bannerRect.width();
        float rectHeight = ad.bannerRect.height();
        float rectX = ad.bannerRect.left;
        float rectY = ad.bannerRect.top;

        ad.setRect(rectWidth, rectHeight, rectX, rectY);

        //색상을 설정한다.
        ad.backgroundColor = android.R.color.white;
        // backgroundColor holds a resource id, resolved to a color here.
        ad.maxAdView.setBackgroundColor(context.getResources().getColor(ad.backgroundColor));

        //배너 로딩
        ad.maxAdView.loadAd();

        return ad.maxAdView;
    }

    /**
     * Cutout insets exist only from API 28; on older systems, without a window, before the decor
     * view has insets, or with no cutout, the result is all zeros. Only the top and bottom insets
     * are kept.
     */
    public final SafeInsets readSafeInsets(Activity activity) {
        SafeInsets safeInsets = new SafeInsets();

        if (Build.VERSION.SDK_INT >= 28) {
            Window window = activity.getWindow();
            if (window == null) return safeInsets;

            WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
            if (windowInsets == null) return safeInsets;

            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout == null) return safeInsets;

            displayCutout.getSafeInsetLeft();
            safeInsets.top = displayCutout.getSafeInsetTop();
            displayCutout.getSafeInsetRight();
            safeInsets.bottom = displayCutout.getSafeInsetBottom();
        }

        return safeInsets;
    }

    /**
     * Centers only in landscape, e.g. a 1920 px screen and a 728 px ad give 596; integer division
     * floors odd differences. Portrait returns 0, matching the full-width portrait banner.
     */
    public final int computeCenteredX(Activity activity, int screenWidth, int adWidth) {
        int x = 0;

        Configuration configuration = activity.getResources().getConfiguration();
        int orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            x = (screenWidth - adWidth) / 2;
        } else {
            x = 0; //기본
        }

        return x;
    }

    /**
     * Returns {width, height} in pixels. The height resource is the same in both orientations, and
     * portrait uses -1 (MATCH_PARENT in layout params) instead of the width resource. Resources
     * come from the activity field, so context only decides the orientation.
     */
    public final int[] getBannerSize(Context context) {
        int width = -1;
        int height = -1;

        Configuration configuration = context.getResources().getConfiguration();
        int orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
            width = activity.getResources().getDimensionPixelSize(R.dimen.banner_width);
        } else {
            height = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
            width = -1;
        }

        return new int[]{width, height};
    }

    /**
     * Only records the flag and returns it; callers change the view's visibility themselves.
     */
    public static boolean setVisible(MaxBannerAd ad, boolean isVisible) {
        ad.visible = isVisible;

        return isVisible;
    }

    /**
     * Does nothing while bannerRect is null or when pos equals the stored position, so repeating a
     * preset never moves a banner placed by setRect. Without a view the new position is still
     * stored, and only a later, different call moves a view. Example: BOTTOM_SAFE with
     * screenHeight 2400, adHeight 150 and a bottom inset of 60 gives y = 2250 - 60 = 2190. Unknown
     * values fall back to the top.
     */
    public void setPosition(int pos) {
        if (this.bannerRect == null)
            return;

        //크기 변경
        if (this.position != pos) {
            this.position = pos;

            //배너가 있으면
            if (this.maxAdView != null) {
                //배너 크기를 읽어온다.
                int[] size = getBannerSize(this.activity);

                //위치를 설정한다.
                int x = computeCenteredX(this.activity, this.screenWidth, this.adWidth);
                float y = this.bannerRect.top;

                switch (this.position) {
                    case KonguContants.konguBANNER_TOP: { //TOP
                        y = 0;
                        break;
                    }
                    case KonguContants.konguBANNER_BOTTOM: { //BOTTOM
                        y = this.screenHeight - this.adHeight;
                        break;
                    }
                    case KonguContants.konguBANNER_TOP_SAFE: { //TOP, 컷아웃 아래
                        y = this.cutoutInsets.top;
                        break;
                    }
                    case KonguContants.konguBANNER_BOTTOM_SAFE: { //BOTTOM, 컷아웃 위
                        y = (this.screenHeight - this.adHeight) - this.cutoutInsets.bottom;
                        break;
                    }
                    default: {
                        y = 0;
                        break;
                    }
                }

                //크기 및 위치 설정
                setRect(size[0], size[1], x, y);
            }
        }
    }

    //위치 설정 (프레임기준, 픽셀단위임)
    public void setRect(float width, float height, float x, float y) {
        // The rect is stored even when there is no view, so createBanner and AttachBannerRunnable
        // can reapply it later; setX and setY move the view to x and y within its parent.
        this.bannerRect = new RectF(x, y, x + width, y + height);

        //이미 생성돤 광고가 있으면 위치를 바꾸어준다.
        if (this.maxAdView != null) {
            //로그 생성
            Log.d("KonguMax", this.adType + " set rect size [" + width + "," + height + "] at [" + x + "," + y + "]");

            //위치 및 크기 변경
            this.maxAdView.setX(x);
            this.maxAdView.setY(y);
            // Existing layout params are edited in place; when there are none, the new ones take
            // adWidth and adHeight rather than the given width and height.
            if (this.maxAdView.getLayoutParams() != null) {
                this.maxAdView.getLayoutParams().width = (int) width;
                this.maxAdView.getLayoutParams().height = (int) height;
            } else {
                this.maxAdView.setLayoutParams(new FrameLayout.LayoutParams(this.adWidth, this.adHeight));
            }
        }
    }
}
