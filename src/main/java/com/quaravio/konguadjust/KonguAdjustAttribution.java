/*
 * Bridges Adjust to the attribution base class. init sends any stored DMA consent as third-party
 * sharing options, then builds the Adjust config from the game config. It also registers a
 * listener that turns each attribution change into a KonguAttributionInfo for
 * callAttrCallbackFromThird. The attribution id, type and version come straight from Adjust, and
 * onResume and onPause forward the lifecycle to it.
 */
package com.quaravio.konguadjust;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.OnAttributionChangedListener;
import com.quaravio.base.KonguStaticInfo;
import com.quaravio.base.QuaraVioConfig;
import com.quaravio.base.attribution.KonguAttributionInfo;
import com.quaravio.base.attribution.KonguBaseAttribution;

import java.util.HashMap;

/**
 * Attribution module over the Adjust SDK. KonguAndroidSDK finds it through
 * AttributionFactoryClasses, passes the DMA flags first and then starts it.
 */
public class KonguAdjustAttribution extends KonguBaseAttribution {
    /**
     * Null until setGoogleDMA is called; it is read only in init.
     */
    private HashMap<String, Object> dmaExtras;

    @Override
    public String getAttributionId() {
        return Adjust.getAdid();
    }

    @Override
    public String getAttributionType() {
        return "adjust";
    }

    @Override
    public String getAttributionVersion() {
        return Adjust.getSdkVersion();
    }

    @Override
    public void init(Activity activity, KonguStaticInfo staticInfo, QuaraVioConfig config) {
        if (dmaExtras != null) {
            // The null argument leaves third-party sharing itself unchanged and only adds the
            // granular options below.
            AdjustThirdPartySharing sharing = new AdjustThirdPartySharing(null);
            for (String key : dmaExtras.keySet()) {
                // "eea" is sent as 1/0, the consent flags too, as Google's DMA options expect.
                sharing.addGranularOption("google_dma", key, Boolean.TRUE.equals(dmaExtras.get(key)) ? "1" : "0");
            }
            Adjust.trackThirdPartySharing(sharing);
        }
        // The game's name is its app token; debug builds report to the sandbox.
        AdjustConfig adjustConfig = new AdjustConfig(activity.getApplicationContext(), config.gameName,
                config.debug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // Copies network, campaign, adgroup, creative, adid and the Facebook install
                // referrer in that order; fields Adjust leaves null pass through as null.
                callAttrCallbackFromThird(new KonguAttributionInfo(attribution.network, attribution.campaign,
                        attribution.adgroup, attribution.creative, attribution.adid, attribution.fbInstallReferrer));
            }
        });
        Adjust.onCreate(adjustConfig);
    }

    @Override
    public void setGoogleDMA(HashMap<String, Object> extras) {
        // The map is only stored and takes effect at the next init, so a map set after init is not
        // sent in this run.
        this.dmaExtras = extras;
    }

    @Override
    public void onResume(Context context) {
        Adjust.onResume();
    }

    @Override
    public void onPause(Context context) {
        Adjust.onPause();
    }

    @Override
    public void toggleActivity(Activity activity) {
    }
}
