/*
 * Receives the list of in-app purchases that GooglePayManager requests once the billing connection
 * is set up. It feeds the list into processPurchases, so purchases found at start-up go through
 * the same checks as new ones; a non-OK response is only logged.
 */
package com.quaravio.konguuserpayment;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public class PurchaseQueryListener implements PurchasesResponseListener {
    public final GooglePayManager payManager;

    public PurchaseQueryListener(GooglePayManager payManager) {
        this.payManager = payManager;
    }
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            Log.i(GooglePayManager.logTag, "google query purchase success");
            payManager.processPurchases(purchaseList);
        } else {
            Log.e(GooglePayManager.logTag, "google start up query purchase error");
        }
    }
}
