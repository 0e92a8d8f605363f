/*
 * Last step of a subscription query. It receives the KonguSubscriptionData built by
 * SubscriptionQueryListener and passes it to QueryItemHandler's purchaseItemsListener when one is
 * registered; otherwise the data is dropped.
 */
package com.quaravio.konguuserpayment;

import android.util.Log;

import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.base.userpayment.KonguState;
import com.quaravio.base.userpayment.KonguSubscriptionData;

public class SubscriptionQueryCallback implements QuaraVioCallback {

    public SubscriptionQueryCallback(GooglePayManager payManager) {
    }

    @Override
    public void success(Object results) {
        KonguSubscriptionData subscriptionDatas = (KonguSubscriptionData) results;
        // The listener is shared static state and may be unset, so this check keeps a result that
        // arrives with no listener from throwing.
        if (QueryItemHandler.purchaseItemsListener != null) {
            Log.d(KonguUserPaymentSDK.logTag, "ready to call getSubscriptionItems with [" + subscriptionDatas.toString() + "]");
            QueryItemHandler.purchaseItemsListener.getSubscriptionItems(subscriptionDatas);
        }
    }

    @Override
    public void fail(KonguState state) {
    }

}
