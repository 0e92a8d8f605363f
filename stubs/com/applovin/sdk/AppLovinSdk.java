// Stand-in for the AppLovin MAX SDK (not served by a registry): one SDK instance per process,
// initialize answers on the main thread; also holds the ad server's answers for every MAX format.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    /** Ad server side: units it answers with "no fill", and units whose ads fail to display. */
    public static final Set<String> noFillUnitIds = Collections.synchronizedSet(new HashSet<String>());
    public static final Set<String> displayFailUnitIds = Collections.synchronizedSet(new HashSet<String>());

    private static AppLovinSdk instance;
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, final SdkInitializationListener listener) {
        Log.d("AppLovinSdk", "initialize " + config.sdkKey + " " + config.mediationProvider);
        runOnMain(new Runnable() {
            public void run() {
                if (listener != null) listener.onSdkInitialized(configuration);
            }
        });
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger");
    }

    /** All MAX callbacks arrive on the main thread. */
    public static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
