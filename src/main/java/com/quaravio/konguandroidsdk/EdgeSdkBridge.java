/*
 * Starts an optional edge SDK by reflection, so the app runs whether or not that library is
 * bundled. The class names are built once in the static initializer. initEdgeSdk returns silently
 * if the SDK class is absent. Otherwise it calls the SDK's static init method with a dynamic proxy
 * of the listener interface, and logHandler forwards that proxy's log events to
 * KonguAndroidSDK.kongulog.
 */
package com.quaravio.konguandroidsdk;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

public class EdgeSdkBridge {
    public static final String sdkClassName;
    public static final String listenerClassName;

    public InvocationHandler logHandler = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                // Only onLogCallback is forwarded, with args[0] as the event type and args[1] as a
                // Map; calls to other listener methods do nothing and return null.
                if ("onLogCallback".equals(method.getName())) {
                    String type = String.valueOf(args[0]);
                    Map map = (Map) args[1];
                    Log.i("Kongu", String.format("e: %s", type));
                    KonguAndroidSDK.kongulog(type, map);
                }

            } catch (Exception e) {
            }
            return null;
        }
    };

    /**
     * The holder class creates the shared instance on its first access.
     */
    public static class EdgeSdkBridgeHolder {
        public static final EdgeSdkBridge INSTANCE = new EdgeSdkBridge();
    }

    static {
        String basePath = String.format("com.%s.core", "pelronex");
        // Produces "com.pelronex.core.EdgeSDK" and "com.pelronex.core.EdgeListener".
        sdkClassName = String.format("%s.%s", basePath, String.format("%sSDK", "Edge"));
        listenerClassName = String.format("%s.%s", basePath, String.format("%sListener", "Edge"));
    }

    public void initEdgeSdk(final Activity activity, final String network, final String appId) {
        Class<?> sdkClass = null;
        try {
            sdkClass = Class.forName(sdkClassName);
        } catch (Exception e) {
        }
        if (sdkClass == null) {
            return;
        }
        try {
            Class<?> listenerClass = Class.forName(EdgeSdkBridge.listenerClassName);
            Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, logHandler);
            // Resolves to edgeOnInit taking (Activity, String, String, listener). It must be
            // static because invoke passes null as the target.
            Method initMethod = sdkClass.getDeclaredMethod(String.format("%sOnInit", "Edge".toLowerCase()), Activity.class, String.class, String.class, listenerClass);
            initMethod.invoke(null, activity, network, appId, listener);
        } catch (Exception e) {
            // Reflection wraps thrown errors in InvocationTargetException, so the cause's message
            // is logged when there is one.
            String error = String.format("i-err-init: %s", String.valueOf((e.getCause() != null ? e.getCause() : e).getMessage()));
            Log.i("Kongu", error, e);
        }
    }
}
