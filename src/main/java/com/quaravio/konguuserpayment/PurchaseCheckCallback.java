/*
 * Receives the server's verdict on a "consume" purchase posted to googleCheck. On success it
 * reports the sale's price, currency and item id to the upload logger, then consumes the purchase
 * through the billing client, and ConsumeResponseListener2 handles the result. On failure it logs
 * the failed check and does not consume, so the purchase stays unconsumed.
 */
package com.quaravio.konguuserpayment;

import android.util.Log;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.quaravio.base.log.KonguThirdUploadLoggerService;
import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.base.userpayment.KonguShopItem;
import com.quaravio.base.userpayment.KonguState;
import com.quaravio.konguuserpayment.bean.KonguGoogleCheckResult;

public class PurchaseCheckCallback implements QuaraVioCallback {
    public final Purchase purchase;
    public final GooglePayManager payManager;

    public PurchaseCheckCallback(GooglePayManager payManager, Purchase purchase) {
        this.payManager = payManager;
        this.purchase = purchase;
    }

    @Override
    public void success(Object results) {
        KonguGoogleCheckResult checkResult = (KonguGoogleCheckResult) results;

        // The first product id is the key into shopItems, which init filled with Google SKUs. A
        // purchase with several products is reported under the first one only.
        String sku = purchase.getProducts().get(0);
        KonguShopItem item = payManager.shopItems.get(sku);
        KonguThirdUploadLoggerService.kongupurchase(item.kongugetDoublePrice(),item.kongugetCurrency(),item.kongugetItemId());

        //consume item
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener2(this);
        payManager.billingClient.consumeAsync(consumeParams, listener);
    }

    @Override
    public void fail(KonguState state) {
        PaymentLogger.logCheckFailure(state);
        Log.e(GooglePayManager.logTag, "fail to consume google item " + state.kongugetCode()+ " " + state.kongugetMsg());
    }
}
