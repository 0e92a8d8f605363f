// Stand-in for the Adjust attribution SDK (not served by a registry). There is no attribution
// server here: a started SDK gives the install a device id and attributes it as organic, telling
// the listener on the main thread as the real SDK does once its server answers.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustAttribution attribution;
    private static boolean enabled;
    public static final List<AdjustThirdPartySharing> thirdPartySharings = new ArrayList<>();

    public static String getSdkVersion() {
        return "android5.0.0";
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        Log.i(TAG, "third party sharing " + sharing.granularOptions);
        thirdPartySharings.add(sharing);
    }

    public static void onCreate(final AdjustConfig config) {
        Log.i(TAG, "start " + config.appToken + " " + config.environment);
        enabled = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (attribution == null) {
                    attribution = new AdjustAttribution();
                    attribution.network = "Organic";
                    attribution.adid = UUID.randomUUID().toString().replace("-", "");
                }
                if (config.attributionListener != null) {
                    config.attributionListener.onAttributionChanged(attribution);
                }
            }
        });
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    public static String getAdid() {
        return attribution == null ? null : attribution.adid;
    }

    public static void onResume() {
        Log.d(TAG, "resume " + enabled);
    }

    public static void onPause() {
        Log.d(TAG, "pause " + enabled);
    }
}
