/*
 * Starts the edge SDK once attribution data arrives on the given Looper. A message with what 0
 * carries a KonguAttributionInfo in obj, and its network, the stored activity and the app id go to
 * EdgeSdkBridge.initEdgeSdk.
 */
package com.quaravio.konguandroidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quaravio.base.attribution.KonguAttributionInfo;

public class AttributionHandler extends Handler {
    public final EdgeSdkBridge bridge;
    public final Activity activity;
    public final String appId;

    public AttributionHandler(EdgeSdkBridge bridge, Looper looper, Activity activity, String appId) {
        super(looper);
        this.bridge = bridge;
        this.activity = activity;
        this.appId = appId;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            // Messages with any other what value are ignored, and any exception during the cast or
            // the init call is swallowed.
            if (msg.what == 0) {
                String network = ((KonguAttributionInfo) msg.obj).network;
                bridge.initEdgeSdk(activity, network, appId);
            }
        } catch (Exception e) {
        }
    }
}
