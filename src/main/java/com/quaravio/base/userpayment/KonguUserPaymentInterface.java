/*
 * Declares the contract of the user-payment module: lifecycle hooks, login and account binding,
 * shop queries, payment starts, consumption and account transfer. Network-backed calls report
 * through a QuaraVioCallback typed for each result. Getters such as isLogin, getGameAccountId and
 * getSessionToken return a value directly instead.
 */
package com.quaravio.base.userpayment;

import android.app.Activity;
import android.content.Context;

import com.quaravio.base.KonguCallback;
import com.quaravio.base.KonguStaticInfo;
import com.quaravio.base.QuaraVioConfig;

import java.util.Map;

/**
 * Login, shop and payment calls of the user-payment module, found by KonguAndroidSDK by class
 * name.
 */
public interface KonguUserPaymentInterface {
    /**
     * Takes the activity, static info, config and a callback that reports with a flag and a
     * message whether the module started.
     */
    void init(Activity newActivity, KonguStaticInfo newStaticInfo, QuaraVioConfig newConfig, KonguCallback newCallback);
    void onPause(Context context);
    void onResume(Context context);
    void toggleActivity(Activity newActivity);
    void printDatabase();
    void autoLoginAsync(boolean tryGooglePlay, QuaraVioCallback<KonguAutoLoginResult> callback);
    void checkLoginAsync(QuaraVioCallback<KonguCheckLoginResult> callback);
    /**
     * There are several payment entry points, each optionally with an envId or a properties map.
     * AppSdk.jsCallPurchaseProduct calls oneStepPayWithEnvId.
     */
    void oneStepPay(String itemId, String cpOrderId, QuaraVioCallback<KonguStartPaymentResult> callback);
    void oneStepPayWithEnvId(String itemId, String cpOrderId, String envId, QuaraVioCallback<KonguStartPaymentResult> callback);
    void startPayment(String itemId, String cpOrderId, QuaraVioCallback<KonguStartPaymentResult> callback);
    void startPayment(String itemId, String cpOrderId, Map<String, String> properties, QuaraVioCallback<KonguStartPaymentResult> callback);
    void startPaymentWithEnvId(String itemId, String orderId, String envId, QuaraVioCallback<KonguStartPaymentResult> callback);
    void startPaymentWithEnvId(String itemId, String orderId, String envId, Map<String, String> properties, QuaraVioCallback<KonguStartPaymentResult> callback);
    void queryOneTimeItemAsync(QuaraVioCallback<KonguOneTimeItemList> callback);
    void setIPurchaseItemsListener(KonguIPurchaseItemsListener listener);
    KonguShopItemResult getShopItems();
    void getShopItemsAsync(QuaraVioCallback<KonguShopItemResult> callback);
    void querySubscriptionAsync(QuaraVioCallback<KonguSubscriptionData> callback);
    void setGoogleListenerCallback(KonguGoogleListenerCallback callback);
    /**
     * Takes the server's gameOrderId, as carried by KonguStartPaymentResult and
     * KonguUnconsumeItem, not the game's cpOrderId.
     */
    void consumeItem(long gameOrderId);
    void logout();
    boolean isLogin();
    void loginWithTypeAsync(KonguLOGIN_TYPE login_type, QuaraVioCallback<KonguLoginResult> callback);
    long getGameAccountId();
    String getLoginType();
    String getSaveGameId();
    long getSaveId();
    String getSessionToken();
    /**
     * Bind and unbind both answer with a KonguUserInfoResult, which is the account together with
     * its linked platform accounts.
     */
    void bindWithTypeAsync(KonguLOGIN_TYPE loginType, QuaraVioCallback<KonguUserInfoResult> callback);
    void unbindWithTypeAsync(KonguLOGIN_TYPE loginType, QuaraVioCallback<KonguUserInfoResult> callback);
    void generateTransferCode(QuaraVioCallback<KonguGenerateTransferCodeResult> callback);
    void getBindTransferCode(QuaraVioCallback<KonguGetBindTransferCodeResult> callback);
    void bindTransferCode(String transferCode, QuaraVioCallback<KonguBindTransferCodeResult> callback);
    void getUserInfoAsync(QuaraVioCallback<KonguUserInfoResult> callback);
    /**
     * Completes with a KonguSignOutResult that has no fields, so only success or failure carries
     * information.
     */
    void signOut(QuaraVioCallback<KonguSignOutResult> callback);
}
