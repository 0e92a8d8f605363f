/*
 * Links the game's shop to Google Play Billing. init maps shop items to Google SKUs, connects the
 * billing client and, once connected, loads the in-app purchases and subscriptions the user
 * already owns. startPayment reconnects when needed, and startBilling looks up the product's
 * details and opens the purchase screen, tagging the purchase with the account and profile ids.
 * Purchases that arrive through onPurchasesUpdated or the start-up query go to processPurchases,
 * which sorts them by shop item type and posts them to the server for checking; the callbacks
 * named there do the consuming and pass on results.
 */
package com.quaravio.konguuserpayment;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.quaravio.base.log.KonguThirdUploadLoggerService;
import com.quaravio.base.userpayment.KonguERROR_CODE;
import com.quaravio.base.userpayment.KonguGoogleListenerCallback;
import com.quaravio.base.userpayment.KonguOneTimeItem;
import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.base.userpayment.KonguShopItem;
import com.quaravio.base.userpayment.KonguShopItemResult;
import com.quaravio.base.userpayment.KonguStartPaymentResult;
import com.quaravio.konguuserpayment.bean.KonguGoogleCheckRead;
import com.quaravio.konguuserpayment.bean.KonguGoogleCheckResult;
import com.quaravio.konguuserpayment.inter.KonguIPay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePayManager implements KonguIPay, PurchasesUpdatedListener {
    public static GooglePayManager INSTANCE = new GooglePayManager();
    public static String logTag = KonguUserPaymentSDK.logTag + "GooglePay";

    /**
     * Maps each Google SKU to its shop item and is rebuilt by init. processPurchases,
     * buildOneTimeItem and PurchaseCheckCallback look items up here, so init must have run before
     * any purchase is handled.
     */
    public Map<String, KonguShopItem> shopItems;
    /**
     * Set at the end of init, right after startConnection is called, so it means init has run, not
     * that the billing connection is ready.
     */
    public boolean initFinished = false;
    public Activity activity;
    public BillingClient billingClient = null;
    /**
     * Optional; when set, it gets the response code of each onPurchasesUpdated call that has a
     * non-null result, cancels and errors included.
     */
    public KonguGoogleListenerCallback resultListener;

    /**
     * Asks Google for the subscriptions the user owns. SubscriptionQueryListener sends their order
     * ids to the server, and SubscriptionQueryCallback passes on the resulting
     * KonguSubscriptionData. It is called from init's setup callback and again after each
     * successful subscription check.
     */
    public static void querySubscriptions(GooglePayManager payManager) {
        QuaraVioCallback callback = new SubscriptionQueryCallback(payManager);

        QueryPurchasesParams subscription = QueryPurchasesParams
                .newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        PurchasesResponseListener listener = new SubscriptionQueryListener(payManager, callback);
        payManager.billingClient.queryPurchasesAsync(subscription, listener);
    }

    /**
     * Builds the record kept for an acknowledged non-consumable purchase, using the first product
     * id as the shop item key and taking the purchase time from Google.
     */
    public final KonguOneTimeItem buildOneTimeItem(Purchase purchase){
        List<String> skuList = purchase.getProducts();
        String mainsku = skuList.get(0);
        KonguShopItem shopItem = shopItems.get(mainsku);
        return new KonguOneTimeItem(shopItem.kongugetItemId(),mainsku,purchase.getPurchaseTime());
    }

    public final long parseProfileId(Purchase purchase){
        String profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        if(profileId!=null){
            try{
                return Long.valueOf(profileId);
            } catch (NumberFormatException e){
                Log.e(logTag, "find purchase with profileId " + profileId + " not long and skip");
            }
        }
        return -1;
    }
    /**
     * Sorts each purchase in the PURCHASED state by the type of its shop item. "consume" items are
     * checked with the server and consumed after a good reply. "unconsume" items are recorded
     * directly if already acknowledged, otherwise checked first. Everything else goes down the
     * subscription path. Purchases in any other state, such as pending, are only logged. It is
     * called from onPurchasesUpdated and PurchaseQueryListener.
     */
    public final void processPurchases(List<Purchase> skuList) {
        Log.i(logTag, "ready to processPurchases with " + skuList.size() + " items");

        for (Purchase purchase : skuList) {
            int state = purchase.getPurchaseState();
            if (state == Purchase.PurchaseState.PURCHASED) {
                List<String> skus = purchase.getProducts();
                String itemTpye = null;
                // When a purchase holds several products, the type of the last one found in
                // shopItems wins. When none match, itemTpye stays null and the purchase falls into
                // the subscription branch.
                for (String sku : skus) {
                    KonguShopItem item = shopItems.get(sku);
                    Log.i(logTag, "find sku is " + sku);
                    if (item != null) {
                        itemTpye =item.kongugetItemType();
                        Log.i(logTag, "find item " + item.kongugetItemId() + " " + itemTpye + " match to sku " + sku);
                    } else {
                        Log.e(logTag, "find no item match to sku " + sku);
                    }
                }
                if ("consume".equals(itemTpye)) {
                    if(parseProfileId(purchase)>=0){
                        Log.i(logTag, "find purchase " + purchase.getOriginalJson() + " " + purchase.getSignature());
                        // The server gets Google's original JSON and signature.
                        // PurchaseCheckCallback consumes the purchase only after the server
                        // accepts it, and GoogleCheckResultParser turns the reply into a
                        // KonguGoogleCheckResult.
                        new ServerCaller<>().requestAsyncWithRetry(false,
                                "/api/pay/googleCheck",
                                new KonguGoogleCheckRead(PaymentManager.INSTANCE.staticInfo.gameName,
                                        PaymentManager.INSTANCE.staticInfo.platform,
                                        PaymentManager.INSTANCE.staticInfo.pn,
                                        PaymentManager.INSTANCE.staticInfo.deviceid,
                                        purchase.getOriginalJson(),
                                        purchase.getSignature()),
                                new PurchaseCheckCallback(this, purchase),
                                new GoogleCheckResultParser(this),
                                null, 3);
                    } else {
                        //skip
                        Log.e(logTag, "find purchase with gameOrderId is null and skip");
                        // The profile id is read again only to put its raw value, which may be
                        // null or non-numeric, into the missing-id log.
                        String gameOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                        PaymentLogger.logGameOrderIdMissing(purchase.getOrderId(), purchase.getOriginalJson(), gameOrderId);
                    }
                } else if ("unconsume".equals(itemTpye)){
                    // An acknowledged non-consumable gets no server check here. It goes straight
                    // into the shared one-time item list and is flagged as pending, ready for the
                    // notifyOneTimeItems call after the loop.
                    if(purchase.isAcknowledged()){
                        KonguOneTimeItem oneTimeItem = buildOneTimeItem(purchase);
                        QueryItemHandler.oneTimeItemList.konguaddItem(oneTimeItem);
                        QueryItemHandler.oneTimeItemsPending = true;
                    } else {
                        if(parseProfileId(purchase)>=0){
                            Log.i(logTag, "find purchase " + purchase.getOriginalJson() + " " + purchase.getSignature());
                            // For a non-consumable that is not yet acknowledged, the reply is
                            // handled by PurchaseCheckCallback2 and parsed by
                            // GoogleCheckResponseParser.
                            new ServerCaller<KonguGoogleCheckResult>().requestAsyncWithRetry(false,
                                    "/api/pay/googleCheck",
                                    new KonguGoogleCheckRead(PaymentManager.INSTANCE.staticInfo.gameName,
                                            PaymentManager.INSTANCE.staticInfo.platform,
                                            PaymentManager.INSTANCE.staticInfo.pn,
                                            PaymentManager.INSTANCE.staticInfo.deviceid,
                                            purchase.getOriginalJson(),
                                            purchase.getSignature()),
                                    new PurchaseCheckCallback2(this, purchase),
                                    new GoogleCheckResponseParser(this),
                                    null, 3);
                        } else {
                            //skip
                            Log.e(logTag, "find purchase without profileId and skip");
                            String gameOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                            PaymentLogger.logGameOrderIdMissing(purchase.getOrderId(), purchase.getOriginalJson(), gameOrderId);
                        }
                    }
                } else {

                    /// 处理订阅

                    Log.d(logTag, "ready to ackSubscription " + purchase.getPurchaseTime());
                    // Each purchase that reaches this branch is acknowledged first, whether or not
                    // the server check below runs. AcknowledgeListener receives the result.
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    AcknowledgePurchaseResponseListener listener = new AcknowledgeListener(this);
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);

                    String sku = purchase.getProducts().get(0);
                    KonguShopItem item = shopItems.get(sku);
                    // Reports the subscription's price, currency and order id to the upload logger
                    // each time such a purchase passes through here.
                    KonguThirdUploadLoggerService.kongusubscription(item.kongugetDoublePrice(),item.kongugetCurrency(),purchase.getOrderId());

                    // Needs a profile id above zero, so 0 or -1 skips the server check. The
                    // acknowledge above has already been sent either way.
                    if(parseProfileId(purchase)>0){
                        Log.i(logTag, "find purchase " + purchase.getOriginalJson() + " " + purchase.getSignature());
                        // After the server accepts the check, SubscriptionCheckCallback runs the
                        // subscription query again.
                        new ServerCaller<>().requestAsyncWithRetry(false,
                                "/api/pay/googleSubCheck",
                                new KonguGoogleCheckRead(PaymentManager.INSTANCE.staticInfo.gameName,
                                        PaymentManager.INSTANCE.staticInfo.platform,
                                        PaymentManager.INSTANCE.staticInfo.pn,
                                        PaymentManager.INSTANCE.staticInfo.deviceid,
                                        purchase.getOriginalJson(),
                                        purchase.getSignature()),
                                new SubscriptionCheckCallback(this, purchase),
                                new GoogleSubCheckResultParser(this),
                                null, 3);
                    } else {
                        //skip
                        Log.e(logTag, "find subscription without profileId and skip");
                        String gameOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                        PaymentLogger.logGameOrderIdMissing(purchase.getOrderId(), purchase.getOriginalJson(), gameOrderId);
                    }
                }
            } else {
                // Joins the product ids with no separator, only for the log line. The state logged
                // is the numeric purchase state, for example pending.
                StringBuilder builder = new StringBuilder();
                for (String sku : purchase.getProducts()) {
                    builder.append(sku);
                }
                Log.i(logTag, "find " + builder.toString() + " " + state);
            }
        }
        // Called once after the whole batch, even when nothing was added, so that QueryItemHandler
        // can act on any one-time items queued above.
        QueryItemHandler.queryHandler.notifyOneTimeItems();
    }

    @Override
    public boolean hasInitFinish() {
        return initFinished;
    }

    @Override
    public void init(Activity activity, KonguShopItemResult retItems) {
        this.activity = activity;
        this.shopItems = new HashMap<>();
        for (KonguShopItem item : retItems.kongugetItems()) {
            // Items with no "GOOGLE" entry are logged with a null SKU and left out of shopItems.
            String googleSKU = item.kongugetMethodItemMap().get("GOOGLE");
            Log.i(logTag, "find item " + googleSKU + " " + item.kongugetItemId());
            if (googleSKU != null)
                shopItems.put(googleSKU, item);
        }
        // With pending purchases enabled, a pending purchase still reaches processPurchases, where
        // it is only logged until it becomes purchased.
        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On a good setup, owned in-app purchases go through processPurchases and owned
                // subscriptions through querySubscriptions. A failed setup is only logged, and
                // startPayment tries the connection again later.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Log.i(logTag, "connect to google ok");
                    // get net's validation and filter, need to service http communicate
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(), new PurchaseQueryListener(GooglePayManager.this));
                    querySubscriptions(GooglePayManager.this);
                } else {
                    Log.i(logTag, "connect success but return " + billingResult.getResponseCode() + " not ok");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                Log.i(logTag, "connect fail and would try before buying");
            }
        });
        initFinished = true;
    }
    /**
     * Expects a ready billingClient. It uses INAPP for consume and unconsume items and SUBS for
     * subscriptions, fetches that one product's details and opens the purchase screen. A success
     * on the callback only means the screen opened; the purchase itself arrives later in
     * onPurchasesUpdated.
     */
    public final void startBilling(long profileId, KonguShopItem item, String sku, QuaraVioCallback<KonguStartPaymentResult> callback){
        String queryType;
        if(item.konguisConsume()||item.konguisUnconsume()){
            queryType=BillingClient.ProductType.INAPP;
        } else if (item.konguisSubscription()){
            queryType=BillingClient.ProductType.SUBS;
        } else {
            // An item of no known kind gets an empty product type, which is still sent to the
            // query below.
            queryType = "";
            Log.e(logTag, "queryTpye is null");
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductType(queryType)
                        .setProductId(sku)
                        .build());

        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult queryResult, List<ProductDetails> list) {
                        Log.i(logTag,
                                String.format("querySkuDetailsAsync %d:%s - %d",
                                        queryResult.getResponseCode(), queryResult.getDebugMessage(), list.size()));
                        if (queryResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            ProductDetails find = null;
                            for (ProductDetails skuDetails : list) {
                                // The reply may list other products, so the match is made on the
                                // exact product id.
                                if (skuDetails.getProductId().equals(sku)) {
                                    find = skuDetails;
                                    break;
                                }
                            }
                            if (find == null) {
                                Log.e(logTag, "not find " + sku + " in google's sku");
                                callback.fail(KonguERROR_CODE.konguCLIENT_GOOGLE_PAY_SKU_NOT_FOUND.konguwithMsg(sku));
                            } else {
                                List<ProductDetails.SubscriptionOfferDetails> subs = find.getSubscriptionOfferDetails();
                                BillingFlowParams.Builder flowParamsBuilder;

                                // A subscription carries offers and needs an offer token, and the
                                // first offer is used. A one-time product has no offer list and
                                // takes the plain form below.
                                if (subs != null && subs.size() > 0) {
                                    String offerToken = subs.get(0).getOfferToken();
                                    flowParamsBuilder = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                                            Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(find)
                                                    .setOfferToken(offerToken)
                                                    .build()));
                                } else {
                                    flowParamsBuilder = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                                            Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(find)
                                                    .build()));
                                }
                                BillingFlowParams flowParams = flowParamsBuilder.setObfuscatedAccountId(Long.toString(PaymentManager.INSTANCE.gameAccountId))
                                        .setObfuscatedProfileId(Long.toString(profileId)).build();
                                BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
                                int responseCode = billingResult.getResponseCode();
                                if (responseCode ==  BillingClient.BillingResponseCode.OK) {
                                    callback.success(new KonguStartPaymentResult(profileId));
                                } else {
                                    Log.e(logTag, "startBilling getting code " + responseCode);
                                    callback.fail(KonguERROR_CODE.konguCLIENT_GOOGLE_PAY_BUY_FAIL.konguwithMsg("getting code:" + responseCode));
                                }
                            }
                        } else {
                            Log.e(logTag, "querySkuDetailsAsync return fail");
                            callback.fail(KonguERROR_CODE.konguCLIENT_GOOGLE_PAY_RESPONSE_NOTOK.konguwithMsg("in api " + "querySkuDetailsAsync"));
                        }
                    }
                });



    }
    /**
     * If the client has lost its connection, it reconnects first and starts billing only after a
     * good setup. A failed setup or a disconnect fails the callback instead.
     */
    @Override
    public void startPayment(long profileId, KonguShopItem item, String sku,
                             QuaraVioCallback<KonguStartPaymentResult> callback) {
        if (billingClient.isReady())
            startBilling(profileId,item, sku, callback);
        else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        Log.i(logTag, "connect to google ok");
                        startBilling(profileId, item, sku, callback);
                    } else {
                        callback.fail(KonguERROR_CODE.konguCLIENT_GOOGLE_PAY_RESPONSE_NOTOK.konguwithMsg("in api " + "onBillingSetupFinished"));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Try to restart the connection on the next request to
                    // Google Play by calling the startConnection() method.
                    Log.i(logTag, "connect fail and would try before buying");
                    callback.fail(KonguERROR_CODE.konguCLIENT_GOOGLE_PAY_NOT_CONNECT);
                }
            });
        }
    }

    /**
     * Implement {@link PurchasesUpdatedListener}.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        // A null result is dropped before resultListener hears anything.
        if (billingResult == null) {
            Log.wtf(logTag, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(logTag, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        switch (responseCode) {
            // Only OK with a non-null list moves on to processPurchases. Every other code is just
            // logged, and each code is passed to resultListener below.
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    Log.d(logTag, "onPurchasesUpdated: null purchase list");
                } else {
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(logTag, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(logTag, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(logTag, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            default:
                break;
        }
        if(resultListener!=null){
            resultListener.callbackCode(responseCode);
        }
    }
}
