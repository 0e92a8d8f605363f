/*
 * Sends each game, purchase and ad event to every KonguThirdUploadLogger registered so far, in
 * registration order, by looping over one shared static list. Register a logger before the events
 * it should see, because nothing is replayed to a logger added later.
 */
package com.quaravio.base.log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KonguThirdUploadLoggerService {
    /**
     * This list is public and unsynchronized, so adding a logger while a broadcast is looping
     * makes the ArrayList iterator throw ConcurrentModificationException. With the list empty,
     * every broadcast does nothing.
     */
    public static List<KonguThirdUploadLogger> loggers = new ArrayList<>();

    /**
     * There is no duplicate or null check. A logger added twice gets each event twice, and a null
     * entry makes the next broadcast throw NullPointerException when the loop reaches it.
     */
    public static void konguaddThirdUploadLogger(KonguThirdUploadLogger logger) {
        loggers.add(logger);
    }

    /**
     * An exception thrown by one logger ends the loop, so loggers later in the list miss that
     * event. The same holds for every broadcast method below.
     */
    public static void konguadShow(String adType,String platform,String networkName,String format,String adUnitId,double revenue){
        for(KonguThirdUploadLogger logger : loggers){
            logger.konguadShow(adType,platform,networkName,format,adUnitId,revenue);
        }
    }

    public static void kongulevel(int level){
        for(KonguThirdUploadLogger logger : loggers){
            logger.kongulevel(level);
        }
    }

    public static void kongugameStart(){
        for(KonguThirdUploadLogger logger : loggers){
            logger.kongugameStart();
        }
    }

    public static void kongulogin(){
        for(KonguThirdUploadLogger logger : loggers){
            logger.kongulogin();
        }
    }

    /**
     * The third argument is the shop item id here and in konguaddToCart and konguinitCheckout;
     * kongusubscription gets the purchase's order id instead.
     */
    public static void kongupurchase(double price,String currency,String productId){
        for(KonguThirdUploadLogger logger : loggers){
            logger.kongupurchase(price,currency,productId);
        }
    }

    public static void konguaddToCart(double price,String currency,String productId){
        for(KonguThirdUploadLogger logger : loggers){
            logger.konguaddToCart(price,currency,productId);
        }
    }

    public static void kongusubscription(double price,String currency,String orderId){
        for(KonguThirdUploadLogger logger : loggers){
            logger.kongusubscription(price,currency,orderId);
        }
    }

    public static void konguinitCheckout(double price,String currency,String productId){
        for(KonguThirdUploadLogger logger : loggers){
            logger.konguinitCheckout(price,currency,productId);
        }
    }

    public static void kongulogCustom(String name,Map<String,String> params){
        for(KonguThirdUploadLogger logger : loggers){
            logger.kongulogCustom(name,params);
        }
    }

    public static void konguregisterEvent(){
        for(KonguThirdUploadLogger logger : loggers){
            logger.konguregisterEvent();
        }
    }

}
