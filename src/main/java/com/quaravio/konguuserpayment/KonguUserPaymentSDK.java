/*
 * Connects a game to a login and in-app payment backend. init stores the activity, static info,
 * config and callback, and builds the server base URL from config.gameUrl. It then starts the
 * item-query and consume worker threads, loads the shop catalogue and only then marks the SDK
 * initialized. Most public methods check that flag first and report konguCLIENT_SDK_NOT_INIT
 * through their callback. Account calls send a request object to a server path through
 * ServerCaller and turn the JSON reply into a result with a KonguResponseParser. Session,
 * catalogue and billing state live in singletons such as PaymentManager and GooglePayManager, so
 * init must run before the other calls.
 */
package com.quaravio.konguuserpayment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.quaravio.base.KonguCallback;
import com.quaravio.base.QuaraVioConfig;
import com.quaravio.base.KonguStaticInfo;
import com.quaravio.base.KonguUtils;
import com.quaravio.base.log.QuaraVioUploadService;
import com.quaravio.base.log.KonguThirdUploadLoggerService;
import com.quaravio.base.userpayment.KonguAutoLoginResult;
import com.quaravio.base.userpayment.KonguBindTransferCodeResult;
import com.quaravio.base.userpayment.KonguCheckLoginResult;
import com.quaravio.base.userpayment.KonguClientLoginParams;
import com.quaravio.base.userpayment.KonguERROR_CODE;
import com.quaravio.base.userpayment.KonguGenerateTransferCodeResult;
import com.quaravio.base.userpayment.KonguGetBindTransferCodeResult;
import com.quaravio.base.userpayment.KonguGoogleListenerCallback;
import com.quaravio.base.userpayment.KonguILogin;
import com.quaravio.base.userpayment.KonguIPurchaseItemsListener;
import com.quaravio.base.userpayment.KonguLOGIN_TYPE;
import com.quaravio.base.userpayment.KonguLoginResult;
import com.quaravio.base.userpayment.KonguOneTimeItemList;
import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.base.userpayment.KonguShopItem;
import com.quaravio.base.userpayment.KonguShopItemResult;
import com.quaravio.base.userpayment.KonguSignOutResult;
import com.quaravio.base.userpayment.KonguStartPaymentResult;
import com.quaravio.base.userpayment.KonguState;
import com.quaravio.base.userpayment.KonguSubscriptionData;
import com.quaravio.base.userpayment.KonguUserInfoResult;
import com.quaravio.base.userpayment.KonguUserPaymentInterface;
import com.quaravio.konguuserpayment.bean.KonguBindRead;
import com.quaravio.konguuserpayment.bean.KonguBindTransferCodeRead;
import com.quaravio.konguuserpayment.bean.KonguGenerateTransferCodeRead;
import com.quaravio.konguuserpayment.bean.KonguGetTransferCodeRead;
import com.quaravio.konguuserpayment.bean.KonguLoginRead;
import com.quaravio.konguuserpayment.bean.KonguNullBodyRead;
import com.quaravio.konguuserpayment.bean.KonguPaymentParamsRead;
import com.quaravio.konguuserpayment.bean.KonguPaymentParamsResult;
import com.quaravio.konguuserpayment.bean.KonguSignOutRead;
import com.quaravio.konguuserpayment.bean.KonguUNBindRead;
import com.quaravio.konguuserpayment.bean.KonguUserAuthRead;
import com.quaravio.konguuserpayment.inter.KonguILoginFactory;
import com.quaravio.konguuserpayment.inter.KonguIPayFactory;
import com.quaravio.konguuserpayment.inter.KonguResponseParser;
import com.quaravio.konguuserpayment.services.local.GameOrderDatabase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Instance fields are filled by init, while logTag, shopItemPrefKey, gson and baseUrl are static
 * and shared by every instance; the session getters read PaymentManager.INSTANCE, so two instances
 * would report the same login.
 */
public class KonguUserPaymentSDK implements KonguUserPaymentInterface {

    /**
     * Tag for the Log calls in this class, except the consume message that uses
     * ConsumeItemHandler.logTag.
     */
    public static String logTag = "KonguUP";

    /**
     * Set to true only inside startAfterCheckHost, after the worker threads are started and the
     * catalogue step has run; while false, most calls fail with konguCLIENT_SDK_NOT_INIT and the
     * getters return -1 or null.
     */
    public boolean initialized = false;

    public KonguStaticInfo staticInfo;

    public Activity activity;

    public QuaraVioConfig config;

    public KonguCallback callback;

    /**
     * Stays null until init opens the private preferences file named by prefsName; initItem skips
     * the cache read while it is null and hands the same object to ShopItemHandler.
     */
    public SharedPreferences prefs;
    public String prefsName = "KONGU_ITEM";

    /**
     * Key of the cached catalogue JSON, which initItem prefers over the encoded copy in
     * config.itemResult.
     */
    public static String shopItemPrefKey = "SP_KEY_ITEM";

    /**
     * One shared Gson used by the reply parsers and for logging login parameters and errors;
     * initItem builds its own instances instead.
     */
    public static Gson gson = new Gson();

    /**
     * Empty until init puts the https scheme in front of config.gameUrl and copies the result into
     * ServerCaller.baseUrl.
     */
    public static String baseUrl = "";

    /**
     * 所有方法均需要核验以下内容
     * 1. 是否初始化
     */
    public KonguUserPaymentSDK() {
        // The preferences need an activity, which only arrives in init, so the constructor leaves
        // them null.
        this.prefs = null;
    }

