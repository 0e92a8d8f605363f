/*
 * Shared holder for remote config pairs that queues async requests until a fetch reports back.
 * Callers register through kongugetRemoteConfigAsync, and the fetch side calls kongufetchSuccess
 * or kongufetchFail. Those methods run the queued callbacks on the fetch side's own thread while
 * holding the lock.
 */
package com.quaravio.base.other;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class KonguOnlineConfig {
    public static KonguOnlineConfig instance = new KonguOnlineConfig();
    private List<KonguGetOnlineConfig> successList = new ArrayList<>();
    private List<KonguOnlineParamPair> data = null;
    /**
     * kongufetchSuccess writes this after data, so a reader that sees true through this volatile
     * also sees that data.
     */
    private volatile boolean hasFinish = false;

    /**
     * hasFinish stays false and the queue is kept, so these callbacks hear a later success too.
     * New requests keep queueing.
     */
    public synchronized void kongufetchFail() {
        Log.i("KonguOnlineConfig","fetch online config fail");
        for (KonguGetOnlineConfig konguGetOnlineConfig : successList) {
            konguGetOnlineConfig.complete(new KonguOnlineConfigResult(false,null));
        }
    }

    /**
     * successList is never cleared, so a second success call notifies every earlier callback
     * again.
     */
    public synchronized void kongufetchSuccess(List<KonguOnlineParamPair> data) {
        Log.i("KonguOnlineConfig","fetch online config success");
        this.data = data;
        hasFinish = true;
        for (KonguGetOnlineConfig konguGetOnlineConfig : successList) {
            konguGetOnlineConfig.complete(new KonguOnlineConfigResult(true,data));
        }
    }

    public synchronized void kongugetRemoteConfigAsync(KonguGetOnlineConfig konguGetOnlineConfig){
        if(hasFinish){
            konguGetOnlineConfig.complete(new KonguOnlineConfigResult(true,data));
        }else{
            successList.add(konguGetOnlineConfig);
        }
    }

    public List<KonguOnlineParamPair> kongugetRemoteConfigSync(){
        if(hasFinish){
            return data;
        }else{
            return null;
        }
    }

}
