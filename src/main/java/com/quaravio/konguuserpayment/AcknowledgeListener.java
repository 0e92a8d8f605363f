/*
 * Receives Google Play Billing's reply to a purchase acknowledgement and only logs its response
 * code and debug message under GooglePayManager's tag. Nothing else reacts to the result, so a
 * failed acknowledgement is visible only in the log.
 */
package com.quaravio.konguuserpayment;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public AcknowledgeListener(GooglePayManager googlePayManager) {
    }

    public void onAcknowledgePurchaseResponse(BillingResult acknowledgePurchaseResult) {
        int responseCode = acknowledgePurchaseResult.getResponseCode();
        String msg = acknowledgePurchaseResult.getDebugMessage();
        Log.d(GooglePayManager.logTag, "ackSubscription: " + responseCode + " " + msg);

    }
}