    /**
     * 初始化基础参数
     * @param newActivity
     * @param newStaticInfo
     * @param newConfig
     * @param newCallback
     */
    @Override
    public void init(Activity newActivity, KonguStaticInfo newStaticInfo, QuaraVioConfig newConfig, KonguCallback newCallback) {
        // Steps run in order: store the inputs, open the preferences, validate the host, configure
        // ServerCaller, then start the rest; a missing host throws before any worker thread
        // starts.
        Log.i(logTag, "ready to init the UserPaymentSDK");

        this.activity = newActivity;
        this.config = newConfig;
        this.staticInfo = newStaticInfo;
        this.callback = newCallback;

        this.prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // A null or empty gameUrl throws IllegalArgumentException straight to the caller, unlike
        // failures inside startAfterCheckHost, which are caught; initialized stays false and the
        // init callback is never called.
        if(config.gameUrl == null || config.gameUrl.length() <= 0) {
            throw new IllegalArgumentException("init user payment fail, missing host");
        }

        // The scheme is always https, whatever the config holds; only the host part comes from
        // gameUrl.
        KonguUserPaymentSDK.baseUrl = String.format("https://%s", this.config.gameUrl);

        if(config.debug == true) {
            Log.i(logTag, String.format("user payment %s", this.config.gameUrl));
        }
        // ServerCaller keeps the base URL and device id statically for every request built later;
        // the in-memory token is cleared, and checkLoginAsync reads the token saved on disk
        // instead.
        ServerCaller.baseUrl = KonguUserPaymentSDK.baseUrl;
        PaymentManager.INSTANCE.contextToken = null;
        ServerCaller.deviceId = staticInfo.deviceid;

        startAfterCheckHost();
    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void toggleActivity(Activity newActivity) {
        // Swaps the activity in this object and in both managers so later login and payment steps
        // use the new one; there is no init check, and the activity already given to the consume
        // thread is not touched.
        this.activity = newActivity;
        PaymentManager.INSTANCE.activity = newActivity;
        GooglePayManager.INSTANCE.activity = newActivity;
    }

    /**
     * 由于创建时需要使用到activity变量，因此需要在第一次init中执行
     */
    private void startAfterCheckHost() {

        // The managers get the activity and static info before anything reads them; any exception
        // skips the remaining steps, so initialized stays false unless the failure comes after it
        // was set.
        try {
            PaymentManager.INSTANCE.activity = activity;
            PaymentManager.INSTANCE.staticInfo = staticInfo;

            // Starts the thread behind QueryItemHandler, whose oneTimeItemList and queryHandler
            // are later read by queryOneTimeItemAsync and logout.
            new QueryItemHandler.QueryItemThread().start();
            // Starts the consume worker with the current activity; consumeItem later wakes it
            // through ConsumeItemHandler.instance.
            new ConsumeItemHandler.ConsumeItemThread(activity).start();

            // Runs after both threads are started and before initialized is set, so any catalogue
            // found is already in PaymentManager when the callback reports success.
            initItem();

            initialized = true;

            // Success is reported with the fixed message shown; if this callback or the start
            // event throws, initialized is already true, yet the catch block still uploads the
            // error.
            this.callback.callback(true, "health is false");

            KonguThirdUploadLoggerService.kongugameStart();

        } catch(Exception e) {
            // Errors are logged and uploaded as CLIENT_UNKNOW_EXCEPTION with the message and the
            // full stack text; when the failure happens before the callback line, the init
            // callback is never told.
            Log.d(logTag, "init catch unknow exception ", e);

            // Renders the stack trace into a string through a PrintWriter over a StringWriter,
            // because the upload map holds only strings.
            StringWriter errors = new StringWriter();
            PrintWriter pw = new PrintWriter(errors);
            e.printStackTrace(pw);
            String stack = errors.toString();

            HashMap<String, String> logData = new HashMap<String, String>();
            logData.put("msg", e.getMessage());
            logData.put("stack", stack);
            QuaraVioUploadService.kongulog("CLIENT_UNKNOW_EXCEPTION", logData);

        }
    }

    /**
     * Picks the catalogue from the cached preferences JSON first and falls back to the encoded
     * catalogue in config.itemResult; a found catalogue goes to PaymentManager.onShopItemsLoaded,
     * and ShopItemHandler gets the preferences and a delayed message whether or not one was found.
     */
    private void initItem() {
        KonguShopItemResult shopItemResult = null;
        if(prefs != null) {
            // A missing key skips parsing entirely; a cached value that Gson maps to null lets the
            // config copy be tried, while malformed JSON throws and is caught in
            // startAfterCheckHost, leaving the SDK uninitialized.
            if(prefs.contains(shopItemPrefKey) == true) {
                String itemResultJson = prefs.getString(shopItemPrefKey, "{}");

                Log.i(logTag, String.format("initItem itemResultJson: %s;", itemResultJson));

                shopItemResult =  new Gson().fromJson(itemResultJson, KonguShopItemResult.class);
            }
        }

        if(shopItemResult == null) {
            // Values of zero or one character count as absent; longer ones are decoded by
            // KonguUtils.kongudecodeToString and parsed the same way.
            if(config.itemResult != null && config.itemResult.length() > 1) {
                String itemResultString = KonguUtils.kongudecodeToString(config.itemResult);

                Log.i(logTag, String.format("initItem decodedString: %s;", itemResultString));

                shopItemResult = new Gson().fromJson(itemResultString, KonguShopItemResult.class);
            }
        }

        // With no catalogue from either source PaymentManager is not notified, and startPayment
        // fails with konguCLIENT_ITEMS_IS_NULL until shopItemResult is set elsewhere.
        if(shopItemResult != null) {
            PaymentManager.INSTANCE.onShopItemsLoaded(shopItemResult);
        }

        // ShopItemHandler shares the same preferences object, and message 21 is posted with a 10
        // ms delay rather than handled inline.
        ShopItemHandler shopItemHandler = ShopItemHandler.INSTANCE;
        shopItemHandler.prefs = this.prefs;
        shopItemHandler.sendEmptyMessageDelayed(21, 10L);

        Log.d(logTag, "ShopItemHandler onStart ");
    }


    @Override
    public void printDatabase() {
        // Room refuses the main thread, as for consumeItem: the game calls this from its own thread.
        if (initialized) {
            // Lists every stored GameOrder row with its id and status; before init nothing is
            // printed.
            for (GameOrder order : GameOrderDatabase.instance.gameOrderDao().getAll()) {
                Log.i(logTag, "printDatabase gameOrderId " + order.gameOrderId + " status " + order.status);
            }
        }
    }


    /**
     * 开始自动登陆，如果本地存在token，走auth接口登录Checklogin，
     * 否则根据参数尝试GooglePlay登陆或游客登陆
     *
     * @param tryGooglePlay
     * @param callback
     */
    @Override
    public void autoLoginAsync(boolean tryGooglePlay, final QuaraVioCallback<KonguAutoLoginResult> callback) {

        // Order of outcomes: not initialized fails at once; a session already in memory succeeds
        // without a network call; otherwise the cached token is checked, and only its failure
        // leads to Google Play or device login.
        if(initialized == false) {
            callback.fail(KonguERROR_CODE.konguCLIENT_SDK_NOT_INIT);
            return;
        }

        if(isLogin() == true) {
            // Built from PaymentManager's current session plus config.gameName, with the
            // new-account flag set to false.
            callback.success(new KonguAutoLoginResult(config.gameName, getGameAccountId(), getSaveGameId(), getSaveId(), getLoginType(), false));
            return;
        }

        checkLoginAsync(new QuaraVioCallback<KonguCheckLoginResult>(){

            @Override
            public void success(KonguCheckLoginResult result) {
                Log.i(logTag, "autologin success in checklogin");

                // On this path the game id comes from the server reply rather than from config.
                KonguAutoLoginResult autoLoginResult = new KonguAutoLoginResult(
                        result.kongugetGameId(),
                        result.kongugetGameAccountId(),
                        result.kongugetSaveGameId(),
                        result.kongugetSaveId(),
                        result.kongugetLoginType(),
                        false);

                callback.success(autoLoginResult);
            }

            @Override
            public void fail(KonguState errorState) {
                Log.i(logTag, StringBuilderUtil.startBuilder("autologin check login fail with ").append(errorState.toString()).toString());

                // The check-login error text travels on as the reason, so a final auto-login
                // failure can report why each earlier step failed.
                if(tryGooglePlay == true) {
                    callGooglePlayLoginInAuto(errorState.toString(), callback);
                } else {
                    Log.i(logTag,"autologin try to login with device without GooglePlay");
                    callDeviceLoginInAuto(errorState.toString(), callback);
                }
            }
        });
    }

    /**
     * 进行token登陆，使用本地存储的token；没有token或验证失败时通过callback返回错误，不会再进行游客登陆
     *
     * @param callback
     */
    @Override
    public void checkLoginAsync(final QuaraVioCallback<KonguCheckLoginResult> callback) {
        if(initialized == false) {
            callback.fail(KonguERROR_CODE.konguCLIENT_SDK_NOT_INIT);
            return;
        }

        // Reads the same disk store and key that logout clears, so after logout this call fails
        // without a request.
        String cachedToken = KonguUtils.kongureadDiskData(activity, "QuaraVioUserPayment", "contextToken");
        if (cachedToken != null) {
            Log.i(logTag, "find token in cache");
        } else {
            Log.i(logTag, "no cache find");
        }

        // Without a cached token the call fails with konguCLIENT_HAS_NOT_LOGIN before any request
        // is made.
        if(cachedToken == null) {
            callback.fail(KonguERROR_CODE.konguCLIENT_HAS_NOT_LOGIN);
            return;
        }

        // The cached token is passed explicitly because PaymentManager's contextToken is still null
        // after init.
        new ServerCaller<KonguCheckLoginResult>().requestAsyncWithRetry(
                false,
                "/api/user/auth",
                new KonguUserAuthRead(),
                new QuaraVioCallback<KonguCheckLoginResult>() {
                    // PaymentManager records the ids, login type and cached token before the uid
                    // and login events are uploaded and before the caller hears success, so calls
                    // made from the caller's callback see the restored session.
                    @Override
                    public void success(KonguCheckLoginResult result) {
                        //notify to paymentManager loginSuccess
                        PaymentManager.INSTANCE.onLoginSuccess(result.kongugetGameAccountId(), result.kongugetSaveGameId(), result.kongugetSaveId(), result.kongugetLoginType(), cachedToken, false);

                        //upload log uid
                        QuaraVioUploadService.kongusetUid(Long.toString(result.kongugetGameAccountId()));

                        HashMap<String, String> logData = new HashMap<String, String>();
                        logData.put("relogin", "1");
                        logData.put("loginType", "");
                        QuaraVioUploadService.kongulog("CLIENT_LOGIN", logData);

                        KonguThirdUploadLoggerService.kongulogin();

                        callback.success(result);
                    }

                    @Override
                    public void fail(KonguState errorState) {
                        // Server failures pass through unchanged; the token stays on disk, so the
                        // next check tries it again.
                        callback.fail(errorState);
                    }
                },
                new KonguResponseParser() {
                    @Override
                    public Object parse(JsonElement jsonResponse) {
                        return gson.fromJson(jsonResponse, KonguCheckLoginResult.class);
                    }
                }, cachedToken, 0);
    }


    /**
     * 自动登陆后通过GOOGLE渠道发起支付
     *
     * @param itemId
     * @param cpOrderId
     * @param callback
     */
    @Override
    public void oneStepPay(String itemId, String cpOrderId, final QuaraVioCallback<KonguStartPaymentResult> callback) {

        // The request is logged before any check, so it appears even when the SDK is not
        // initialized; that failure arrives later through autoLoginAsync.
        HashMap<String, String> logData = new HashMap<String, String>();
        logData.put("itemId", itemId);
        logData.put("cpOrderId", cpOrderId);

        QuaraVioUploadService.kongulog("CLIENT_ONESTEP_PAYMENT", logData);

        // PaymentLogCallback wraps the caller's callback with the one-step success and fail event
        // names, and every outcome below goes through it.
        final QuaraVioCallback<KonguStartPaymentResult> paymentCallback = new PaymentLogger.PaymentLogCallback(
                itemId, cpOrderId, callback,
                "CLIENT_ONESTEP_PAYMENT_SUCCESS",
                "CLIENT_ONESTEP_PAYMENT_FAIL");


        // Runs only after an automatic login succeeds, whether from memory, the cached token or a
        // new device login.
        QuaraVioCallback<KonguAutoLoginResult> payCallback = new QuaraVioCallback<KonguAutoLoginResult>() {
            public void success(KonguAutoLoginResult result) {
                // as in startPayment, a catalogue not loaded yet or an item it doesn't hold fails
                if (PaymentManager.INSTANCE.itemMap == null) {
                    paymentCallback.fail(KonguERROR_CODE.konguCLIENT_ITEMS_IS_NULL);
                    return;
                }
                KonguShopItem item = PaymentManager.INSTANCE.itemMap.get(itemId);
                if (item == null) {
                    paymentCallback.fail(KonguERROR_CODE.konguCLIENT_NOT_FIND_ITEM);
                    return;
                }
                KonguThirdUploadLoggerService.konguaddToCart(item.kongugetDoublePrice(), item.kongugetCurrency(),item.kongugetItemId());
                // The GOOGLE product id is taken however many methods the item lists; an item with
                // no GOOGLE entry passes a null product id on.
                String productId = item.kongugetMethodItemMap().get("GOOGLE");
                clickPayment(item, cpOrderId, "GOOGLE", productId, null, paymentCallback);
            }

            public void fail(KonguState errorState) {
                paymentCallback.fail(errorState);
            }
        };

        // tryGooglePlay is false, so a failed token check falls back to device login only.
        autoLoginAsync(false, payCallback);
    }

    @Override
    public void oneStepPayWithEnvId(String itemId, String cpOrderId, String envId, final QuaraVioCallback<KonguStartPaymentResult> callback) {
        // With an envId the order id becomes envId###cpOrderId, e.g. envId e1 and order 42 give
        // e1###42; a null or empty envId leaves the order id unchanged.
        String sdkOrderId = cpOrderId;

        if(envId != null && envId.length() > 0) {
            sdkOrderId = String.format("%s###%s", envId, cpOrderId);
        }

        oneStepPay(itemId, sdkOrderId, callback);
    }


    /**
     * 发起订单建立和支付流程
     *
     * @param itemId
     * @param cpOrderId
     * @param callback
     */
    @Override
    public void startPayment(String itemId, String cpOrderId, QuaraVioCallback<KonguStartPaymentResult> callback) {
        // No extra properties are sent; clickPayment turns the null into an empty map.
        startPayment(itemId, cpOrderId, null, callback);
    }

    /**
     * 发起订单建立和支付流程
     *
     * @param itemId
     * @param cpOrderId
     * @param callback
     */

    @Override
    public void startPayment(String itemId, String cpOrderId, Map<String, String> properties, QuaraVioCallback<KonguStartPaymentResult> callback) {

        // Every outcome, including the checks below, goes through this logging wrapper; errorState
        // collects at most one failure, which is sent once at the end.
        final QuaraVioCallback<KonguStartPaymentResult> logCallback = new PaymentLogger.PaymentLogCallback(
                itemId, cpOrderId, callback,
                "CLIENT_START_PAYMENT_SUCCESS",
                "CLIENT_START_PAYMENT_FAIL");

        KonguState errorState = null;
        if (initialized == false) {
            errorState = KonguERROR_CODE.konguCLIENT_SDK_NOT_INIT;
        }

        if (errorState == null) {
            Log.i(logTag, "startPayment " + itemId + " " + cpOrderId);

            HashMap<String, String> logData = new HashMap<String, String>();
            logData.put("itemId", itemId);
            logData.put("cpOrderId", cpOrderId);

            QuaraVioUploadService.kongulog("CLIENT_START_PAYMENT", logData);


            // Tests shopItemResult but then reads itemMap, so it relies on itemMap being non-null
            // whenever shopItemResult is.
            if (PaymentManager.INSTANCE.shopItemResult != null) {
                KonguShopItem shopItem = PaymentManager.INSTANCE.itemMap.get(itemId);
                if (shopItem == null) {
                    errorState = KonguERROR_CODE.konguCLIENT_NOT_FIND_ITEM;
                } else {


                    // Add-to-cart is recorded before the method check, so it is logged even when
                    // the item then fails for having more than one method.
                    KonguThirdUploadLoggerService.konguaddToCart(shopItem.kongugetDoublePrice(), shopItem.kongugetCurrency(),shopItem.kongugetItemId());

                    Map<String, String> methodItemMap = shopItem.kongugetMethodItemMap();
                    // Here an item may map at most one payment method to a product id; two or more
                    // fail with "more than one methods", while oneStepPay instead picks GOOGLE out
                    // of several.
                    if (methodItemMap.size() > 1) {
                        errorState = KonguERROR_CODE.konguCLIENT_UNKNOW_EXCEPTION.konguwithMsg("more than one methods");
                    } else {
                        String selectedMethod = "";
                        String selectedProductId = "";
                        // The loop reads the only entry; for an empty map both values stay as
                        // their initial empty strings and are passed on.
                        for (Map.Entry<String, String> entry : methodItemMap.entrySet()) {
                            selectedMethod = entry.getKey();
                            selectedProductId = entry.getValue();
                        }

                        this.clickPayment(shopItem, cpOrderId, selectedMethod, selectedProductId, properties, logCallback);
                    }
                }
            } else {
                errorState = KonguERROR_CODE.konguCLIENT_ITEMS_IS_NULL;
            }
        }

        if (errorState != null) {
            logCallback.fail(errorState);
        }
    }

    /**
     * 发起订单建立和支付流程
     *
     * @param itemId
     * @param orderId
     * @param envId
     * @param callback
     */
    @Override
    public void startPaymentWithEnvId(String itemId, String orderId, String envId, QuaraVioCallback<KonguStartPaymentResult> callback) {
        startPaymentWithEnvId(itemId, orderId, envId, null, callback);
    }

    @Override
    public void startPaymentWithEnvId(String itemId, String orderId, String envId, Map<String, String> properties, QuaraVioCallback<KonguStartPaymentResult> callback) {
        // Same envId###orderId composition as oneStepPayWithEnvId; the properties go on to
        // startPayment.
        String sdkOrderId = orderId;
        if(envId != null && envId.length() > 0) {
            sdkOrderId = String.format("%s###%s", envId, orderId);
        }

        startPayment(itemId, sdkOrderId, properties, callback);
    }

    /**
     * Records the checkout start and asks the server for payment parameters for this item, method
     * and order. On success it hands the returned game order id, item and product id to the
     * payment implementation KonguIPayFactory gives for the method, which receives the caller's
     * callback.
     */
    private void clickPayment(final KonguShopItem item, final String cpOrderId, final String method, final String productId, final Map<String, String> newProperties, final QuaraVioCallback<KonguStartPaymentResult> callback) {

        // Null is replaced by an empty map so the request object always gets a map.
        Map<String, String> properties = newProperties;
        if(properties == null) {
            properties = new HashMap<String,String>();
        }


        KonguThirdUploadLoggerService.konguinitCheckout(item.kongugetDoublePrice(),item.kongugetCurrency(),item.kongugetItemId());

        HashMap<String, String> logData = new HashMap<String, String>();
        logData.put("itemId", item.kongugetItemId());
        logData.put("cpOrderId", cpOrderId);
        logData.put("paymentMethod", method);
        logData.put("productId", productId);

        QuaraVioUploadService.kongulog("CLIENT_CLICK_PAYMENT", logData);

        ServerCaller<KonguPaymentParamsResult> caller = new ServerCaller<KonguPaymentParamsResult>();
        // The first argument is true, as for every request in this class except the login and
        // token-check ones.
        caller.requestAsync(
                true,
                "/api/pay/getPaymentParams",
                new KonguPaymentParamsRead(item.kongugetItemId(), method, cpOrderId, properties),
                new QuaraVioCallback() {
                    public void success(Object result) {
                        // The raw callback type makes the cast necessary; the parser below builds
                        // a KonguPaymentParamsResult.
                        KonguPaymentParamsResult paymentResult = (KonguPaymentParamsResult) result;

                        HashMap<String, String> logData = new HashMap<String, String>();
                        logData.put("itemId", item.kongugetItemId());
                        logData.put("cpOrderId", cpOrderId);
                        logData.put("paymentMethod", method);
                        logData.put("productId", productId);
                        // The server-issued game order id is added to the event, linking it to the
                        // client's order id.
                        logData.put("gameOrderId", Long.toString(paymentResult.kongugetGameOrderId()));

                        QuaraVioUploadService.kongulog("CLIENT_METHOD_PAYMENT_START", logData);

                        KonguIPayFactory.kongugetPay(method).startPayment(paymentResult.kongugetGameOrderId(), item, productId, callback);
                    }

                    public void fail(KonguState errorState) {
                        callback.fail(errorState);
                    }
                }, new KonguResponseParser() {
                    public Object parse(JsonElement jsonResponse) {
                        return gson.fromJson(jsonResponse, KonguPaymentParamsResult.class);
                    }
                }
        );
    }


    /**
     * 查找google一次性商店商品
     *
     * @param callback
     */

    @Override
    public void queryOneTimeItemAsync(final QuaraVioCallback<KonguOneTimeItemList> callback) {
        // Returns whatever list QueryItemHandler last stored, without a new query; until Google
        // billing has finished starting it fails with konguCLIENT_GOOGLE_NOT_INIT.
        KonguState errorState = null;
        if (this.initialized == false) {
            errorState = KonguERROR_CODE.konguCLIENT_SDK_NOT_INIT;
        } else {
            if (GooglePayManager.INSTANCE.initFinished != true) {
                errorState = KonguERROR_CODE.konguCLIENT_GOOGLE_NOT_INIT;
            }
        }

        if (errorState == null) {
            callback.success(QueryItemHandler.oneTimeItemList);
        } else {
            callback.fail(errorState);
        }
    }

    @Override
    public void setIPurchaseItemsListener(KonguIPurchaseItemsListener listener) {
        // The listener is kept in a static field, replacing any earlier one, and notification is
        // triggered at once instead of waiting for the next query.
        QueryItemHandler.purchaseItemsListener = listener;
        QueryItemHandler.notifyPurchaseItems();
    }

    @Override
    public KonguShopItemResult getShopItems() {
        // Null before init; afterwards whatever PaymentManager holds, which is also null when no
        // catalogue was found.
        if (initialized == true) {
            return PaymentManager.INSTANCE.shopItemResult;
        } else {
            return null;
        }
    }

    @Override
    public void getShopItemsAsync(QuaraVioCallback<KonguShopItemResult> callback) {
        // The callback is kept in PaymentManager.shopCallback, replacing any earlier one, and is
        // called here only if a catalogue is already present; there is no init check, and an
        // absent catalogue gets no call now.
        PaymentManager.INSTANCE.shopCallback = callback;
        KonguShopItemResult result = PaymentManager.INSTANCE.shopItemResult;
        if (result != null) {
            callback.success(result);
        }
    }

    /**
     * 查询google订阅商品
     *
     * @param callback
     */
    @Override
    public void querySubscriptionAsync(final QuaraVioCallback<KonguSubscriptionData> callback) {
        // The subscription purchase query is sent only when the SDK and Google billing are both
        // ready; its result goes to SubscriptionQueryListener, which holds the manager and the
        // caller's callback.
        KonguState errorState = null;
        if (this.initialized == false) {
            errorState = KonguERROR_CODE.konguCLIENT_SDK_NOT_INIT;
        } else {
            GooglePayManager googlePayManager = GooglePayManager.INSTANCE;
            if (googlePayManager.initFinished != true) {
                errorState = KonguERROR_CODE.konguCLIENT_GOOGLE_NOT_INIT;
            } else {
                googlePayManager.billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                        new SubscriptionQueryListener(googlePayManager, callback)
                );
            }
        }
        if (errorState != null) {
            callback.fail(errorState);
        }
    }

