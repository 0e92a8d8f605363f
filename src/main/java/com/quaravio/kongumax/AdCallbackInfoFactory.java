package com.quaravio.kongumax;

import com.applovin.mediation.MaxAd;
import com.quaravio.base.kongusdkad.KonguAdCallbackInfo;

public class AdCallbackInfoFactory {

    public static KonguAdCallbackInfo toCallbackInfo(MaxAd p_ad){
        String network = p_ad.getNetworkName();
        String placement = p_ad.getPlacement();
        // Placement may be null. It becomes "" so receivers always get a non-null placement id.
        if (null == placement){
            placement = "";
        }
        String adUnitId = p_ad.getAdUnitId();
        double revenue = p_ad.getRevenue();
        return new KonguAdCallbackInfo(revenue, network, placement, adUnitId);
    }
}
