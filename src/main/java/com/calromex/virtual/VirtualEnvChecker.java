package com.calromex.virtual;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

public class VirtualEnvChecker {
    private final String[] blockedPathMarkers;

    public VirtualEnvChecker() {
        blockedPathMarkers = new String[]{
                new String(Base64.decode("5bCP5piOwrflkIzlrabkv67mlLkK5Y6757uZ5Liq5YWz5rOo5ZGXfg==", Base64.DEFAULT)),
                new String(Base64.decode("5bCP5piOwrflkIzlrabkv67mlLkK5Y6757uZ5Liq5YWz5rOo5ZGXfg==", Base64.DEFAULT)),
                new String(Base64.decode("5bCP5piOwrflkIzlrabkv67mlLkK5Y6757uZ5Liq5YWz5rOo5ZGXfg==", Base64.DEFAULT))
        };
    }

    public void scheduleCheck(final Context context) {
        if (isOutsideVirtualSpace(context)) {
            // Posts the task only when no marker matched, delaying it by 1500 ms. new Handler()
            // binds to the calling thread's Looper, so this must be called on a thread that has
            // one.
            new Handler().postDelayed(new DelayedTask(context), 1500);
        }
    }

    /**
     * 应用文件目录路径不包含任何标记时返回 true
     */
    private boolean isOutsideVirtualSpace(Context context) {
        String appFilePath = context.getApplicationContext().getFilesDir().getAbsolutePath();
        for (String blockedMarker : blockedPathMarkers) {
            // One match among the markers is enough to skip the task.
            if (appFilePath.contains(blockedMarker)) {
                return false;
            }
        }
        return true;
    }

    public static void checkEnvironment(Context context) {
        new VirtualEnvChecker().scheduleCheck(context);
    }

    // run 由本地代码实现，类加载时注册本地方法
    private static class DelayedTask implements Runnable {
        final Context context;

        static {
            // run() is native and has to be registered before its first call. This static block
            // does that when the class initialises.
            DtcLoader.registerNativesForClass(1, DelayedTask.class);
            Hidden0.special_clinit_1_20(DelayedTask.class);
        }

        DelayedTask(Context context) {
            this.context = context;
        }

        @Override
        public native void run();
    }
}