    /**
     * 注册google支付的结果回调
     *
     * @param callback
     */

    @Override
    public void setGoogleListenerCallback(KonguGoogleListenerCallback callback) {
        // Replaces any earlier listener, with no init check.
        GooglePayManager.INSTANCE.resultListener = callback;
    }

    /**
     * 核销item，在发送给google后主动核销
     *
     * @param gameOrderId 消耗后将被记录，防止重复核销
     */
    @Override
    public void consumeItem(long gameOrderId) {
        // Before init the call is only logged as an error and the id is dropped, not stored for
        // later consumption.
        if (initialized) {
            Log.i(logTag, "consumeItem " + gameOrderId);

            HashMap<String, String> logData = new HashMap<>();
            logData.put("gameOrderId", Long.toString(gameOrderId));

            QuaraVioUploadService.kongulog("CLIENT_CONSUME_ITEM", logData);

            Handler consumeHandler = ConsumeItemHandler.instance;
            // The id goes into the in-memory cache and the database together under one lock on
            // ConsumedOrderIds.class, and only then is the consume thread woken, so that thread
            // always finds the order.
            synchronized (ConsumedOrderIds.class) {
                ConsumedOrderIds.gameOrderIds.add(gameOrderId);
                // New rows start with status 0, the value printDatabase shows next to each order
                // id.
                GameOrderDatabase.instance.gameOrderDao().insertAll(new GameOrder[]{new GameOrder(gameOrderId, 0)});
            }
            // An empty Message, with what equal to 0, wakes the consume thread, and it is sent
            // only after the lock is released.
            consumeHandler.sendMessage(new Message());
            Log.d(ConsumeItemHandler.logTag, "start to consumeItem ");
        } else {
            Log.e(logTag, "sdk has not init ");
        }
    }

