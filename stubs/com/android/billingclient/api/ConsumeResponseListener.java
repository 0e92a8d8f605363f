// Stand-in for Google Play Billing Library (com.android.billingclient:billing, not served on Maven Central):
// listener interface.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
