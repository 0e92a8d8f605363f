/*
 * Captures the device id, package, model, brand and the active network's transport, VPN and proxy
 * flags once, in the constructor. The values are not refreshed later, so a network change after
 * construction is not reflected. toJson serializes the whole object with Gson, so the public field
 * names become the JSON keys.
 */
package com.quaravio.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Device and game facts sent with every request and event.
 */
public class KonguStaticInfo {
    public String deviceid;
    public String gameName;
    public String platform = "android";
    public String pn;
    public String model;
    public String band;
    public String network;
    public int isVpn;
    public int isProxy;

    public KonguStaticInfo(Activity activity, String gameName) {
        this.gameName = gameName;
        this.pn = activity.getPackageName();
        this.deviceid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.model = Build.MODEL;
        this.band = Build.BRAND;
        // Stays "none" when there is no connectivity service or no capabilities for the active
        // network; isVpn then stays 0.
        this.network = "none";
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps != null) {
            // Wi-Fi is checked before cellular, so a network with both transports reports wifi;
            // any other transport reports other.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                network = "wifi";
            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                network = "cellular";
            } else {
                network = "other";
            }
            // Stored as 1 or 0 rather than a boolean, so the JSON carries a number.
            isVpn = caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ? 1 : 0;
        }
        // Only the JVM's http.proxyHost property is checked: 1 when it is set to a non-empty
        // value, else 0.
        isProxy = TextUtils.isEmpty(System.getProperty("http.proxyHost")) ? 0 : 1;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
