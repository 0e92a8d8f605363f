/*
 * Handles the server's answer to a subscription check posted to googleSubCheck. A good check logs
 * the purchase and reruns GooglePayManager.querySubscriptions, which asks Google for the owned
 * subscriptions again and sends fresh data to the listener. A failed check is only logged, through
 * PaymentLogger and the error log.
 */
package com.quaravio.konguuserpayment;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.base.userpayment.KonguState;
import com.quaravio.konguuserpayment.bean.KonguGoogleCheckResult;

public class SubscriptionCheckCallback implements QuaraVioCallback {
    public final GooglePayManager payManager;
    public final Purchase purchase;

    public SubscriptionCheckCallback(GooglePayManager payManager, final Purchase purchase) {
        this.payManager = payManager;
        this.purchase = purchase;
    }

    @Override
    public void success(Object results) {
        KonguGoogleCheckResult checkResult = (KonguGoogleCheckResult) results;
        Log.i(GooglePayManager.logTag, "succss to update subscription " + purchase.getOriginalJson() + " " + purchase.getSignature());
        GooglePayManager.querySubscriptions(payManager);
    }

    @Override
    public void fail(KonguState state) {
        PaymentLogger.logCheckFailure(state);
        Log.e(GooglePayManager.logTag, "fail to update subscription" + state.kongugetCode() + " " +state.kongugetMsg());
    }
}
