/*
 * Writes payment, ad-display and share events to the Android log under one shared tag; each method
 * only logs and returns nothing.
 */
package com.cocos.game;

import android.util.Log;

public class FbUtil {

    private static final String TAG = "syou_facebook";

    public static void logPayOk(String id, String amount)
    {
        Log.i(TAG, "logPayOk:" + id + "," + amount);
    }

    public static void logAdShow()
    {
        Log.i(TAG, "logAdShow.");
    }

    public static void shareUrl(String url, String contentTitle)
    {
        Log.e(TAG, "fail to share " + url);
    }

}