    /**
     * 登出，使用后需要重新调用
     * loginWithTypeAsync 或者 autoLoginAsync 进行登陆（本地token已清除，checkLoginAsync 会失败）
     */

    @Override
    public void logout() {
        // Clears only the token and account id, so isLogin turns false, while saveId, saveGameId
        // and loginType keep their old values; nothing is sent to the server.
        if (initialized) {
            PaymentManager paymentManager = PaymentManager.INSTANCE;
            paymentManager.contextToken = null;
            paymentManager.gameAccountId = -1L;
            KonguUtils.konguclearDiskData(paymentManager.activity, "QuaraVioUserPayment", "contextToken");

            // Pending message 20 is removed from QueryItemHandler.queryHandler; this class never
            // posts it again.
            QueryItemHandler.queryHandler.removeMessages(20);
            Log.d(logTag, "QueryItemHandler opStop");
        }
    }

    /**
     * 判断是否已经登陆
     *
     * @return
     */
    @Override
    public boolean isLogin() {
        // Only positive account ids count; before init getGameAccountId gives -1 and logout sets
        // -1, so both read as not logged in, and so does an id of 0.
        return getGameAccountId() > 0 ? true : false;
    }


    /**
     * 使用指定的登录方式登陆，已登陆时返回错误
     *
     * @param login_type
     * @param callback
     */
    @Override
    public void loginWithTypeAsync(final KonguLOGIN_TYPE login_type, final QuaraVioCallback<KonguLoginResult> callback) {
        // Fails when not initialized or when a session exists, so a second login needs logout
        // first; autoLoginAsync relies on this method for its Google Play and device steps.
        KonguState errorState = null;
        if (this.initialized == false) {
            errorState = KonguERROR_CODE.konguCLIENT_SDK_NOT_INIT;
        } else if (isLogin() == true) {
            errorState = KonguERROR_CODE.konguCLIENT_HAS_LOGIN;
        }

        if (errorState == null) {
            // The factory picks the login implementation for the type; null means the type is
            // unsupported, and that error is reported by the shared check at the end.
            KonguILogin login = KonguILoginFactory.kongugetLogin(this.activity, this.config, login_type);
            if (login != null) {
                // LoginRequest keeps the type and the caller's callback, so LoginCallback and
                // LoginResponseParser, given this request, can reach both after the server
                // replies.
                login.kongugetLoginParams(new LoginRequest(login_type, callback) {
                    @Override
                    public void success(KonguClientLoginParams result) {

                        Log.i(logTag, StringBuilderUtil
                                .startBuilder("getting login params success ")
                                .append(gson.toJson(result))
                                .toString());

                        // Device id, game name, platform and pn come from the static info stored
                        // on PaymentManager during init.
                        KonguStaticInfo sdkParams = PaymentManager.INSTANCE.staticInfo;

                        ServerCaller<KonguLoginResult> caller = new ServerCaller<KonguLoginResult>();
						caller.requestAsync(
                                false,
                                "/api/user/login",
                                new KonguLoginRead(login_type.toString(), result.kongugetParams(), sdkParams.deviceid, sdkParams.gameName, sdkParams.platform, sdkParams.pn),
                                new LoginCallback(this),
                                new LoginResponseParser(this));
                    }

                    @Override
                    public void fail(KonguState errorState) {
                        Log.i(logTag, StringBuilderUtil
                                .startBuilder("getting login params fail ")
                                .append(gson.toJson(errorState))
                                .toString());

                        // A failure to get the client-side login params goes straight back,
                        // without any server request.
                        callback.fail(errorState);
                    }
                });
            } else {
                errorState = KonguERROR_CODE.konguCLIENT_NOT_SUPPORT_THIS_LOGINTYPE;
            }
        }

        if (errorState != null) {
            callback.fail(errorState);
        }
    }

