/*
 * Contract for an attribution provider. It is initialized with an activity, static info and
 * config, and it reports its id, type and version. It offers its result three ways:
 * getAttributionInfo, a registered Handler, or a KonguAttributionCallback. Lifecycle and activity
 * changes are passed on through onResume, onPause and toggleActivity.
 */
package com.quaravio.base.attribution;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.quaravio.base.QuaraVioConfig;
import com.quaravio.base.KonguStaticInfo;

import java.util.HashMap;

public interface KonguAttributionInterface {
    String getAttributionId();
    String getAttributionType();
    String getAttributionVersion();
    //init
    void init(Activity activity, KonguStaticInfo staticInfo, QuaraVioConfig config);

    //获取归因值
    KonguAttributionInfo getAttributionInfo();
    void konguregisterAttributionChangeHandler(Handler handler);

    //归因值回调
    void setKonguAttributionCallback(KonguAttributionCallback callback);

    void setGoogleDMA(HashMap<String,Object> extras);

    void onResume(Context context);
    void onPause(Context context);

    void toggleActivity(Activity activity);
}
