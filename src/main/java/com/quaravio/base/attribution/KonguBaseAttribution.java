/*
 * Shared delivery logic for attribution providers. A provider passes its result to
 * callAttrCallbackFromThird, and only the first call has any effect. That call stores the result,
 * logs an attr_on event, sends it as a what=0 Message to the registered Handler, and hands it to
 * the callback. The callback can be set before or after the result arrives. Both routes go through
 * callOnce, and its hasCall flag stops a second delivery.
 */
package com.quaravio.base.attribution;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quaravio.base.log.QuaraVioUploadService;

import java.util.HashMap;

public abstract class KonguBaseAttribution implements KonguAttributionInterface {
    public KonguAttributionInfo info;
    public Handler attributionChangeHandler;
    public KonguAttributionCallback callback;

    /**
     * Set by callOnce once the callback has run. It stops a second delivery when the result and
     * the callback registration both reach callOnce.
     */
    public boolean hasCall;
    public String LOG_TAG = "KonguBase";
    /**
     * Volatile so that a set on one thread is visible to a check on another.
     */
    private volatile boolean isCallThird = false;

    public void callAttrCallbackFromThird(final KonguAttributionInfo info){
        if(isCallThird){
            Log.d(LOG_TAG,"attr has call third and skip");
            return;
        }
        isCallThird = true;

        this.info = info;
        // Records which provider produced the result and its values. Any of them may be null.
        QuaraVioUploadService.kongulog("attr_on", new HashMap<String, String>(){{
            put("attr_name", getAttributionType());
            put("attr_version", getAttributionVersion());
            put("attr_id", info.attrid);
            put("network",info.network);
            put("campaign",info.campaign);
            put("adgroup",info.adgroup);
            put("creative",info.creative);
        }});
        // Message.obtain takes a message from the shared pool. The same message object is sent by
        // at most one of the two branches below.
        final Message message = Message.obtain();
        message.what = 0;
        message.obj = this.info;
        if(this.attributionChangeHandler!=null) {
            this.attributionChangeHandler.sendMessage(message);
        }else{
            // handler not registered yet: retry once after a delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(KonguBaseAttribution.this.attributionChangeHandler!=null) {
                        KonguBaseAttribution.this.attributionChangeHandler.sendMessage(message);
                    }
                }
            },3000);
        }

        // With no callback set yet, delivery waits for setKonguAttributionCallback, which calls
        // callOnce once info is present.
        if(this.callback!=null){
            callOnce();
        }
    }

    private void callOnce(){
        if(this.hasCall){
            Log.d(this.LOG_TAG,"attr has call and skip");
        }else {
            Log.d(this.LOG_TAG,"try to call innerAttrCallback");
            this.callback.getAttribution(this.info);
            this.hasCall = true;
        }
    }


    @Override
    public KonguAttributionInfo getAttributionInfo() {
        return this.info;
    }

    @Override
    public void konguregisterAttributionChangeHandler(Handler handler) {
        this.attributionChangeHandler = handler;
    }

    @Override
    public void setKonguAttributionCallback(KonguAttributionCallback callback) {
        this.callback = callback;
        // Covers a callback registered after the result arrived. A callback set after delivery has
        // already happened is not called, because hasCall stays true.
        if(this.info!=null){
            callOnce();
        }
    }

}
