/*
 * Forwards purchase and rewarded-ad requests from the game's script to the SDK's payment and ad
 * modules through one shared instance. Each call first asks KonguAndroidSDK for the module, then
 * logs and returns when it is null. The purchase outcome is only logged here and is not sent back
 * to the script.
 */
package com.cocos.game;

import android.util.Log;

import com.quaravio.base.userpayment.KonguStartPaymentResult;
import com.quaravio.base.userpayment.KonguState;
import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.konguandroidsdk.KonguAndroidSDK;

/**
 * The calls the game's script makes into the SDK.
 */
public class AppSdk {
    private static final String TAG = "AppSdk";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final AppSdk instance = new AppSdk();

    public static AppSdk getInstance() {
        return instance;
    }

    /**
     * orderId is passed in the interface's cpOrderId position, next to the item id and envId.
     */
    public void jsCallPurchaseProduct(String itemId, String orderId, String envId) {
        if (KonguAndroidSDK.kongugetUserPaymentInterface() == null) {
            Log.e(TAG, "no payment module");
            return;
        }
        // Success means only that a payment was started and has a game order id; neither outcome
        // reaches the script from here.
        KonguAndroidSDK.kongugetUserPaymentInterface().oneStepPayWithEnvId(itemId, orderId, envId,
                new QuaraVioCallback<KonguStartPaymentResult>() {
                    @Override
                    public void success(KonguStartPaymentResult data) {
                        Log.i(TAG, "payment started " + data.kongugetGameOrderId());
                    }

                    @Override
                    public void fail(KonguState state) {
                        Log.e(TAG, "payment fail " + state);
                    }
                });
    }

    public void jsCallStartLoadNewAd(String placementId) {
        if (KonguAndroidSDK.kongugetAdInstance() == null) {
            Log.e(TAG, "no ad module");
            return;
        }
        // placementId goes straight to showReward; nothing here checks that an ad is loaded.
        KonguAndroidSDK.kongugetAdInstance().showReward(placementId);
    }
}
