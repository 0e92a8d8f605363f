/*
 * Boots an SDK made of optional modules and routes their lifecycle through one static facade. The
 * class initializer finds ad, payment, review and attribution implementations by reflection, and
 * the init entry points build a QuaraVioConfig from an asset file, an encrypted key or a JSON
 * string. initWithConfig then fires two async requests: a client IP lookup, and an init call whose
 * answer starts the consent flow in initUMP. initSDK starts each found module and fills four
 * status strings. checkStart waits for all four plus a resolved IP, then startAfterAllFinish logs
 * game_start, sets initState to 2 and calls the stored callback. All state lives in shared static
 * fields, and the lifecycle, consent and privacy methods act only once initState is 2.
 */
package com.quaravio.konguandroidsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.gson.Gson;
import com.quaravio.base.KonguCallback;
import com.quaravio.base.KonguInAppReview;
import com.quaravio.base.QuaraVioConfig;
import com.quaravio.base.KonguStaticInfo;
import com.quaravio.base.KonguUtils;
import com.quaravio.base.attribution.KonguAttributionInfo;
import com.quaravio.base.attribution.KonguAttributionInterface;
import com.quaravio.base.googlereview.KonguGoogleReviewInterface;
import com.quaravio.base.googlereview.KonguGoogleReviewResult;
import com.quaravio.base.kongusdkad.KonguAdapterInterface;
import com.quaravio.base.log.QuaraVioUploadService;
import com.quaravio.base.userpayment.KonguState;
import com.quaravio.base.userpayment.KonguUserPaymentInterface;
import com.quaravio.base.userpayment.QuaraVioCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class KonguAndroidSDK {

    /**
     * Receives the outcome of kongushowPrivacyOptionsForm. It is called only when the consent
     * manager reports back; errors found before the form is shown are only logged.
     */
    public interface GoogleUMPListener{
        void onSuccess();
        void onFailed(int code, String message);
    }

    /**
     * One shared Gson, used both to parse the start config and to serialize it for logs and the
     * game_start event.
     */
    public static Gson gson = new Gson();
    private static final String TAG = "QuaraVio";
    /**
     * Shared by the IP lookup and the init request. Each connect, read or write phase gives up
     * after 10 seconds, which counts as one failed attempt in their retry loops.
     */
    public static OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * The current foreground activity. It is set at start and replaced by kongutoggleActivity, and
     * consent, init and module calls all read it.
     */
    public static Activity activity;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static KonguStaticInfo staticInfo = null;
    public static KonguAdapterInterface adapterInterface;
    public static KonguUserPaymentInterface userPaymentInterface;
    /**
     * Filled from the ad adapter in initSDK and reported in the game_start event. It stays empty
     * when no adapter was found.
     */
    public static String mediationType = "";
    public static String mediationVersion = "";
    /**
     * Each of the four status strings stays empty until its module reports; "skip" marks a module
     * that is absent. checkStart treats any non-empty value as done.
     */
    public static String adStatus = "";
    public static String paymentStatus = "";
    public static String reviewStatus = "";
    public static String configStatus = "";
    /**
     * "none" means the lookup is pending, "failed" means every attempt was used up, and any other
     * value is the address trimmed of whitespace.
     */
    public static String clientIp = "none";
    public static QuaraVioConfig sdkConfig = null;
    /**
     * Kept from the most recent accepted start, so the asynchronous completion in checkStart knows
     * whom to answer.
     */
    public static KonguCallback startCallback = null;
    public static KonguAttributionInterface attributionInterface;
    public static KonguGoogleReviewInterface googleReviewInterface;

    static {
        // Tries each candidate in array order and keeps the first one that loads and instantiates,
        // so the order of the array sets priority when several adapters are bundled.
        String[] adapterClassNames = AdapterFactoryClasses.classNames;
        adapterInterface = null;
        for (String cls : adapterClassNames) {
            try {
                Class<?> sdkClass = Class.forName(cls);
                Object obj = sdkClass.newInstance();
                Log.d(TAG, "AdapterInterfaceFactory found class with:" + cls);
                adapterInterface = (KonguAdapterInterface) obj;
                break;
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exception) {
            }
        }
        if (adapterInterface == null) {
            Log.e(TAG, "AdapterInterfaceFactory not find anything ");
        }


        // The payment module is optional. When it is absent the field stays null and initSDK marks
        // payment as "skip".
        String userPaymentClassName = "com.quaravio.konguuserpayment.KonguUserPaymentSDK";
        userPaymentInterface = null;
        try {
            Class<?> sdkClass = Class.forName(userPaymentClassName);
            Object obj = sdkClass.newInstance();
            Log.d(TAG, "UserPaymentFactory found class with:" + userPaymentClassName);
            userPaymentInterface = (KonguUserPaymentInterface) obj;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exception) {
            Log.i(TAG, "UserPaymentSDKFactory not find com.quaravio.konguuserpayment.KonguUserPaymentSDK");
        }

        // The review module is optional. Without it kongushowGoogleInAppReview reports failure
        // straight away.
        String googleReviewClassName = "com.quaravio.kongugooglereview.KonguGoogleAppReview";
        googleReviewInterface = null;
        try {
            Class<?> sdkClass = Class.forName(googleReviewClassName);
            Object obj = sdkClass.newInstance();
            Log.d(TAG, "KonguGoogleAppReview found class with:" + googleReviewClassName);
            googleReviewInterface = (KonguGoogleReviewInterface) obj;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exception) {
            Log.i(TAG, "KonguGoogleAppReview not find com.quaravio.kongugooglereview.KonguGoogleAppReview");
        }

        // Same first-match lookup as the ad adapters, over the attribution candidates.
        String[] attributionClassNames = AttributionFactoryClasses.classNames;
        attributionInterface = null;
        for (String cls : attributionClassNames) {
            try {
                Class<?> sdkClass = Class.forName(cls);
                Object obj = sdkClass.newInstance();
                Log.d(TAG, "AttrbutionInterfaceFactory found class with:" + cls);
                attributionInterface = (KonguAttributionInterface) obj;
                break;
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exception) {
            }
        }
        if (attributionInterface == null) {
            Log.e(TAG, "AttrbutionInterfaceFactory not find anything ");
        }
    }


    public static KonguAdapterInterface kongugetAdInstance() {
        return adapterInterface;
    }


    public static KonguAttributionInterface kongugetAttrInstance() {
        return attributionInterface;
    }

    public static KonguGoogleReviewInterface kongugetGoogleReviewInstance() {
        return googleReviewInterface;
    }

    public static KonguUserPaymentInterface kongugetUserPaymentInterface() {
        return userPaymentInterface;
    }

    /**
     * Hands the event to the upload service, which initSDK wires to a LogUploader.
     */
    public static boolean kongulog(final String event, final Map<String, String> params) {
        return QuaraVioUploadService.kongulog(event, params);
    }

    public static KonguStaticInfo kongugetKonguStaticInfo() {
        return staticInfo;
    }

    /**
     * Sends one pay_success event and formats the purchase date in GMT, so 08:30 in a UTC+8 zone
     * is logged as 00:30.
     */
    public static void kongulogPaySuccess(String store, String transactionID, String productID, Date date,
                                          double priceNumber, String priceText, String currency) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The double-brace initializer makes an anonymous HashMap subclass that captures the
        // method's parameters and the formatter.
        kongulog("pay_success", new HashMap<String, String>() {{
            put("store", store);
            put("transactionID", transactionID);
            put("productID", productID);
            put("purchaseDate", format.format(date));
            put("currency", currency);
            put("priceString", priceText);
            // Double.toString keeps the full value, so 4.99 is logged as "4.99" and 5 as "5.0".
            put("price", Double.toString(priceNumber));
        }});
    }

    /**
     * 0 means idle, 1 means starting and 2 means started. It is volatile because network callback
     * threads reset it to 0 on failure or set it to 2 through checkStart.
     */
    public static volatile int initState = 0;

    /**
     * The asset file is read line by line with no separators. A missing or unreadable file fails
     * the callback at once without touching initState.
     */
    public static void quaravioInit(Activity activity, KonguCallback callback) {
        String content = tryReadAssetsFile(activity, "QuaraVioConfig.json");
        if (content != null) {
            quaravioInitWithString(activity, content, callback);
        } else {
            callback.callback(false, "not found QuaraVioConfig.json");
        }
    }

    /**
     * The key is decrypted with a fixed embedded key through KonguUtils. An empty key, or a
     * decryption that yields an empty string, fails the callback without starting.
     */
    public static void quaravioInit(Activity activity, String sdkKey, KonguCallback callback) {
        if (!TextUtils.isEmpty(sdkKey)) {
            String keystr = "aGVsbG93b3JsZGtleQ==";
            String s = KonguUtils.kongudecodeAESToString(sdkKey, keystr);
            if (!TextUtils.isEmpty(s)) {
                quaravioInitWithString(activity, s, callback);
                return;
            }
        }
        callback.callback(false, "invalid sdkkeyQuaraVioConfig.json");
    }

    /**
     * Any parsing or startup exception is caught here and reported as a failed start.
     */
    public static void quaravioInitWithString(Activity activity, String sdkKeyJson, KonguCallback callback) {
        try {
            QuaraVioConfig config = gson.fromJson(sdkKeyJson, QuaraVioConfig.class);
            initWithConfig(activity, config, callback);
        } catch (Exception exception) {
            Log.d(TAG, "sdkInitWithString catch unknow exception", exception);
            callback.callback(false, "sdkInitWithString catch unknow exception " + exception.getMessage());
        }
    }

    private static void initWithConfig(Activity activity, QuaraVioConfig config, KonguCallback callback) {
        try {
            // A second call while starting is refused, and a call after a finished start succeeds
            // at once. Both return without replacing the callback stored by the first call.
            if (initState == 1) {
                Log.d(TAG, "the sdk is initing and skip");
                callback.callback(false, "the sdk is initing and skip");
                return;
            }
            if (initState == 2) {
                Log.d(TAG, "the sdk has init and skip");
                callback.callback(true, "the sdk has init and skip");
                return;
            }
            // Set before any async work, so overlapping calls are turned away until checkStart or
            // a catch resets the state.
            initState = 1;


            KonguAndroidSDK.activity = activity;

            try {
                // Only the channel value "freeze" changes behaviour, by forcing debug mode on. A
                // failure to read the channel is logged and startup continues.
                String channel = ChannelInfoReader.readChannel(activity.getApplicationContext());
                if (!TextUtils.isEmpty(channel)) {
                    if ("freeze".equals(channel)) {
                        config.debug = true;
                    }
                }
            } catch (Exception exception) {
                Log.w(TAG, "check walle error", exception);
            }
            sdkConfig = config;
            startCallback = callback;
            staticInfo = new KonguStaticInfo(activity, config.gameName);
            // A previously resolved address is kept across restarts. Only a pending or failed
            // lookup is reset to "none" and retried with three attempts.
            if ("none".equals(clientIp) || "failed".equals(clientIp)) {
                clientIp = "none";
                requestClientIp(3);
            }
            // Runs alongside the IP lookup. Its answer leads to the consent flow through initUMP.
            requestInit(3);
        } catch (Exception exception) {
            Log.d(TAG, "catch unknow exception", exception);
            // Back to idle, so the game can call an init method again.
            initState = 0;
            callback.callback(false, "sdk start with error " + exception.getMessage());
        }
    }

    /**
     * Starts every module that was found and records its status. checkStart is called after each
     * synchronous or callback-driven step, and only the call after configStatus is set can
     * complete.
     */
    static void initSDK() {
        try {
            if (attributionInterface != null) {
                // The consent JSON drives the DMA flags; a key that is absent counts as false.
                String umpParameters = KonguConsentManager.getConsentJson();
                Log.i(TAG, String.format("initSDK - %s", umpParameters));
                JSONObject umpJson = new JSONObject(umpParameters);
                boolean isEuropean = umpJson.has("isEuropean") && umpJson.getBoolean("isEuropean");
                boolean canShowGoogleAds = umpJson.has("canShowGoogleAds") && umpJson.getBoolean("canShowGoogleAds");
                boolean canShowPersonalizedGoogleAds = umpJson.has("canShowPersonalizedGoogleAds")
                        && umpJson.getBoolean("canShowPersonalizedGoogleAds");
                // For a European user, personalization follows consent, and user data is allowed
                // if either flag is true. For example, canShowGoogleAds true with
                // canShowPersonalizedGoogleAds false gives eea true, ad_personalization false and
                // ad_user_data true. Outside Europe all three flags are fixed values.
                HashMap dmaParams = isEuropean ? new HashMap<String, Object>() {
                    {
                        put("eea", Boolean.TRUE);
                        put("ad_personalization", canShowPersonalizedGoogleAds);
                        put("ad_user_data", canShowGoogleAds || canShowPersonalizedGoogleAds);
                    }
                } : new HashMap<String, Object>() {
                    {
                        put("eea", Boolean.FALSE);
                        put("ad_personalization", Boolean.TRUE);
                        put("ad_user_data", Boolean.TRUE);
                    }
                };
                // The DMA flags are passed before init, so attribution starts with them already
                // set.
                attributionInterface.setGoogleDMA(dmaParams);
                attributionInterface.init(activity, staticInfo, sdkConfig);
            }
            // The uploader is installed before the modules start, so events they log can be sent.
            QuaraVioUploadService.kongusetUploader(new LogUploader(activity, staticInfo, sdkConfig));
            Log.d(TAG, "ready to init the adapterInterface");
            if (adapterInterface != null) {
                mediationType = adapterInterface.getMediationType();
                mediationVersion = adapterInterface.getMediationVersion();
                // The ad status is set only in the adapter's callback, which may come later on
                // another thread and calls checkStart itself.
                adapterInterface.init(activity, sdkConfig, new KonguCallback() {
                    @Override
                    public void callback(boolean success, String message) {
                        adStatus = "adapterInterface " + adapterInterface.getMediationType() + " start " + success
                                + " " + message;
                        checkStart();
                    }
                });
            } else {
                adStatus = "skip";
            }
            if (googleReviewInterface != null) {
                // The review module needs no start step, so its status is set right away.
                reviewStatus = "konguGoogleReviewInterface start success";
                checkStart();
            } else {
                reviewStatus = "skip";
            }
            // Copied into a local so a change to the static field cannot affect this block between
            // the null check and the init call.
            KonguUserPaymentInterface payment = userPaymentInterface;
            if (payment != null) {
                payment.init(activity, staticInfo, sdkConfig, new KonguCallback() {
                    @Override
                    public void callback(boolean success, String message) {
                        paymentStatus = "userPaymentInterface start " + success + " " + message;
                        checkStart();
                    }
                });
            } else {
                paymentStatus = "skip";
            }
            ModuleFactory.initModules(activity, sdkConfig, staticInfo);
            // Set last, after every module has been started. Any checkStart that ran earlier
            // returned at this check.
            configStatus = "ok";
            EdgeSdkBridge reporter = EdgeSdkBridge.EdgeSdkBridgeHolder.INSTANCE;
            Activity currentActivity = activity;
            // The edge report is best effort: any exception here is swallowed so it cannot fail
            // startup.
            try {
                KonguAttributionInterface attribution = kongugetAttrInstance();
                if (attribution != null) {
                    String adUrl = sdkConfig.adUrl;
                    if (!TextUtils.isEmpty(adUrl)) {
                        KonguAttributionInfo attributionInfo = attribution.getAttributionInfo();
                        // With attribution already known the report goes out now. Otherwise a
                        // handler on the main looper waits for the attribution to change.
                        if (attributionInfo != null) {
                            reporter.initEdgeSdk(currentActivity, attributionInfo.network, adUrl);
                        } else {
                            // report once the attribution becomes available
                            attribution.konguregisterAttributionChangeHandler(
                                    new AttributionHandler(reporter, Looper.getMainLooper(), currentActivity, adUrl));
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            // Completes the start now if every status and the IP are already in; otherwise the
            // last async callback will complete it.
            checkStart();
            Log.i(TAG, "initWithConfig end and wait for callback");
        } catch (Exception exception) {
            Log.d(TAG, "catch unknow exception", exception);
            initState = 0;
            // The failure goes to the stored start callback, because initSDK has no callback
            // parameter of its own.
            startCallback.callback(false, "sdk start with error " + exception.getMessage());
        }
    }

    /**
     * Startup completes only when all four statuses are non-empty ("skip" counts as done) and the
     * client address is known. While the address is "none" this returns silently, and the IP lookup
     * calls it again when it succeeds or has used up its attempts.
     */
    private static void checkStart() {
        if (adStatus == null || adStatus.length() <= 0) {
            return;
        }
        if (paymentStatus == null || paymentStatus.length() <= 0) {
            return;
        }
        if (reviewStatus == null || reviewStatus.length() <= 0) {
            return;
        }
        if (configStatus == null || configStatus.length() <= 0) {
            return;
        }
        if ("failed".equals(clientIp)) {
            // The failed start no longer counts as running, so the game can start again.
            initState = 0;
            startCallback.callback(false, "request ip failed, please check network");
        } else if (!"none".equals(clientIp)) {
            startAfterAllFinish();
        }
    }

    /**
     * Runs once every status is set and the IP is known. It logs the full config, sends
     * game_start, restarts the heartbeat and then answers the start callback.
     */
    private static void startAfterAllFinish() {
        final String version = "2.6.0";
        Log.d(TAG, "sdk init with Config:" + gson.toJson(sdkConfig) +
                " version:" + version + " base:" + KonguUtils.kongugetBaseVersion() + " mediation:" + adStatus + " payment:" + paymentStatus
                + " review:" + reviewStatus + " konguStaticInfo:" + staticInfo.toJson());
        // the attribution module is optional
        final KonguAttributionInterface attribution = kongugetAttrInstance();
        kongulog("game_start", new HashMap<String, String>() {
            {
                put("model", staticInfo.model);
                put("band", staticInfo.band);
                put("network", staticInfo.network);
                put("is_vpn", Integer.toString(staticInfo.isVpn));
                put("is_proxy", Integer.toString(staticInfo.isProxy));
                put("version", "native" + version);
                put("debug", Boolean.toString(sdkConfig.debug));
                // Attribution fields are sent as empty strings when no attribution module was
                // found.
                put("attr_name", attribution == null ? "" : attribution.getAttributionType());
                put("attr_version", attribution == null ? "" : attribution.getAttributionVersion());
                put("base_version", KonguUtils.kongugetBaseVersion());
                put("ad_mediation_type", mediationType);
                put("ad_mediation_version", mediationVersion);
                put("channel", sdkConfig.androidRychannel);
                put("adtag", sdkConfig.adtag);
                // The full start config is sent as Base64 of its JSON, so its quotes and braces
                // cannot clash with the event format.
                put("start_config", Base64.encodeToString(gson.toJson(sdkConfig).getBytes(), Base64.DEFAULT));
            }
        });

        HeartbeatHandler.instance.restartHeartbeat();
        if (attribution != null) {
            attribution.getAttributionInfo();
        }
        // Set before the callback runs, so code in the callback can already use the consent and
        // privacy methods that require a finished start.
        initState = 2;
        startCallback.callback(true, "sdk start");
    }

    /**
     * Hands the region flag and a status callback to the consent manager, then starts the consent
     * update on the UI thread.
     */
    private static void initUMP(final boolean isEuropean) {
        KonguConsentManager consentManager = KonguConsentManager.instance;
        consentManager.europeanUser = isEuropean;
        Activity currentActivity = activity;
        KonguConsentManager.ConsentCallback consentCallback = new KonguConsentManager.ConsentCallback() {
            @Override
            public void onConsentStatus(int statusCode, String message) {
                HashMap<String, String> data;
                // Status codes 0 to 3 map to the four ump_upload labels. Any other code returns
                // early and logs nothing.
                switch (statusCode) {
                    case 0:
                        data = new HashMap<String, String>(2) {{
                            put("status", "nopop");
                            put("message", message);
                        }};
                        break;
                    case 1:
                        data = new HashMap<String, String>(2) {{
                            put("status", "popandtrue");
                            put("message", message);
                        }};
                        break;
                    case 2:
                        data = new HashMap<String, String>(2) {{
                            put("status", "popandfalse");
                            put("message", message);
                        }};
                        break;
                    case 3:
                        data = new HashMap<String, String>(2) {{
                            put("status", "onpopandnoteea");
                            put("message", message);
                        }};
                        break;
                    default:
                        return;
                }
                kongulog("ump_upload", data);
            }

            @Override
            public void onConsentError(int reason, String message) {
                Log.e(TAG, String.format("ump gather failed, %d - %s", reason, message));
            }
        };
        // With no activity the consent form cannot be shown. This is reported as status 0
        // ("nopop") and as error 400.
        if (currentActivity == null) {
            Log.e("KonguUMP", "show ump failed, missing activity");
            consentCallback.onConsentStatus(0, "show ump failed, missing activity");
            consentCallback.onConsentError(400, "show ump failed, missing activity");
        } else {
            // The consent manager keeps the activity and callback, so the runnable and later
            // consent callbacks work against them.
            consentManager.activity = currentActivity;
            consentManager.callback = consentCallback;
            currentActivity.runOnUiThread(new ConsentUpdateRunnable(consentCallback, currentActivity));
        }
    }

    /**
     * Each failure calls again with one fewer attempt. Starting at 3, the chain goes 3, 2, 1, and
     * at 0 the address becomes "failed" and checkStart reports the failed start.
     */
    private static void requestClientIp(final int retry) {
        try {
            if (retry <= 0) {
                clientIp = "failed";
                checkStart();
                return;
            }
            // The service answers with the bare address as text, which onResponse stores.
            String url = "https://ipv4.icanhazip.com";
            Request request = new Request.Builder().url(url).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "request client ip onFailure", e);
                    requestClientIp(retry - 1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String ip;
                        try {
                            // Trailing newlines, tabs and carriage returns are stripped, so the
                            // stored value is just the address.
                            ip = response.body().string().trim().replace("\n", "").replace("\t", "")
                                    .replace("\r", "");
                        } catch (IOException e) {
                            // a body cut off while being read fails like the request
                            onFailure(call, e);
                            return;
                        }
                        Log.i(TAG, "rci: " + ip);
                        // The value is set before checkStart runs, so checkStart sees a resolved
                        // address and can complete the start.
                        clientIp = ip;
                        checkStart();
                    } else {
                        // The unsuccessful response is closed before retrying, so its connection
                        // is released.
                        response.close();
                        requestClientIp(retry - 1);
                    }
                }
            });
        } catch (Exception e) {
            // If building or queueing the request throws, clientIp keeps its current value and
            // checkStart proceeds only if the address is already known.
            Log.e(TAG, "request client ip error", e);
            checkStart();
        }
    }

    /**
     * Fetches the region from the game server and starts the consent flow from it. Retries are
     * posted to the main thread with no delay.
     */
    private static void requestInit(final int retry) {
        Log.d(TAG, String.format("request init, retry: %d", retry));
        try {
            // After all attempts fail, the consent flow still runs and treats the user as
            // European.
            if (retry <= 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.w(TAG, "request init failed, default eea");
                        initUMP(true);
                    }
                });
                return;
            }
            String path = "/api/init";
            String url = String.format("https://%s%s", sdkConfig.gameUrl, path);
            Request request = new Request.Builder().url(url).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "request init onFailure=>" + e.getMessage(), e);
                    mainHandler.postDelayed(() -> requestInit(retry - 1), 0);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (response.isSuccessful()) {
                            String data = response.body().string()
                                    .trim().replace("\n", "").replace("\t", "").replace("\r", "");
                            Log.i(TAG, "init: " + data);
                            JSONObject json = new JSONObject(data);
                            String dataKey = "data";
                            JSONObject dataJson = json.has(dataKey) ? json.getJSONObject(dataKey) : null;
                            if (dataJson != null) {
                                String isEuropeanKey = "isEuropean";
                                // A missing flag counts as European. {"data":{}} gives true and
                                // {"data":{"isEuropean":false}} gives false. A reply without
                                // "data" starts no consent flow.
                                boolean isEuropean = !dataJson.has(isEuropeanKey) || dataJson.getBoolean(isEuropeanKey);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initUMP(isEuropean);
                                    }
                                });
                            }
                        } else {
                            response.close();
                            mainHandler.postDelayed(() -> requestInit(retry - 1), 0);
                        }
                    } catch (IOException e) {
                        // a body cut off while being read fails like the request
                        onFailure(call, e);
                    } catch (Exception exception) {
                        // Other errors, such as JSON that will not parse, are only logged and are
                        // not retried.
                        Log.e(TAG, "request init error2", exception);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "request init error", e);
        }
    }

    /**
     * Maps both outcomes of the review module onto one listener call. Without the module the
     * listener gets false at once.
     */
    public static void kongushowGoogleInAppReview(Activity activity, KonguInAppReview inAppReview) {
        if (googleReviewInterface == null) {
            inAppReview.onReviewResult(false, "google review module not found");
            return;
        }
        googleReviewInterface.showGoogleReview(activity, new QuaraVioCallback<KonguGoogleReviewResult>() {
            @Override
            public void success(KonguGoogleReviewResult result) {
                inAppReview.onReviewResult(result.success, result.message);
            }

            @Override
            public void fail(KonguState state) {
                inAppReview.onReviewResult(false, state.toString());
            }
        });
    }

    /**
     * Passing the same activity again does nothing. Otherwise every module that was found is moved
     * to the new activity.
     */
    public static void kongutoggleActivity(Activity newActivity) {
        if (newActivity == activity) {
            return;
        }

        activity = newActivity;
        if (kongugetAdInstance() != null) {
            kongugetAdInstance().toggleActivity(newActivity);
        }
        if (kongugetAttrInstance() != null) {
            kongugetAttrInstance().toggleActivity(newActivity);
        }
        if (kongugetUserPaymentInterface() != null) {
            kongugetUserPaymentInterface().toggleActivity(newActivity);
        }
    }

    /**
     * Area 0, 1 and 2 map to 1, 2 and 3; any other value keeps the default of 1. The setting is
     * stored on the consent manager.
     */
    public static void kongusetDebugGeography(int area) {
        int debugGeography = 1;
        switch (area) {
            case 0:
                debugGeography = 1;
                break;
            case 1:
                debugGeography = 2;
                break;
            case 2:
                debugGeography = 3;
                break;
        }
        KonguConsentManager.instance.debugGeography = debugGeography;
    }

    /**
     * Requires a finished start and a current activity. When either is missing the error is only
     * logged and the listener is not called.
     */
    public static void kongushowPrivacyOptionsForm(GoogleUMPListener listener) {
        String error;
        if (initState != 2) {
            error = "Must be initialized first";
        } else {
            Activity currentActivity = activity;
            if (currentActivity != null) {
                KonguConsentManager.PrivacyOptionsCallback privacyOptionsCallback =
                        new KonguConsentManager.PrivacyOptionsCallback() {
                            @Override
                            public void onSuccess() {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }

                            @Override
                            public void onFailed(int errorCode, String errorMsg) {
                                if (listener != null) {
                                    listener.onFailed(errorCode, errorMsg);
                                }
                            }
                        };
                if (currentActivity == null) {
                    Log.e("KonguUMP", "show ump privacy options failed, missing activity");
                    if (listener != null) {
                        listener.onFailed(400, "show ump privacy options failed, missing activity");
                    }
                } else {
                    // The consent manager keeps the callback, and the runnable on the UI thread
                    // shows the form with it.
                    KonguConsentManager consentManager = KonguConsentManager.instance;
                    consentManager.activity = currentActivity;
                    consentManager.privacyOptionsCallback = privacyOptionsCallback;
                    currentActivity.runOnUiThread(new PrivacyOptionsRunnable(currentActivity));
                }
                return;
            }
            error = "show privacy options form failed, missing activity";
        }
        Log.e(TAG, error);
    }

    /**
     * Joins all lines with no separators and returns null if the asset cannot be opened or read.
     * The reader is closed in every case.
     */
    private static String tryReadAssetsFile(Context context, String fileName) {
        BufferedReader reader = null;
        StringBuilder builder;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            String line;
            builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Returns "{}" until the start has finished, then the consent JSON from the manager.
     */
    public static String kongugetUMPParameters() {
        if (initState != 2) {
            Log.e(TAG, "Must be initialized first");
            return "{}";
        }
        return KonguConsentManager.getConsentJson();
    }

    /**
     * True only after a finished start, for a European user, once consent information exists and
     * reports the privacy options as required.
     */
    public static boolean konguisPrivacyOptionsRequired() {
        if (initState != 2) {
            Log.e(TAG, "Must be initialized first");
            return false;
        }
        KonguConsentManager consentManager = KonguConsentManager.instance;
        ConsentInformation consentInformation = consentManager.consentInformation;
        return consentInformation != null && consentManager.europeanUser
                && consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Polls once a second until both the ad and the payment status are set. It blocks the calling
     * thread the whole time.
     */
    private static void waitForAsyncMsg() {
        do {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            if (adStatus != null && adStatus.length() > 0
                    && paymentStatus != null && paymentStatus.length() > 0) {
                Log.i(TAG, "waitForAsyncMsg finish and exit" + adStatus + " " + paymentStatus);
                break;
            } else {
                Log.i(TAG, "waitForAsyncMsg waitting");
            }

        } while (true);
    }


    /**
     * Forwards resume to every module that was found and restarts the heartbeat. It is ignored
     * until the start has finished.
     */
    public static void konguonResume(Context context) {
        if (initState == 2) {
            if (kongugetAdInstance() != null) {
                kongugetAdInstance().onResume(context);
            }
            if (kongugetAttrInstance() != null) {
                kongugetAttrInstance().onResume(context);
            }
            if (kongugetUserPaymentInterface() != null) {
                kongugetUserPaymentInterface().onResume(context);
            }
            HeartbeatHandler.instance.restartHeartbeat();
        }
    }

    /**
     * Pauses the modules and stops the heartbeat by removing its pending code-19 messages. It also
     * shortens the next delay by the time used since the last beat.
     */
    public static void konguonPause(Context context) {
        if (initState == 2) {
            if (kongugetAdInstance() != null) {
                kongugetAdInstance().onPause(context);
            }
            if (kongugetAttrInstance() != null) {
                kongugetAttrInstance().onPause(context);
            }
            if (kongugetUserPaymentInterface() != null) {
                kongugetUserPaymentInterface().onPause(context);
            }
            HeartbeatHandler heartbeatHandler = HeartbeatHandler.instance;
            heartbeatHandler.removeMessages(19);
            long now = System.currentTimeMillis();
            long usedMillis = now - heartbeatHandler.lastBeatTime;
            // For example, a next delay of 60000 ms with the last beat 20000 ms ago leaves 40000
            // ms.
            heartbeatHandler.nextDelayMillis = heartbeatHandler.nextDelayMillis - usedMillis;
            Log.d(TAG, "onStopHeartBeat useHeartSeconds: " + usedMillis
                    + " nextTimeHeartSeconds: " + heartbeatHandler.nextDelayMillis);
        }
    }

    public static String getClientIp() {
        return clientIp;
    }


    /**
     * Each null argument is sent as an empty string, so the event always carries all four keys.
     */
    public static void konguuploadIntoGame(String serverId,String serverName,
                                           String roleId,String roleName){
        kongulog("CLIENT_INTO_GAME", new HashMap<String, String>() {
            {
                put("server_id", serverId==null?"":serverId);
                put("server_name", serverName==null?"":serverName);
                put("role_id", roleId==null?"":roleId);
                put("role_name", roleName==null?"":roleName);
            }
        });
    }

}
