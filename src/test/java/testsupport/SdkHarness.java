package testsupport;

import android.provider.Settings;

import com.quaravio.konguandroidsdk.KonguAndroidSDK;
import com.quaravio.konguuserpayment.HttpClientHolder;

import android.content.Context;

import com.cocos.game.AppActivity;

import java.util.function.BooleanSupplier;

import local.gameserver.GameServerStub;
import okhttp3.OkHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: the loopback game-server stand-in and the SDK's public OkHttp clients pointed at it. */
public final class SdkHarness {
    private static GameServerStub server;
    private static OkHttpClient sdkClient, payClient;

    private SdkHarness() {}

    /** One stand-in server per JVM (class loader), started on first use. */
    public static synchronized GameServerStub server() {
        if (server == null) server = GameServerStub.start();
        return server;
    }

    /**
     * Swaps every public static OkHttpClient of the code for one that goes to server(); repeat calls are harmless.
     * Also gives Robolectric's device the ANDROID_ID a real device has, which the server calls carry.
     */
    public static synchronized void redirectClients() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        if (sdkClient == null) {
            sdkClient = server().redirect(KonguAndroidSDK.httpClient);
            payClient = server().redirect(HttpClientHolder.client);
        }
        KonguAndroidSDK.httpClient = sdkClient;
        HttpClientHolder.client = payClient;
    }

    /** Runs the main looper (where OkHttp callbacks post their results) until cond holds or timeoutMs passes. */
    public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Launches AppActivity with the privacy choice already stored, against server(), and waits until the SDK start has finished. */
    public static void startSdk() {
        redirectClients();
        AppActivity first = Robolectric.buildActivity(AppActivity.class).get();
        first.getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE).edit().putBoolean("PrivacyAcceptedKey", true).commit();
        Robolectric.buildActivity(AppActivity.class).setup();
        if (!idleUntil(() -> KonguAndroidSDK.initState == 2, 15000)) {
            throw new AssertionError("SDK start did not finish, initState " + KonguAndroidSDK.initState);
        }
    }
}
