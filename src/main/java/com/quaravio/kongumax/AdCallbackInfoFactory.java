package com.quaravio.kongumax;

import com.applovin.mediation.MaxAd;
import com.quaravio.base.kongusdkad.KonguAdCallbackInfo;

public class AdCallbackInfoFactory {

    public static KonguAdCallbackInfo toCallbackInfo(MaxAd p_ad){
        String network = p_ad.getNetworkName();
        String scenarioId = p_ad.getPlacement();
        // Placement may be null. It becomes "" so receivers always get a non-null scenario id.
        if (null == scenarioId){
            scenarioId = "";
        }
        String adUnitId = p_ad.getAdUnitId();
        double revenue = p_ad.getRevenue();
        return new KonguAdCallbackInfo(revenue, network, scenarioId, adUnitId);
    }
}
