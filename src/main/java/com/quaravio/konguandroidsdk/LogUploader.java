/*
 * Turns each event into a JSON body of type, uid, client time, a copy of the params and the static
 * info, and posts it with the SDK's shared OkHttp client and Gson. A failed request is only logged
 * and never retried. log returns false only when building the request throws. uid is volatile, so
 * a setUid call from another thread is seen by later events.
 */
package com.quaravio.konguandroidsdk;

import android.app.Activity;
import android.util.Log;

import com.quaravio.base.KonguStaticInfo;
import com.quaravio.base.QuaraVioConfig;
import com.quaravio.base.log.QuaraVioUploader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends each event to the game server's /api/log with the static info and the player's uid.
 * The request is asynchronous: log returns true once the event has been handed to the client.
 */
public class LogUploader implements QuaraVioUploader {
    private static final String TAG = "QuaraVioLog";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final KonguStaticInfo staticInfo;
    private final QuaraVioConfig config;
    /**
     * Empty until setUid is called; events sent before then carry an empty uid.
     */
    private volatile String uid = "";

    public LogUploader(Activity activity, KonguStaticInfo staticInfo, QuaraVioConfig config) {
        this.staticInfo = staticInfo;
        this.config = config;
    }

    @Override
    public boolean log(String type, Map<String, String> params) {
        try {
            Map<String, Object> body = new HashMap<>();
            body.put("type", type);
            body.put("uid", uid);
            // Device clock in epoch milliseconds, not server time.
            body.put("time", System.currentTimeMillis());
            // Copied because Gson writes the callers' anonymous map subclasses as null.
            body.put("params", params == null ? null : new HashMap<>(params));
            // Gson writes the KonguStaticInfo fields here as a nested object, not as its toJson
            // string.
            body.put("staticInfo", staticInfo);
            String url = String.format("https://%s%s", config.gameUrl, "/api/log");
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(KonguAndroidSDK.gson.toJson(body), JSON)).build();
            // enqueue runs the call on OkHttp's dispatcher threads, so these callbacks arrive off
            // the calling thread.
            KonguAndroidSDK.httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "log " + type + " fail", e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Closed without reading the body, which releases the connection; the reply
                    // and its status code are ignored.
                    response.close();
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, "log " + type + " error", e);
            return false;
        }
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }
}
