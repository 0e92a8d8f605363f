/*
 * Runs on the main looper as a process-wide singleton. Message 21 sends an async request for the
 * shop items, built from the gameName, platform and pn fields of PaymentManager's static info. On
 * success the result is written to prefs as JSON when prefs is set, then handed to PaymentManager
 * through a post on this handler. A failure is only logged, so that request gives PaymentManager
 * no items.
 */
package com.quaravio.konguuserpayment;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.JsonElement;
import com.quaravio.base.KonguStaticInfo;
import com.quaravio.base.userpayment.KonguShopItemResult;
import com.quaravio.base.userpayment.KonguState;
import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.konguuserpayment.bean.KonguShopItemRead;
import com.quaravio.konguuserpayment.inter.KonguResponseParser;

/**
 * Message 21 asks the server for the shop catalogue, keeps its JSON in prefs under
 * KonguUserPaymentSDK.shopItemPrefKey (read first on the next start) and hands it to
 * PaymentManager on the main thread.
 */
public class ShopItemHandler extends Handler {
    public static ShopItemHandler INSTANCE = new ShopItemHandler(Looper.getMainLooper());
    public SharedPreferences prefs;

    public ShopItemHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes go straight to the base Handler.
        if (msg.what == 21) {
            KonguStaticInfo staticInfo = PaymentManager.INSTANCE.staticInfo;
            new ServerCaller<KonguShopItemResult>().requestAsync(false, "/api/pay/getShopItems",
                    new KonguShopItemRead(staticInfo.gameName, staticInfo.platform, staticInfo.pn),
                    new QuaraVioCallback<KonguShopItemResult>() {
                        @Override
                        public void success(final KonguShopItemResult result) {
                            // prefs is a public field set from outside; while it is null the items
                            // are still delivered, just not cached.
                            if (prefs != null) {
                                prefs.edit().putString(KonguUserPaymentSDK.shopItemPrefKey, KonguUserPaymentSDK.gson.toJson(result)).apply();
                            }
                            // The post queues the delivery on this handler's main looper, whatever
                            // thread success runs on.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    PaymentManager.INSTANCE.onShopItemsLoaded(result);
                                }
                            });
                        }

                        @Override
                        public void fail(KonguState state) {
                            Log.e(KonguUserPaymentSDK.logTag, "ShopItemHandler load items fail " + state.toString());
                        }
                    },
                    new KonguResponseParser<KonguShopItemResult>() {
                        @Override
                        public KonguShopItemResult parse(JsonElement jsonElement) {
                            // Parses the answer's data element with the same shared Gson that
                            // writes the cached copy, so both use one format.
                            return KonguUserPaymentSDK.gson.fromJson(jsonElement, KonguShopItemResult.class);
                        }
                    });
        }
        super.handleMessage(msg);
    }
}