    /**
     * 获取本地存储的游戏账号id
     *
     * @return
     */
    @Override
    public long getGameAccountId() {
        // The getters below return -1 or null before init, otherwise the values PaymentManager
        // holds.
        if (initialized == true) {
            return PaymentManager.INSTANCE.gameAccountId;
        }
        return -1;
    }

    /**
     * 获取本地存储的登录类型
     *
     * @return
     */
    @Override
    public String getLoginType() {
        if (initialized == true) {
            return PaymentManager.INSTANCE.loginType;
        }
        return null;
    }

    /**
     * 获取云存档游戏编号
     *
     * @return
     */
    @Override
    public String getSaveGameId() {
        if (initialized == true) {
            return PaymentManager.INSTANCE.saveGameId;
        }
        return null;
    }

    /**
     * 获取云存档ID
     *
     * @return
     */
    @Override
    public long getSaveId() {

        if (initialized == true) {
            return PaymentManager.INSTANCE.saveId;
        }
        return -1;
    }

    /**
     * 获取本地存储的sessionToken
     *
     * @return
     */
    @Override
    public String getSessionToken() {
        if (initialized == true) {
            return PaymentManager.INSTANCE.contextToken;
        }
        return null;
    }

    /**
     * 以绑定某种登录方式
     *
     * @param loginType
     * @param callback
     */
    @Override
    public void bindWithTypeAsync(final KonguLOGIN_TYPE loginType, final QuaraVioCallback<KonguUserInfoResult> callback) {
        // Unlike login, binding does not check isLogin; the client-side params are fetched first,
        // then sent to the bind endpoint, with the caller's callback given straight to
        // ServerCaller.
        KonguState errorState = null;
        if (this.initialized == false) {
            errorState = KonguERROR_CODE.konguCLIENT_SDK_NOT_INIT;
        }

        if (errorState == null) {
            KonguILogin login = KonguILoginFactory.kongugetLogin(this.activity, this.config, loginType);
            if (login != null) {
                login.kongugetLoginParams(new UserInfoRequest() {
                    public void success(KonguClientLoginParams result) {

                        Log.i(logTag, StringBuilderUtil
                                .startBuilder("getting login params success ")
                                .append(gson.toJson(result))
                                .toString());


                        ServerCaller<KonguUserInfoResult> caller = new ServerCaller<KonguUserInfoResult>();
                        caller.requestAsync(
                                true,
                                "/api/user/bind",
                                new KonguBindRead(loginType.name(), result.kongugetParams()),
                                callback,
                                new UserInfoResponseParser(this));
                    }

                    public void fail(KonguState errorState) {
                        Log.i(logTag, StringBuilderUtil
                                .startBuilder("getting login params fail ")
                                .append(gson.toJson(errorState))
                                .toString());

                        callback.fail(errorState);
                    }
                });
            } else {
                errorState = KonguERROR_CODE.konguCLIENT_NOT_SUPPORT_THIS_LOGINTYPE;
            }
        }

        if (errorState != null) {
            callback.fail(errorState);
        }
    }

