// Stand-in for the AppLovin MAX SDK (not served by a registry): native ad view built from a
// binder (layout resource or main view); a loaded ad's text assets are rendered into the bound views.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        View main = binder.mainView != null ? binder.mainView
                : LayoutInflater.from(context).inflate(binder.layoutResourceId, this, false);
        addView(main);
    }

    /** The network's own template, used when the loader is given no view. */
    static MaxNativeAdView template(Context context) {
        TextView title = new TextView(context);
        title.setId(View.generateViewId());
        return new MaxNativeAdView(new MaxNativeAdViewBinder.Builder(title).setTitleTextViewId(title.getId()).build(), context);
    }

    void render(MaxAd ad) {
        setText(binder.titleTextViewId, ad.getFormat().getDisplayName() + " ad");
        setText(binder.advertiserTextViewId, ad.getNetworkName());
        setText(binder.bodyTextViewId, ad.getAdUnitId());
    }

    private void setText(int id, String text) {
        View v = id == -1 ? null : findViewById(id);
        if (v instanceof TextView) ((TextView) v).setText(text);
    }
}
