/*
 * Loads Firebase Remote Config values and passes them to the shared online-config store as string
 * pairs. konguinit applies the fetch settings and defaults, creates a main-thread handler and
 * starts the first attempt. When an attempt fails, kongutryFetch schedules itself again five
 * seconds later until retryCount runs out, then reports failure. The retry counter lives on the
 * singleton and is never reset, so every attempt from this instance draws on the same count.
 */
package com.quaravio.kongufirebase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.quaravio.base.other.KonguOnlineConfig;
import com.quaravio.base.other.KonguOnlineParamPair;

import java.util.ArrayList;
import java.util.Map;

/**
 * 从firebase获取在线参数
 */
public class KonguFirebaseOnlineParams {

    public static KonguFirebaseOnlineParams instance = new KonguFirebaseOnlineParams();

    public Activity activity = null;
    public FirebaseRemoteConfig remoteConfig = null;

    public Handler handler = null;
    /**
     * Retries after the first attempt; with 5, one konguinit call makes at most six attempts in
     * all.
     */
    public int retryCount = 5;

    private void kongutryFetch() {
        Log.d("KonguFirebaseOnlineParams", "tryFetch");
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            Boolean updated = task.getResult();
                            Log.d("KonguFirebaseOnlineParams", "Config params updated: " + updated);

                            // getAll returns every active value, including the XML defaults, and
                            // each value is converted with asString.
                            Map<String, FirebaseRemoteConfigValue> allParameters = remoteConfig.getAll();
                            ArrayList<KonguOnlineParamPair> list = new ArrayList<>();

                            for (Map.Entry<String, FirebaseRemoteConfigValue> entry : allParameters.entrySet()) {
                                String parameterName = entry.getKey();
                                String parameterValue = entry.getValue().asString();
                                list.add(new KonguOnlineParamPair(parameterName, parameterValue));
                                Log.d("KonguFirebaseOnlineParams", "Config params add " + parameterName + " " + parameterValue);
                            }

                            KonguOnlineConfig.instance.kongufetchSuccess(list);
                        } else {
                            // Trace: the count goes 5 to 4 after the first failure and so on down
                            // to 0. A failure at 0 skips the retry and calls kongufetchFail.
                            if (retryCount > 0) {
                                Log.e("KonguFirebaseOnlineParams", "fetch online params fail and retry after 5 seconds retry Time " + retryCount);
                                retryCount--;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        instance.kongutryFetch();
                                    }
                                }, 5 * 1000);
                            } else {
                                Log.e("KonguFirebaseOnlineParams", "fetch online params fail and retry all");
                                KonguOnlineConfig.instance.kongufetchFail();
                            }

                        }
                    }
                });
    }

    public void konguinit(Activity context) {
        activity = context;
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .setFetchTimeoutInSeconds(30)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults come from the bundled XML resource, so getAll also returns those keys.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // Created before the first fetch, because the failure path posts its retries to this
        // handler on the main thread.
        handler = new Handler(Looper.getMainLooper());

        kongutryFetch();
    }
}
