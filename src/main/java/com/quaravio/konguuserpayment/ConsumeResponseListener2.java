/*
 * Handles the answer to consuming a one-time purchase that the server has already checked. The
 * Purchase it reports on comes from the PurchaseCheckCallback it was given. On an OK response it
 * logs the order id and calls QueryItemHandler's shared queryHandler to start querying; any other
 * response code is only logged, with no retry.
 */
package com.quaravio.konguuserpayment;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

public class ConsumeResponseListener2 implements ConsumeResponseListener {
    /**
     * Kept only so that both log lines can name the order id of the purchase that was consumed.
     */
    public final PurchaseCheckCallback checkCallback;

    public ConsumeResponseListener2(PurchaseCheckCallback checkCallback) {
        this.checkCallback = checkCallback;
    }
    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            Log.i(GooglePayManager.logTag, "consume google item " + checkCallback.purchase.getOrderId() + " success");
            QueryItemHandler.queryHandler.startQuerying();
        } else {
            Log.e(GooglePayManager.logTag, "consume google item " + checkCallback.purchase.getOrderId() + " fail " + billingResult.getResponseCode());
        }
    }
}
