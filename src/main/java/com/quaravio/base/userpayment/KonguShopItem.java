/*
 * Describes one shop entry: its id, a type string, a long price, a double price, a USD price, a
 * formatted price, a currency and a string map. The type string decides which of the three konguis
 * checks returns true. The fields are public and set by the constructor.
 */
package com.quaravio.base.userpayment;

import java.util.Map;

public class KonguShopItem {
    public String itemId;
    public String itemType;
    public String currency;
    public String formattedPrice;
    public double usdPrice;
    public long price;
    public double doublePrice;
    public Map<String,String> methodItemMap;

    /**
     * The argument order differs from the field order. doublePrice comes before usdPrice, and both
     * are doubles, so swapping them still compiles.
     */
    public KonguShopItem(String itemId, String itemType, long price, String currency, String formattedPrice, double doublePrice,double usdPrice, Map<String,String> methodItemMap) {
        this.itemId = itemId;
        this.itemType = itemType;
        this.price = price;
        this.currency = currency;
        this.formattedPrice = formattedPrice;
        this.doublePrice = doublePrice;
        this.usdPrice = usdPrice;
        this.methodItemMap = methodItemMap;
    }

    public String kongugetCurrency() {
        return currency;
    }

    public double kongugetDoublePrice() {
        return doublePrice;
    }

    public String kongugetFormattedPrice() {
        return formattedPrice;
    }

    public String kongugetItemId() {
        return itemId;
    }

    public String kongugetItemType() {
        return itemType;
    }

    public Map<String, String> kongugetMethodItemMap() {
        return methodItemMap;
    }

    public long kongugetPrice() {
        return price;
    }

    public double kongugetUsdPrice() {
        return usdPrice;
    }

    /**
     * Matches itemType exactly and case-sensitively against the enum constant's name. If itemType
     * is "Consume" or null, all three checks return false.
     */
    public boolean konguisConsume() {
        return KonguITEM_TYPE.consume.toString().equals(itemType);
    }

    public boolean konguisSubscription() {
        return KonguITEM_TYPE.subscription.toString().equals(itemType);
    }

    public boolean konguisUnconsume() {
        return KonguITEM_TYPE.unconsume.toString().equals(itemType);
    }
}
