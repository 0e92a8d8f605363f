package com.quaravio.base;

/**
 * The SDK start config, filled by Gson from assets/QuaraVioConfig.json (or a decrypted SDK key).
 * Field names are the JSON keys.
 */
public class QuaraVioConfig {
    public String gameName;
    public String gameUrl;
    public boolean debug;
    public String adUrl;
    public String androidRychannel;
    public String adtag;
    /** Base64 of a shop item list, used when the server's shop is not loaded yet. */
    public String itemResult;

    public String androidTopOnAppid;
    public String androidTopOnKey;
    public String androidToponAppOpenPlacementId;
    public String androidToponBannePlacementId;
    public String androidToponInterstitialPlacementId;
    public String androidToponRewardPlacementId;
    public String androidToponNativeSmallPlacementId;
    public String androidToponNativeMediumPlacementId;
    public String androidToponNativeManualPlacementId;
    /** "a,b=U1#c=U2": placements a and b use unit U1, c uses U2. */
    public String androidToponInterstitialMap;
    public String androidToponRewardMap;
}
