/*
 * Describes one ad event for the listener callbacks: revenue, ad source name, placement name and
 * ad source id. The values can be read through the public fields or the getters, or exported as a
 * Gson JsonObject.
 */
package com.quaravio.base.kongusdkad;

import com.google.gson.JsonObject;

public class KonguAdCallbackInfo {
    //金额
    public double revenue;
    //广告源名
    public String network;
    //广告位名
    public String placementId;
    //广告源id
    public String adsourceId;

    public KonguAdCallbackInfo(double revenue, String network, String placementId, String adsourceId){
        this.revenue = revenue;
        this.network = network;
        this.placementId = placementId;
        this.adsourceId = adsourceId;
    }

    public double kongugetRevenue(){
        return this.revenue;
    }

    public String kongugetNetwork(){
        return this.network;
    }

    public String kongugetPlacementId(){
        return this.placementId;
    }

    public String kongugetAdsourceId(){
        return this.adsourceId;
    }

    /**
     * Adds the four values under their field names. For example, revenue 0.0125 becomes
     * "revenue":0.0125. A null string is stored as JSON null. Because of the empty catch, a
     * failure partway through returns a partly filled object.
     */
    public JsonObject kongutoJson(){
        JsonObject json = new JsonObject();
        try {
            json.addProperty("revenue", this.kongugetRevenue());
            json.addProperty("network", this.kongugetNetwork());
            json.addProperty("placementId", this.kongugetPlacementId());
            json.addProperty("adsourceId", this.kongugetAdsourceId());
        }catch (Exception e){
        }
        return json;
    }

}