    /**
     * 销毁绑定的某种登录方式
     *
     * @param loginType
     * @param callback
     */
    @Override
    public void unbindWithTypeAsync(KonguLOGIN_TYPE loginType, final QuaraVioCallback<KonguUserInfoResult> callback) {
        // No client-side login step is needed; only the type name goes to the server.
        KonguState errorState = null;
        if (this.initialized == false) {
            errorState = KonguERROR_CODE.konguCLIENT_SDK_NOT_INIT;
        }

        if (errorState == null) {
            ServerCaller<KonguUserInfoResult> caller = new ServerCaller<KonguUserInfoResult>();
            caller.requestAsync(
                    true,
                    "/api/user/unbind",
                    new KonguUNBindRead(loginType.name()),
                    callback,
                    new KonguResponseParser() {
                        public Object parse(JsonElement jsonResponse) {
                            return gson.fromJson(jsonResponse, KonguUserInfoResult.class);
                        }
                    });
        }

        if (errorState != null) {
            callback.fail(errorState);
        }
    }

    /**
     * 生成transferCode，后期可以通过此参数进行绑定
     *
     * @param callback
     */
    @Override
    public void generateTransferCode(final QuaraVioCallback<KonguGenerateTransferCodeResult> callback) {
        // The reply is read as a single JSON value and wrapped in KonguGenerateTransferCodeResult.
        KonguState errorState = null;
        if (this.initialized == false) {
            errorState = KonguERROR_CODE.konguCLIENT_SDK_NOT_INIT;
        }

        if (errorState == null) {
            ServerCaller<KonguGenerateTransferCodeResult> caller = new ServerCaller<KonguGenerateTransferCodeResult>();
            caller.requestAsync(
                    true,
                    "/api/user/generateTransferCode",
                    new KonguGenerateTransferCodeRead(),
                    callback,
                    new KonguResponseParser() {
                        public Object parse(JsonElement jsonResponse) {
                            // getAsString works only for a primitive value; an object or array
                            // reply makes it throw.
                            return new KonguGenerateTransferCodeResult(jsonResponse.getAsString());
                        }
                    });
        }

        if (errorState != null) {
            callback.fail(errorState);
        }
    }



