package com.quaravio.base.log;

import java.util.Map;

/**
 * Adapter for an outside analytics logger. KonguThirdUploadLoggerService fans each call out to
 * every registered logger.
 */
public interface KonguThirdUploadLogger {
    void konguadShow(String fromType,String lng,String lgn,String lggt,String lpn,double ll);
    void konguregisterEvent();
    void kongulevel(int level);
    void kongugameStart();
    void kongulogin();
    void kongupurchase(double price,String currency,String oid);
    void konguaddToCart(double price,String currency,String oid);
    void kongusubscription(double price,String currency,String oid);
    void konguinitCheckout(double price,String currency,String oid);
    void kongulogCustom(String event, Map<String,String> params);
}
