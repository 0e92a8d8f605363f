/*
 * Handles the server's check of a Play purchase. On failure it only logs. On success it reports
 * the shop item's price, currency and id to the upload logger, then asks the billing client to
 * acknowledge the purchase. It passes itself to AcknowledgeListener2 so that listener can reach
 * the same purchase and manager when the acknowledgement completes.
 */
package com.quaravio.konguuserpayment;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;
import com.quaravio.base.log.KonguThirdUploadLoggerService;
import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.base.userpayment.KonguShopItem;
import com.quaravio.base.userpayment.KonguState;
import com.quaravio.konguuserpayment.bean.KonguGoogleCheckResult;

public class PurchaseCheckCallback2 implements QuaraVioCallback<KonguGoogleCheckResult> {
    /**
     * Read by AcknowledgeListener2 after acknowledgement, so it must stay the purchase that was
     * checked.
     */
    public final Purchase purchase;
    public final GooglePayManager paymentManager;

    public PurchaseCheckCallback2(GooglePayManager paymentManager,Purchase purchase)
    {
        this.paymentManager = paymentManager;
        this.purchase = purchase;
    }

    @Override
    public void fail(KonguState konguState) {
        PaymentLogger.logCheckFailure(konguState);
        Log.e(GooglePayManager.logTag,"fail to consume google item "+konguState.kongugetCode()+" "+konguState.kongugetMsg());

    }

    @Override
    public void success(KonguGoogleCheckResult result) {
        // Only the first product id is used, and shopItems must already hold an entry for it, or
        // the price lookup on the next line throws NullPointerException.
        String productId = purchase.getProducts().get(0);
        KonguShopItem konguShopItem = paymentManager.shopItems.get(productId);
        KonguThirdUploadLoggerService.kongupurchase(konguShopItem.kongugetDoublePrice(),konguShopItem.kongugetCurrency(),konguShopItem.kongugetItemId());
        Log.d(GooglePayManager.logTag,new StringBuilder().append("ready to ackOneTimePurchase ").append(purchase.getPurchaseTime()).toString());
        // The acknowledgement is keyed only by the purchase token.
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        paymentManager.billingClient.acknowledgePurchase(acknowledgePurchaseParams,new AcknowledgeListener2(this));
    }
}