    /**
     * 获取绑定transferCode
     * @param callback
     */
    @Override
    public void getBindTransferCode(final QuaraVioCallback<KonguGetBindTransferCodeResult> callback) {
        // Same check-then-request logic as the other calls, written as if/else.
        KonguState errorState = null;

        if (this.initialized == false) {
            errorState = KonguERROR_CODE.konguCLIENT_SDK_NOT_INIT;
        }

        if (errorState != null) {
            callback.fail(errorState);
        }else {
            ServerCaller<KonguGetBindTransferCodeResult> caller = new ServerCaller<KonguGetBindTransferCodeResult>();
            caller.requestAsync(
                    true,
                    "/api/user/getBindTransferCode",
                    new KonguGetTransferCodeRead(),
                    callback,
                    new KonguResponseParser() {
                        public Object parse(JsonElement jsonResponse) {
                            // A null reply, or one Gson cannot map, yields null instead of an
                            // exception.
                            KonguGetBindTransferCodeResult result = null;
                            try {
                                if (jsonResponse != null) {
                                    result = gson.fromJson(jsonResponse, KonguGetBindTransferCodeResult.class);
                                }
                            } catch(Exception err) {
                                result = null;
                            }
                            return result;
                        }
                    });
        }
    }





    /**
     * 通过transferCode进行绑定
     *
     * @param transferCode
     * @param callback
     */
    @Override
    public void bindTransferCode(String transferCode, final QuaraVioCallback<KonguBindTransferCodeResult> callback) {
        // transferCode is sent as given, with no client-side check for null or empty.
        KonguState errorState = null;
        if (this.initialized == false) {
            errorState = KonguERROR_CODE.konguCLIENT_SDK_NOT_INIT;
        }

        if (errorState == null) {
            ServerCaller<KonguBindTransferCodeResult> caller = new ServerCaller<KonguBindTransferCodeResult>();
            caller.requestAsync(
                    true,
                    "/api/user/bindTransferCode",
                    new KonguBindTransferCodeRead(transferCode),
                    callback,
                    new KonguResponseParser() {
                        public Object parse(JsonElement jsonResponse) {
                            return gson.fromJson(jsonResponse, KonguBindTransferCodeResult.class);
                        }
                    });
        }

        if (errorState != null) {
            callback.fail(errorState);
        }
    }

