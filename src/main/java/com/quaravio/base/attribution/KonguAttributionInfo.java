/*
 * Holds one attribution result: ad network, campaign, ad group, creative, an attribution id and a
 * Facebook install referrer.
 */
package com.quaravio.base.attribution;

public class KonguAttributionInfo {
  public String network;//渠道
  public String campaign;//广告系列
  public String adgroup;//广告组
  public String creative;//创意
  //归因id
  public String attrid;

  public String fbInstallReferrer;//facebook install referrer

  /**
   * Stores each argument as given with no null checks; KonguBaseAttribution logs all of them
   * except fbInstallReferrer.
   */
  public KonguAttributionInfo(String network,String campaign,String adgroup,String creative,String attrid,String fbInstallReferrer){
    this.network = network;
    this.campaign = campaign;
    this.adgroup = adgroup;
    this.creative = creative;
    this.attrid = attrid;
    this.fbInstallReferrer = fbInstallReferrer;
  }

}
