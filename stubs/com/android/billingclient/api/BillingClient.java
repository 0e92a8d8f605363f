// Stand-in for Google Play Billing Library (com.android.billingclient:billing, not served on Maven Central):
// a Play store on the device with a fixed product catalogue and the device's owned purchases.
// Results arrive on the main thread, as the real library delivers them. A launched billing flow
// ends unpaid (USER_CANCELED) unless test code sets the static test hook paid = true; then the
// store records a PURCHASED purchase and reports it to the PurchasesUpdatedListener.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps every purchase in static in-memory lists shared by all clients, so purchases vanish when
 * the process ends, whereas the real store keeps them with the user's Google account and returns
 * them on any device.
 */
public class BillingClient {

    /** Test-only hook: true makes the next billing flows pay. Main code never sets it. */
    public static volatile boolean paid = false;

    /** Products the store sells: product id -> product type. The ids are the ones the game's shop maps to GOOGLE. */
    static final Map<String, String> CATALOGUE = new LinkedHashMap<>();
    /** Purchases the device owns: in-app ones until consumed, subscriptions for good. */
    static final List<Purchase> OWNED = new ArrayList<>();
    private static final Map<String, String> OWNED_TYPES = new LinkedHashMap<>();
    private static int orderCounter = 0;

    static {
        CATALOGUE.put("com.quaravio.gem100", ProductType.INAPP);
        CATALOGUE.put("com.quaravio.gem500", ProductType.INAPP);
        CATALOGUE.put("com.quaravio.noads", ProductType.INAPP);
        CATALOGUE.put("com.quaravio.vip.monthly", ProductType.SUBS);
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored; the real builder uses it to bind to the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Marks the client ready at once and always reports OK; the real library connects to the Play
     * service, may report a failure and may later call onBillingServiceDisconnected, which this
     * stub never does.
     */
    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            String type = CATALOGUE.get(product.productId);
            if (type != null && type.equals(product.productType)) {
                found.add(new ProductDetails(product.productId, type));
            }
        }
        final BillingResult billingResult = ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        mainHandler.post(() -> listener.onProductDetailsResponse(billingResult, found));
    }

    /** The activity that the last billing flow was launched on, where the store's purchase screen opens. */
    public static volatile Activity flowActivity;

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        flowActivity = activity;
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        if (params.productDetailsParamsList == null || params.productDetailsParamsList.size() != 1) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "one product expected");
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        final BillingResult flowResult;
        final List<Purchase> updated;
        synchronized (OWNED) {
            if (ProductType.INAPP.equals(details.getProductType()) && findOwnedProduct(details.getProductId()) != null) {
                flowResult = result(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned");
                updated = null;
            } else if (!paid) {
                flowResult = result(BillingResponseCode.USER_CANCELED, "user did not pay");
                updated = null;
            } else {
                Purchase purchase = newPurchase(details, params);
                OWNED.add(purchase);
                OWNED_TYPES.put(purchase.getPurchaseToken(), details.getProductType());
                flowResult = result(BillingResponseCode.OK, "");
                updated = new ArrayList<>();
                updated.add(purchase);
            }
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(flowResult, updated));
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Answers OK even before startConnection, unlike the real library, which reports
     * SERVICE_DISCONNECTED to a client that is not connected.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> found = new ArrayList<>();
        synchronized (OWNED) {
            for (Purchase purchase : OWNED) {
                if (params.productType.equals(OWNED_TYPES.get(purchase.getPurchaseToken()))) {
                    found.add(purchase);
                }
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult billingResult;
        synchronized (OWNED) {
            int index = indexOfToken(params.purchaseToken);
            if (index < 0) {
                billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token");
            } else {
                try {
                    Purchase purchase = OWNED.get(index);
                    JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                    OWNED.set(index, new Purchase(json.toString(), sign(json.toString())));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                billingResult = result(BillingResponseCode.OK, "");
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(billingResult));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult billingResult;
        synchronized (OWNED) {
            int index = indexOfToken(params.purchaseToken);
            if (index < 0 || !ProductType.INAPP.equals(OWNED_TYPES.get(params.purchaseToken))) {
                billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "no in-app purchase with this token");
            } else {
                OWNED.remove(index);
                OWNED_TYPES.remove(params.purchaseToken);
                billingResult = result(BillingResponseCode.OK, "");
            }
        }
        mainHandler.post(() -> listener.onConsumeResponse(billingResult, params.purchaseToken));
    }

    private static Purchase findOwnedProduct(String productId) {
        for (Purchase purchase : OWNED) {
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }

    private static int indexOfToken(String token) {
        for (int i = 0; i < OWNED.size(); i++) {
            if (OWNED.get(i).getPurchaseToken().equals(token)) {
                return i;
            }
        }
        return -1;
    }

    private static Purchase newPurchase(ProductDetails details, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format("GPA.0000-0000-0000-%05d", ++orderCounter));
            // Every purchase carries this fixed package name, while real purchase JSON carries the
            // app's own package name.
            json.put("packageName", "com.android.com");
            json.put("productIds", new JSONArray().put(details.getProductId()));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("quantity", 1);
            json.put("acknowledged", false);
            if (params.obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            }
            if (params.obfuscatedProfileId != null) {
                json.put("obfuscatedProfileId", params.obfuscatedProfileId);
            }
            return new Purchase(json.toString(), sign(json.toString()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's signature of a purchase: SHA-256 of the original JSON, hex. */
    private static String sign(String originalJson) throws Exception {
        // This hash is no store signature: the real library hands out a Base64 RSA signature that
        // checks against the app's public key, which this value never will.
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build() does not require it, whereas the real builder throws
         * IllegalArgumentException when pending purchases are not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }
}
