/*
 * Sends payment analytics events through QuaraVioUploadService as string maps. Two static helpers
 * report a purchase missing its game order id and a failed purchase check. PaymentLogCallback
 * wraps a payment callback so each outcome is logged under caller-chosen event names before it is
 * forwarded.
 */
package com.quaravio.konguuserpayment;

import com.quaravio.base.log.QuaraVioUploadService;
import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.base.userpayment.KonguStartPaymentResult;
import com.quaravio.base.userpayment.KonguState;

import java.util.HashMap;
import java.util.Map;

public class PaymentLogger {

    /**
     * The purchase's own profile id (null or not a number here) is logged under "profileId" and
     * its Google order id under "transactionId".
     */
    public static void logGameOrderIdMissing(String orderId, String oriJson, String profileId) {
        Map<String, String> map = new HashMap();
        map.put("profileId", profileId);
        map.put("transactionId", orderId);
        map.put("oriJson", oriJson);
        QuaraVioUploadService.kongulog("CLIENT_PAYMENT_GAMEORDERID_MISS", map);
    }

    /**
     * Code and message come from the failed state, and the code is turned into text, so 3 becomes
     * "3".
     */
    public static void logCheckFailure(KonguState state) {
        Map<String, String> map = new HashMap();
        map.put("code", Integer.toString(state.kongugetCode()));
        map.put("msg", state.kongugetMsg());
        QuaraVioUploadService.kongulog("CLIENT_PAYMENT_CHECK_FAIL", map);
    }

    /**
     * Event names are supplied by the caller, so one class can serve any pair of success and
     * failure events.
     */
    public static class PaymentLogCallback implements QuaraVioCallback<KonguStartPaymentResult> {
        public QuaraVioCallback<KonguStartPaymentResult> callback;
        public String itemId;
        public String cpOrderId;
        public String successEventName;
        public String failEventName;
        public PaymentLogCallback(String itemId, String cpOrderId, QuaraVioCallback<KonguStartPaymentResult> callback, String successLogName, String failLogName) {
            this.itemId = itemId;
            this.cpOrderId = cpOrderId;
            this.callback = callback;
            this.successEventName = successLogName;
            this.failEventName = failLogName;
        }

        @Override
        public void success(KonguStartPaymentResult konguStartPaymentResult) {
            Map<String, String> map = new HashMap();
            map.put("itemId", this.itemId);
            map.put("cpOrderId", this.cpOrderId);
            map.put("gameOrderId", Long.toString(konguStartPaymentResult.kongugetGameOrderId()));
            QuaraVioUploadService.kongulog(this.successEventName, map);
            this.callback.success(konguStartPaymentResult);
        }

        @Override
        public void fail(KonguState state) {
            Map<String, String> map = new HashMap();
            map.put("itemId", this.itemId);
            map.put("cpOrderId", this.cpOrderId);
            map.put("code", Integer.toString(state.kongugetCode()));
            map.put("msg", state.kongugetMsg());
            QuaraVioUploadService.kongulog(this.failEventName, map);
            this.callback.fail(state);
        }
    }
}
