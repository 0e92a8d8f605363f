/*
 * Each ad step gets a string map of ad details, passed with a fixed type name to
 * QuaraVioUploadService.kongulog, and the boolean it returns is ignored here. The click and show
 * helpers add three network fields read from the callback info. The load and load-fail helpers
 * send only the mediation type, unit and ad type, and load-fail adds a code and a message.
 */
package com.quaravio.base.log;

import com.quaravio.base.kongusdkad.KonguAdCallbackInfo;

import java.util.HashMap;

/**
 * Event type names and the helpers that send ad events through QuaraVioUploadService. Every event
 * is dropped silently while no uploader is set.
 */
public class QuaraVioEvent {

    /**
     * Changing a value changes the type name every uploader receives. The helpers below use only
     * konguAD_CLICK, konguAD_LOAD, konguAD_LOAD_FAIL and konguAD_SHOW.
     */
    public static final String konguGAME_START = "game_start";
    public static final String konguHEARTBEAT = "heartbeat";
    public static final String konguNATIVE_HEARTBEAT = "native_heartbeat";
    public static final String konguAD_CLICK = "ad_click";
    public static final String konguAD_SHOW = "ad_show";
    public static final String konguAD_SHOW_FAIL = "ad_show_fail";
    public static final String konguAD_LOAD = "ad_load";
    public static final String konguAD_LOAD_FAIL = "ad_load_fail";
    public static final String konguATTR_ON = "attr_on";

    /**
     * 广告被点击
     */
    public static  void konguLogAdClick(String mediationType,String adType,String unitId,final KonguAdCallbackInfo kongmedAdCallbackInfo){
        // The map is an anonymous HashMap subclass filled in its instance initializer. It is built
        // before kongulog runs, so it is built even when no uploader is set, and a null
        // kongmedAdCallbackInfo throws NullPointerException here instead of being skipped.
        QuaraVioUploadService.kongulog(konguAD_CLICK,new HashMap<String,String>(){{
            put("network_firm_id",kongmedAdCallbackInfo.kongugetNetwork());
            put("adsource_id",kongmedAdCallbackInfo.kongugetAdsourceId());
            put("network_placement_id",kongmedAdCallbackInfo.kongugetPlacementId());

            put("mediationType",mediationType);
            put("unitId",unitId);
            put("adtype",adType);
        }});

    }

    /**
     * 广告开始加载
     */
    public static  void konguLogAdLoad(String mediationType,String adType,String unitId){
        QuaraVioUploadService.kongulog(konguAD_LOAD,new HashMap<String,String>(){{
            put("mediationType",mediationType);
            put("unitId",unitId);
            put("adtype",adType);
        }});

    }

    /**
     * 广告加载失败
     */
    public static  void konguLogAdLoadFail(String mediationType,String adType,String unitId,String code,String msg){
        QuaraVioUploadService.kongulog(konguAD_LOAD_FAIL,new HashMap<String,String>(){{
            put("mediationType",mediationType);
            put("unitId",unitId);
            put("adtype",adType);
            put("code",code);
            // The code and message are stored as given, and because HashMap accepts null values, a
            // null argument becomes a null entry.
            put("messsage",msg);
        }});

    }

    /**
     * 广告显示
     */
    public static void konguLogAdShow(String mediationType,String adType,String unitId,final KonguAdCallbackInfo kongmedAdCallbackInfo){
        // This sends the same six keys as konguLogAdClick, and only the event type differs.
        QuaraVioUploadService.kongulog(konguAD_SHOW,new HashMap<String,String>(){{
            put("network_firm_id",kongmedAdCallbackInfo.kongugetNetwork());
            put("adsource_id",kongmedAdCallbackInfo.kongugetAdsourceId());
            put("network_placement_id",kongmedAdCallbackInfo.kongugetPlacementId());

            put("mediationType",mediationType);
            put("unitId",unitId);
            put("adtype",adType);
        }});

    }

}
