/*
 * Takes the subscriptions Google reports as owned, cuts their order ids down to a base form, and
 * asks the server's googleQuerySub endpoint which subscription items they stand for. The reply is
 * parsed into a KonguGoogleQuerySubResult, wrapped in KonguSubscriptionData and handed to the
 * callback given at construction. Errors from Google and from the server both end in that
 * callback's fail.
 */
package com.quaravio.konguuserpayment;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.quaravio.base.log.QuaraVioUploadService;
import com.quaravio.base.userpayment.KonguERROR_CODE;
import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.base.userpayment.KonguState;
import com.quaravio.base.userpayment.KonguSubscriptionData;
import com.quaravio.konguuserpayment.bean.KonguGoogleQuerySubRead;
import com.quaravio.konguuserpayment.bean.KonguGoogleQuerySubResult;
import com.quaravio.konguuserpayment.inter.KonguResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscriptionQueryListener implements PurchasesResponseListener {
    public final GooglePayManager payManager;
    /**
     * Receives either the final KonguSubscriptionData or an error, from both the Google error path
     * and the server reply.
     */
    public final QuaraVioCallback callback;

    public SubscriptionQueryListener(GooglePayManager payManager, QuaraVioCallback callback) {
        this.payManager = payManager;
        this.callback = callback;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult broadcastListener, List<Purchase> purchases) {
        if (broadcastListener.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            Log.i(GooglePayManager.logTag, "google query subscription success");
            // One entry is added per purchase, so an empty purchase list still sends a request,
            // with an empty list.
            ArrayList<String> validOrderIds = new ArrayList<>();
            for (Purchase purchase : purchases) {

                String orderId = purchase.getOrderId();
                // drop the renewal suffix starting at ".."
                int tailIndex = orderId.indexOf("..");
                // For example "ABC..1" becomes "ABC", so every renewal of a subscription maps to
                // the same base id; ids without ".." are sent unchanged.
                if (tailIndex >= 0) {
                    orderId = orderId.substring(0, tailIndex);
                }
                validOrderIds.add(orderId);
            }
            ServerCaller<KonguGoogleQuerySubResult> caller = new ServerCaller<>();
            // Uses requestAsync rather than the requestAsyncWithRetry that GooglePayManager uses
            // for its check calls.
            caller.requestAsync(false,
                    "/api/pay/googleQuerySub",
                    new KonguGoogleQuerySubRead(validOrderIds),
                    new QuaraVioCallback() {
                        @Override
                        public void fail(KonguState state) {
                            // Log
                            HashMap<String, String> extra = new HashMap<>();
                            extra.put("code", Integer.toString(state.kongugetCode()));
                            extra.put("msg", state.kongugetMsg());
                            QuaraVioUploadService.kongulog("CLIENT_PAYMENT_QUERYSUB_FAIL", extra);

                            Log.e(GooglePayManager.logTag, "fail to query google sub " + state.kongugetCode() + " " + state.kongugetMsg());
                            callback.fail(state);
                        }

                        @Override
                        public void success(Object results) {
                            KonguGoogleQuerySubResult checkResult = (KonguGoogleQuerySubResult) results;
                            // Only the subscription items from the server reply reach the
                            // callback, wrapped in KonguSubscriptionData.
                            callback.success(new KonguSubscriptionData(checkResult.kongugetSubscriptionItems()));
                        }
                    }, new KonguResponseParser() {
                        @Override
                        public Object parse(JsonElement element) {
                            Gson gson = new Gson();
                            return gson.fromJson(element, KonguGoogleQuerySubResult.class);
                        }
                    });
        } else {
            Log.e(GooglePayManager.logTag, "google query subscription error " + broadcastListener.getResponseCode() + " " + broadcastListener.getDebugMessage());
            // A failure on Google's side becomes a konguCLIENT_GOOGLE_QUERY_FAIL state carrying
            // the response code and debug message, so the callback receives it the same way as a
            // server failure. No server request is made.
            callback.fail( KonguERROR_CODE.konguCLIENT_GOOGLE_QUERY_FAIL.konguwithMsg(" query result " + broadcastListener.getResponseCode() + " " +broadcastListener.getDebugMessage() ) );
        }

    }
}
