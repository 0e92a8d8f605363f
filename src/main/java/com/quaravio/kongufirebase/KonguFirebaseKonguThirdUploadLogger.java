/*
 * Sends app, purchase and ad events to Firebase Analytics, and builds two kinds of ad-revenue
 * events from totals stored in preferences. konguinit must run first: it creates the analytics
 * handle and the preferences, registers this logger with the upload service, and asks the online
 * config for the top5price setting that fills the thresholds. Each ad impression logs
 * AD_IMPRESSION and then goes through konguincRevenue. That method keeps a daily total and a small
 * running total. When the daily total crosses a threshold it sends the matching AdLTV event. When
 * the running total reaches 0.01 it sends the total-revenue event and resets to zero.
 */
package com.quaravio.kongufirebase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaravio.base.log.KonguThirdUploadLogger;
import com.quaravio.base.log.KonguThirdUploadLoggerService;
import com.quaravio.base.other.KonguGetOnlineConfig;
import com.quaravio.base.other.KonguOnlineConfig;
import com.quaravio.base.other.KonguOnlineConfigResult;
import com.quaravio.base.other.KonguOnlineParamPair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class KonguFirebaseKonguThirdUploadLogger implements KonguThirdUploadLogger {

    public FirebaseAnalytics analytics;
    /**
     * Shared instance that the module initializer sets up; all the state below lives on it.
     */
    public static KonguFirebaseKonguThirdUploadLogger instance = new KonguFirebaseKonguThirdUploadLogger();

    /**
     * Daily revenue thresholds. They are filled only from a top5price value with exactly five
     * parts, and each index lines up with adLtvEventNames.
     */
    public List<Double> top5Prices = new ArrayList<>();

    /**
     * Indexed in step with top5Prices; having five names keeps every threshold index in range.
     */
    public String[] adLtvEventNames = {
            "AdLTV_OneDay_Top10Percent",
            "AdLTV_OneDay_Top20Percent",
            "AdLTV_OneDay_Top30Percent",
            "AdLTV_OneDay_Top40Percent",
            "AdLTV_OneDay_Top50Percent",
    };


    public String totalAdsRevenueEvent = "Total_Ads_Revenue_001";

    public static String prefsName = "quaravio_firebase";
    /**
     * Set only in konguinit, and the revenue methods read and write it, so konguinit must be
     * called before any ad impression is reported.
     */
    public SharedPreferences prefs = null;
    public static String lastDateKey = "quaravio_lastdate";
    public static String dateTotalKey = "quaravio_date_total";
    public static String loopTotalKey = "quaravio_loop_total";


    /**
     * Day key in the device's default time zone; a change in this string is what resets the daily
     * total.
     */
    private String getToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }

    private void initTop5price(String initString) {
        try {
            top5Prices.clear();
            Log.i("KonguFirebase", "ready to init the  " + initString);
            // Expects exactly five comma-separated numbers. Any other count leaves the list empty
            // after the clear above, so no threshold events are sent.
            String parts[] = initString.split(",");
            if (parts.length == 5) {
                for (String s : parts) {
                    top5Prices.add(Double.valueOf(s));
                }
            }
        } catch (Exception ex) {
            Log.i("KonguFirebase", "init the value fail  " + initString, ex);
        }
    }

    @Override
    public void konguaddToCart(double price, String currency, String productId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        Bundle bundle2 = new Bundle();
        bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, productId);
        // The product id goes in as the item name inside a nested bundle held in the ITEMS array.
        bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Bundle[]{bundle2});
        analytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
    }

    @Override
    public void konguadShow(String adType, String platform, String networkName, String format, String adUnitId, double revenue) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, platform);
        bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, networkName);
        bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, format);
        bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adUnitId);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
        // Currency is fixed to USD, so the revenue is reported as dollars whatever the ad network
        // used.
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        analytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle);
        // Every impression also adds its revenue to the stored totals.
        konguincRevenue(revenue);
    }

    @Override
    public void kongugameStart() {
        analytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, new Bundle());
    }

    public void konguincRevenue(double revenue) {

        // Both totals persist across launches; when nothing is stored yet they start as an empty
        // date and zero.
        String lastDate = prefs.getString(lastDateKey, "");
        float total = prefs.getFloat(dateTotalKey, 0);
        float loopTotal = prefs.getFloat(loopTotalKey, 0);
        String todayDate = getToday();
        if (lastDate == null)
            lastDate = todayDate;


        // A new day restarts only the daily total; the running total carries over from the
        // previous day.
        if (!todayDate.equals(lastDate)) {
            total = 0;
        }

        Log.i("KonguFirebase", "inc revenue " + lastDate + ", " + total + ", " + loopTotal + " add:" + revenue);

        float oldTotal = total;
        total += (float) revenue;

        // Thresholds are tested against the totals before and after this impression. For example,
        // 0.45 plus 0.10 gives 0.55, which crosses a 0.5 threshold.
        sendTCPAEvent(oldTotal, total);

        loopTotal += revenue;
        float outLoopTotal = 0;
        // Example: a stored 0.008 plus 0.003 makes 0.011, which is sent whole and then stored as
        // zero. A stored 0.008 with nothing added would stay stored for the next impression.
        if (loopTotal >= 0.01) {
            outLoopTotal = 0;
            sendROASEvent(loopTotal);
        } else {
            outLoopTotal = loopTotal;
        }


        Log.i("KonguFirebase", "inc revenue save" + todayDate + " " + total + " " + outLoopTotal);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(lastDateKey, todayDate);
        editor.putFloat(dateTotalKey, total);
        editor.putFloat(loopTotalKey, outLoopTotal);
        // commit writes synchronously, so the new date and totals are saved before the method
        // returns.
        editor.commit();

    }

    public void konguinit(final Activity context) {
        Log.i("KonguFirebase", " init FirebaseThirdUploadLogger");
        analytics = FirebaseAnalytics.getInstance(context);

        KonguThirdUploadLoggerService.konguaddThirdUploadLogger(this);
        prefs = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);


        KonguOnlineConfig.instance.kongugetRemoteConfigAsync(new KonguGetOnlineConfig() {
            @Override
            public void complete(KonguOnlineConfigResult result) {
                // Only a successful result is used. If several pairs carry the key top5price, the
                // last one wins because the loop does not stop early.
                if (!result.konguisSuccess())
                    return;

                String targetValue = null;
                for (KonguOnlineParamPair pair : result.kongugetData()) {
                    if (pair.kongugetKey().equals("top5price")) {
                        targetValue = pair.kongugetValue();
                    }
                }

                if (targetValue != null) {
                    initTop5price(targetValue);
                }
            }
        });

    }


    @Override
    public void konguinitCheckout(double price, String currency, String productId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        Bundle bundle2 = new Bundle();
        bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, productId);
        bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Bundle[]{bundle2});
        analytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    @Override
    public void kongulevel(int level) {
        Bundle bundle = new Bundle();
        bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
        analytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
    }

    @Override
    public void kongulogCustom(String event, Map<String, String> params) {
        Bundle bundle = new Bundle();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        analytics.logEvent(event, bundle);
    }

    @Override
    public void kongulogin() {
        // Login is reported as Firebase's TUTORIAL_BEGIN event.
        analytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, new Bundle());
    }

    @Override
    public void kongupurchase(double price, String currency, String productId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        Bundle bundle2 = new Bundle();
        bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, productId);
        bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Bundle[]{bundle2});
        analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
    }

    @Override
    public void konguregisterEvent() {
        analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, new Bundle());
    }

    @Override
    public void kongusubscription(double price, String currency, String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        // Subscriptions use a custom event name and carry only the value and currency.
        analytics.logEvent("subscription", bundle);
    }


    /**
     * Sends one AdLTV event for each threshold t where fromTotal <= t < endTotal, so one large
     * impression can cross and send several. A total that lands exactly on t fires on the next
     * increase.
     */
    public void sendTCPAEvent(float fromTotal, float endTotal) {
        // An empty list means the top5price setting has not been applied or did not have five
        // parts; in that case only an error log is written.
        if (top5Prices.size() <= 0) {
            Log.e("KonguFirebase", String.format("top5Price.size: %d;", top5Prices.size()));
            return;
        }
        for (int i = 0; i < top5Prices.size(); i++) {
            double threshold = top5Prices.get(i);
            if (fromTotal <= threshold && threshold < endTotal) {

                Bundle bundle = new Bundle();
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, threshold);
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                String event = adLtvEventNames[i];
                Log.i("KonguFirebase", "send " + i + "," + event + " " + threshold);
                analytics.logEvent(event, bundle);
            }
        }
    }

    public void sendROASEvent(float accumulatedRevenue) {
        Bundle bundle = new Bundle();
        // The value is the whole accumulated amount, not just the last impression's revenue.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, accumulatedRevenue);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        Log.i("KonguFirebase", "send " + totalAdsRevenueEvent + " " + accumulatedRevenue);
        analytics.logEvent(totalAdsRevenueEvent, bundle);
    }
}
