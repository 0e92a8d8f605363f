/*
 * Payment request body with an item id, a payment method, cpOrderId and a map of extra string
 * pairs. Gson writes each field under its own name and leaves null fields out.
 */
package com.quaravio.konguuserpayment.bean;

import com.google.gson.Gson;
import com.quaravio.konguuserpayment.inter.KonguToJson;

import java.util.Map;

public class KonguPaymentParamsRead implements KonguToJson {

    public String itemId;
    public String paymentMethod;
    public String cpOrderId;

    /**
     * Serialized as a nested JSON object; for example, a map with one entry "a" to "1" gives
     * {"a":"1"} under extraInfo.
     */
    public Map<String,String> extraInfo;

    public KonguPaymentParamsRead(String itemId, String paymentMethod, String cpOrderId, Map<String, String> extraInfo) {
        this.itemId = itemId;
        this.paymentMethod = paymentMethod;
        this.cpOrderId = cpOrderId;
        this.extraInfo = extraInfo;
    }

    public String kongugetCpOrderId() {
        return cpOrderId;
    }

    public Map<String, String> kongugetExtraInfo() {
        return extraInfo;
    }

    public String kongugetItemId() {
        return itemId;
    }

    public String kongugetPaymentMethod() {
        return paymentMethod;
    }

    @Override
    public String kongutoJson() {
         return new Gson().toJson(this);
    }
}
