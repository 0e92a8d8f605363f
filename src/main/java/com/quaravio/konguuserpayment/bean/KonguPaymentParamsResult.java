/*
 * Holds a numeric game order id, a payment method string and a map of action details. The fields
 * are public and are also readable through getters. The map is returned as the same reference it
 * was built with.
 */
package com.quaravio.konguuserpayment.bean;

import java.util.Map;

public class KonguPaymentParamsResult {

    public long gameOrderId;

    public String paymentMethod;

    public Map<String,String> actionInfo;

    public KonguPaymentParamsResult(long gameOrderId, String paymentMethod, Map<String, String> actionInfo) {
        this.gameOrderId = gameOrderId;
        this.paymentMethod = paymentMethod;
        this.actionInfo = actionInfo;
    }

    public Map<String, String> kongugetActionInfo() {
        return actionInfo;
    }

    public long kongugetGameOrderId() {
        return gameOrderId;
    }

    public String kongugetPaymentMethod() {
        return paymentMethod;
    }
}
