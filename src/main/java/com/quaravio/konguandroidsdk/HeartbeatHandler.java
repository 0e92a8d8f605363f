/*
 * Sends heartbeat logs on the main looper at growing intervals. restartHeartbeat schedules message
 * 19 after nextDelayMillis. Each handled message adds the interval just waited to duration, logs
 * native_heartbeat with that total in seconds, advances the interval index until the last entry
 * and schedules the next beat. The delays therefore run 10, 20 and 30 seconds, then 60 seconds
 * from then on.
 */
package com.quaravio.konguandroidsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quaravio.base.log.QuaraVioUploadService;

import java.util.HashMap;

public class HeartbeatHandler extends Handler {

    public final int[] interval = new int[]{10, 20, 30, 60};
    public int positionIndex = 0;
    public int maxPosition = 3;
    public long nextDelayMillis = interval[positionIndex] * 1000;
    public long lastBeatTime = 0;
    public long duration = 0;

    public HeartbeatHandler(Looper looper) {
        super(looper);
    }

    public static HeartbeatHandler instance = new HeartbeatHandler(Looper.getMainLooper());

    public void restartHeartbeat() {
        lastBeatTime = System.currentTimeMillis();
        // The index and duration are not reset, so a restart resumes at the current interval.
        sendEmptyMessageDelayed(19, nextDelayMillis);
        Log.d("QuaraVio", "onReStartHeartBeat onReStartHeartBeat--nextTimeHeartSeconds: " + nextDelayMillis);
    }

    @Override
    public void handleMessage(Message msg) {
        // Sums scheduled intervals rather than measured time; after beats at 10, 20, 30 and 60
        // seconds, passTime is 120.
        duration += interval[positionIndex];
        Log.d("QuaraVio", "durtaion: " + duration + " curPos: " + positionIndex);

        QuaraVioUploadService.kongulog("native_heartbeat", new HashMap<String, String>() {
            {
                put("passTime", Long.toString(getDuration(HeartbeatHandler.this)));
            }
        });

        lastBeatTime = System.currentTimeMillis();
        // maxPosition 3 is the last index of interval, so the delay settles at 60 seconds.
        if (positionIndex < maxPosition) {
            positionIndex++;
        }
        nextDelayMillis = interval[positionIndex] * 1000;
        sendEmptyMessageDelayed(19, nextDelayMillis);
        super.handleMessage(msg);
    }

    public static long getDuration(HeartbeatHandler handler) {
        return handler.duration;
    }

}
