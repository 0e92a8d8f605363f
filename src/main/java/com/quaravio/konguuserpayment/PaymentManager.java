/*
 * Holds the process-wide payment session in a single INSTANCE: the logged-in account, session
 * token, current activity and the loaded shop. When shop items arrive, onShopItemsLoaded reduces
 * each item to its Google product mapping, indexes items by id and initializes each listed pay
 * implementation. It then answers the pending shop callback on the first load, or refreshes
 * GooglePayManager's product table on later loads. onLoginSuccess stores the account, saves the
 * token and starts the two background handlers, so their threads must already be running.
 */
package com.quaravio.konguuserpayment;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.quaravio.base.KonguStaticInfo;
import com.quaravio.base.KonguUtils;
import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.base.userpayment.KonguShopItem;
import com.quaravio.base.userpayment.KonguShopItemResult;
import com.quaravio.konguuserpayment.inter.KonguIPay;
import com.quaravio.konguuserpayment.inter.KonguIPayFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PaymentManager {
    public static PaymentManager INSTANCE = new PaymentManager();
    public KonguStaticInfo staticInfo;
    public KonguShopItemResult shopItemResult;
    public QuaraVioCallback<KonguShopItemResult> shopCallback;
    public Map<String, KonguShopItem> itemMap;
    public Activity activity;
    public String contextToken;
    public long gameAccountId;
    public String saveGameId;
    public long saveId;
    public String loginType;
    public boolean shopInitialized;

    /**
     * -1 and null mark "not logged in" and "no shop loaded yet".
     */
    public PaymentManager() {
        this.shopItemResult = null;
        this.shopCallback = null;
        this.itemMap = null;
        this.contextToken = null;
        this.gameAccountId = -1L;
        this.saveGameId = null;
        this.saveId = -1L;
        this.loginType = null;
        this.shopInitialized = false;
    }

    public void onShopItemsLoaded(KonguShopItemResult loadedResult) {
        // Each item is rebuilt with a method map holding only the GOOGLE entry. For example,
        // {GOOGLE: "gem_100", other: "x"} becomes {GOOGLE: "gem_100"}, and an item without GOOGLE
        // gets {GOOGLE: null}.
        ArrayList<KonguShopItem> newShopItems = new ArrayList();
        Iterator shopItemIterator = loadedResult.kongugetItems().iterator();

        while (shopItemIterator.hasNext()) {
            KonguShopItem shopItem = (KonguShopItem) shopItemIterator.next();
            String googleProductId = shopItem.kongugetMethodItemMap().get("GOOGLE");
            Map<String, String> map = new HashMap();
            map.put("GOOGLE", googleProductId);
            KonguShopItem newItem = new KonguShopItem(shopItem.kongugetItemId(), shopItem.kongugetItemType(), shopItem.kongugetPrice(), shopItem.kongugetCurrency(), shopItem.kongugetFormattedPrice(), shopItem.kongugetDoublePrice(), shopItem.kongugetUsdPrice(), map);
            newShopItems.add(newItem);
        }

        this.shopItemResult = new KonguShopItemResult(newShopItems);
        // Indexed by item id; if two items share an id, the later one wins.
        this.itemMap = new HashMap();
        Iterator itemIterator = this.shopItemResult.kongugetItems().iterator();

        while (itemIterator.hasNext()) {
            KonguShopItem item = (KonguShopItem) itemIterator.next();
            this.itemMap.put(item.kongugetItemId(), item);
        }

        // collect every pay method offered by the shop items and initialize its pay implementation
        Activity currentActivity = this.activity;
        KonguShopItemResult currentResult = this.shopItemResult;
        // Because of the rebuild above, the only key gathered here is GOOGLE.
        // PurchaseTokenCache.tokens is added to but never cleared in this method.
        Iterator<KonguShopItem> payItemIterator = currentResult.kongugetItems().iterator();
        while (payItemIterator.hasNext()) {
            for (String payMethod : payItemIterator.next().kongugetMethodItemMap().keySet()) {
                PurchaseTokenCache.tokens.add(payMethod);
            }
        }
        for (String payMethod : PurchaseTokenCache.tokens) {
            KonguIPay pay = KonguIPayFactory.kongugetPay(payMethod);
            // Methods the factory does not know yield null and are skipped. Implementations that
            // have already finished init are not initialized again.
            if (pay != null && !pay.hasInitFinish()) {
                pay.init(currentActivity, currentResult);
            }
        }

        // Later loads rebuild GooglePayManager.shopItems keyed by Google product id, skipping
        // items whose id is null. The first load instead answers shopCallback once, sets the flag,
        // and leaves GooglePayManager.shopItems untouched.
        if (this.shopInitialized) {
            GooglePayManager googlePayManager = GooglePayManager.INSTANCE;
            KonguShopItemResult googleResult = this.shopItemResult;
            googlePayManager.shopItems = new HashMap<>();
            for (KonguShopItem item : googleResult.kongugetItems()) {
                String googleSku = item.kongugetMethodItemMap().get("GOOGLE");
                Log.i(GooglePayManager.logTag, "find item " + googleSku + " " + item.kongugetItemId());
                if (googleSku != null) {
                    googlePayManager.shopItems.put(googleSku, item);
                }
            }
        } else {
            if (this.shopCallback != null) {
                this.shopCallback.success(this.shopItemResult);
            }

            this.shopInitialized = true;
        }

    }

    public void onLoginSuccess(long gameAccountId, String saveGameId, long saveId, String loginType, String sessionToken, boolean saveToDisk) {
        this.gameAccountId = gameAccountId;
        this.saveGameId = saveGameId;
        this.saveId = saveId;
        this.loginType = loginType;
        this.contextToken = sessionToken;
        if (saveToDisk) {
            // Saved under store QuaraVioUserPayment with key contextToken. This uses
            // this.activity, so the activity must be set before login.
            KonguUtils.kongusaveDiskData(this.activity, "QuaraVioUserPayment", "contextToken", this.contextToken);
            Log.i(KonguUserPaymentSDK.logTag, "save token to disk");
        }

        // queryHandler and ConsumeItemHandler.instance are assigned by their threads, so both
        // threads must have started or these calls throw NullPointerException.
        QueryItemHandler.queryHandler.startQuerying();
        ConsumeItemHandler.instance.sendMessage(new Message());
        Log.d(ConsumeItemHandler.logTag, "start to consumeItem ");
    }
}
