/*
 * Listener proxies that implement any listener interface without a written class, each call going
 * into one shared list, plus helpers that run or advance the paused main looper.
 */
package com.quaravio.kongumax;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaravio.base.kongusdkad.KonguNativeAdView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test listeners that record every call as "method:firstArg", and main-looper helpers. */
class Recorder {
    final List<String> calls = new ArrayList<>();
    final List<KonguNativeAdView> nativeViews = new ArrayList<>();

    @SuppressWarnings("unchecked")
    <T> T of(Class<T> type) {
        // Object methods are answered without recording: equals by identity, hashCode as 0, and
        // any other, such as toString, with the interface name.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : type.getName();
            }
            // A call with no arguments records just the method name.
            calls.add(m.getName() + (a == null ? "" : ":" + a[0]));
            for (Object o : a == null ? new Object[0] : a) {
                if (o instanceof KonguNativeAdView) nativeViews.add((KonguNativeAdView) o);
            }
            // Returning null suits void listener methods; a method with a primitive return type
            // would get a NullPointerException.
            return null;
        });
    }

    int count(String call) {
        int n = 0;
        for (String c : calls) if (c.equals(call)) n++;
        return n;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This advances the clock by ms and runs every task due by then.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
