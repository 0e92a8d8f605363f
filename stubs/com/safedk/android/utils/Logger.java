// Stand-in for the SafeDK runtime's Logger (com.safedk.android.utils, not served on Maven Central):
// SafeDK-instrumented calls log through android.util.Log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "SafeDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
