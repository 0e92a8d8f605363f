/*
 * Receives the Play Billing result of acknowledging a purchase on behalf of a
 * PurchaseCheckCallback2, then builds a one-time item from that callback's purchase and hands it
 * to QueryItemHandler's shared static list and flags.
 */
package com.quaravio.konguuserpayment;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.quaravio.base.userpayment.KonguOneTimeItem;

public class AcknowledgeListener2 implements AcknowledgePurchaseResponseListener {
    public final PurchaseCheckCallback2 owner;

    public AcknowledgeListener2(PurchaseCheckCallback2 owner)
    {
        this.owner = owner;

    }
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // The response code is only logged; the steps below run whether or not the acknowledgement
        // succeeded.
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(GooglePayManager.logTag,"ackOneTimePurchase: "+responseCode+" "+debugMessage);
        KonguOneTimeItem item = owner.paymentManager.buildOneTimeItem(owner.purchase);
        QueryItemHandler.oneTimeItemList.konguaddItem(item);
        // The pending flag is set after the item is added and before notifyOneTimeItems is called.
        QueryItemHandler.oneTimeItemsPending = true;
        QueryItemHandler.queryHandler.notifyOneTimeItems();
    }
}
