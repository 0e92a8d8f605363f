/*
 * Callback contract for an event sink. KonguThirdUploadLoggerService calls every registered
 * implementation with each game, purchase, custom and ad-revenue event, so an implementation must
 * supply all ten methods, even ones it ignores.
 */
package com.quaravio.base.log;

import java.util.Map;

public interface KonguThirdUploadLogger {
    void konguadShow(String adType,String platform,String networkName,String format,String adUnitId,double revenue);
    void konguregisterEvent();
    void kongulevel(int level);
    void kongugameStart();
    void kongulogin();
    void kongupurchase(double price,String currency,String productId);
    void konguaddToCart(double price,String currency,String productId);
    void kongusubscription(double price,String currency,String orderId);
    void konguinitCheckout(double price,String currency,String productId);
    void kongulogCustom(String event, Map<String,String> params);
}