    /**
     * 获取服务器端保存的账户信息
     *
     * @param callback
     */
    @Override
    public void getUserInfoAsync(final QuaraVioCallback<KonguUserInfoResult> callback) {
        // The request carries no body data, and the reply maps onto KonguUserInfoResult.
        KonguState errorState = null;
        if (this.initialized == false) {
            errorState = KonguERROR_CODE.konguCLIENT_SDK_NOT_INIT;
        }

        if (errorState == null) {
            ServerCaller<KonguUserInfoResult> caller = new ServerCaller<KonguUserInfoResult>();
            caller.requestAsync(
                    true,
                    "/api/user/info",
                    new KonguNullBodyRead(),
                    callback,
                    new KonguResponseParser() {
                        public Object parse(JsonElement jsonResponse) {
                            return gson.fromJson(jsonResponse, KonguUserInfoResult.class);
                        }
                    });
        }

        if (errorState != null) {
            callback.fail(errorState);
        }
    }

    /**
     * 删除服务器端账户，成功后登出
     *
     * @param callback
     */
    @Override
    public void signOut(final QuaraVioCallback<KonguSignOutResult> callback) {
        // Before init nothing is called back; when not logged in the failure goes to callback,
        // if there is one.
        if (initialized) {
            if (isLogin()) {
                new ServerCaller<KonguSignOutResult>().requestAsync(
                        true,
                        "/api/user/delete",
                        new KonguSignOutRead(),
                        new QuaraVioCallback<KonguSignOutResult>() {
                            @Override
                            public void success(KonguSignOutResult result) {
                                // logout clears the local session before the caller hears success,
                                // so isLogin is already false inside that callback.
                                logout();
                                if (callback != null) {
                                    callback.success(result);
                                }
                            }

                            @Override
                            public void fail(KonguState errorState) {
                                // On failure the local session and disk token are left as they
                                // were.
                                if (callback != null) {
                                    callback.fail(errorState);
                                }
                            }
                        },
                        new KonguResponseParser() {
                            @Override
                            public Object parse(JsonElement jsonResponse) {
                                // The raw reply is logged, with "{}" shown when it is null.
                                Log.i(logTag, String.format("parse - %s", jsonResponse == null ? "{}" : jsonResponse.toString()));
                                return gson.fromJson(jsonResponse, KonguSignOutResult.class);
                            }
                        });
            } else if (callback != null) {
                callback.fail(KonguERROR_CODE.konguCLIENT_HAS_NOT_LOGIN);
            }
        }
    }

    /**
     * Google Play login goes through loginWithTypeAsync; on success the caller is answered first
     * and a device binding is then started, whose outcome goes to AutoLoginBindCallback rather
     * than to the caller.
     */
    private void callGooglePlayLoginInAuto(String errorReason, final QuaraVioCallback<KonguAutoLoginResult> callback) {
        Log.i(logTag, "autologin try to login with googleplay");
        QuaraVioCallback<KonguLoginResult> loginCallback = new LoginListener() {
            public void success(KonguLoginResult result) {
                Log.i(logTag, "autologin GooglePlay Login success and try to bind with device");

                KonguAutoLoginResult autoLoginResult = new KonguAutoLoginResult(
                        config.gameName,
                        result.kongugetGameAccountId(),
                        result.kongugetSaveGameId(),
                        result.kongugetSaveId(),
                        result.kongugetLoginType(),
                        result.konguisNew());

                callback.success(autoLoginResult);
                // Runs after callback.success, so the bind's result never changes the login result
                // already delivered.
                bindWithTypeAsync(KonguLOGIN_TYPE.DEVICE, new AutoLoginBindCallback(this));
            }

            public void fail(KonguState errorState) {
                Log.i(logTag, StringBuilderUtil
                        .startBuilder("autologin login with GooglePlay fail and try device Login")
                        .append(errorState.toString())
                        .toString());
                // Reasons accumulate: with check-login error A and Google Play error B, the device
                // step gets "A B".
                callDeviceLoginInAuto(errorReason + " " + errorState.toString(), callback);
            }
        };

        loginWithTypeAsync(KonguLOGIN_TYPE.GOOGLE_PLAY, loginCallback);
    }

    /**
     * Device login is the last fallback; its failure becomes konguCLIENT_AUTO_LOGIN_FAIL carrying
     * the earlier reasons and then its own error.
     */
    private void callDeviceLoginInAuto(String errorReason, final QuaraVioCallback<KonguAutoLoginResult> callback) {
        QuaraVioCallback<KonguLoginResult> loginCallback = new QuaraVioCallback<KonguLoginResult>() {
            @Override
            public void success(KonguLoginResult result) {
                // config.gameName is used as game id, as in the Google Play branch, while the
                // new-account flag comes from the server reply.
                KonguAutoLoginResult autoLoginResult = new KonguAutoLoginResult(
                        config.gameName,
                        result.kongugetGameAccountId(),
                        result.kongugetSaveGameId(),
                        result.kongugetSaveId(),
                        result.kongugetLoginType(),
                        result.konguisNew());
                callback.success(autoLoginResult);
            }

            @Override
            public void fail(KonguState errorState) {
                // Example: reasons "A B" and device error C give konguCLIENT_AUTO_LOGIN_FAIL with
                // message "A B" followed by C.
                callback.fail(KonguERROR_CODE.konguCLIENT_AUTO_LOGIN_FAIL
                        .konguwithMsg(errorReason)
                        .konguwithMsg(errorState.toString()));
            }
        };

        loginWithTypeAsync(KonguLOGIN_TYPE.DEVICE, loginCallback);
    }

    /** Login-params callback of loginWithTypeAsync; LoginCallback reads the type and the caller's callback. */
    public static abstract class LoginRequest implements QuaraVioCallback<KonguClientLoginParams> {
        /**
         * Both fields are final and set once by the constructor; loginWithTypeAsync creates a new
         * anonymous subclass for each call.
         */
        public final KonguLOGIN_TYPE loginType;
        public final QuaraVioCallback<KonguLoginResult> callback;

        public LoginRequest(KonguLOGIN_TYPE loginType, QuaraVioCallback<KonguLoginResult> callback) {
            this.loginType = loginType;
            this.callback = callback;
        }
    }

    /** Login-params callback of bindWithTypeAsync. */
    public static abstract class UserInfoRequest implements QuaraVioCallback<KonguClientLoginParams> {
    }

    /** Google Play login callback of the automatic login. */
    public static abstract class LoginListener implements QuaraVioCallback<KonguLoginResult> {
    }
}
