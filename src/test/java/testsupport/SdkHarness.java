package testsupport;

import android.provider.Settings;

import com.quaravio.konguadjust.KonguAdjustAttribution;
import com.quaravio.konguandroidsdk.KonguAndroidSDK;
import com.quaravio.konguandroidsdk.KonguConsentManager;
import com.quaravio.konguuserpayment.HttpClientHolder;

import androidx.startup.InitializationProvider;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import local.gameserver.GameServerStub;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    /** The client, but the next n responses to a URL containing part lose the connection while their body is read. */
    public static OkHttpClient cutBodies(OkHttpClient client, String part, int n) {
        AtomicInteger left = new AtomicInteger(n);
        return client.newBuilder().addInterceptor(chain -> {
            Response r = chain.proceed(chain.request());
            String url = chain.request().header("X-Original-Host") + chain.request().url().encodedPath();
            if (!url.contains(part) || left.getAndDecrement() <= 0) return r;
            return r.newBuilder().body(ResponseBody.create(null, -1, Okio.buffer(new ForwardingSource(r.body().source()) {
                public long read(Buffer sink, long count) throws IOException {
                    throw new IOException("connection reset");
                }
            }))).build();
        }).build();
    }

    /**
     * Creates the manifest's content provider before the launch, as Android does at a process start and Robolectric
     * doesn't: androidx.startup's InitializationProvider, which starts ProcessLifecycleOwner on this application.
     * What it starts is process-wide and starts once, so only one test of a JVM calls this.
     */
    public static void createProviders() {
        Robolectric.setupContentProvider(InitializationProvider.class);
    }

    /**
     * The player leaves the app and comes back: the activity stops, ProcessLifecycleOwner's delayed pause and stop
     * (700 ms) run, then the activity restarts and resumes.
     */
    public static void toBackgroundAndBack(ActivityController<?> launched) {
        launched.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        launched.restart().resume();
        ShadowLooper.idleMainLooper();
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

    /** Undoes a start, as a new process would have it, so that a test can start the SDK again. */
    public static void resetStart() {
        KonguAndroidSDK.initState = 0;
        KonguAndroidSDK.adStatus = KonguAndroidSDK.paymentStatus = KonguAndroidSDK.reviewStatus = KonguAndroidSDK.configStatus = "";
        KonguAndroidSDK.clientIp = "none";
        KonguConsentManager.instance.initialized.set(false);
        KonguAndroidSDK.attributionInterface = new KonguAdjustAttribution();
        if (KonguAndroidSDK.kongugetUserPaymentInterface() != null) {
            KonguAndroidSDK.kongugetUserPaymentInterface().logout(); // a new process holds no account in memory
        }
    }
}
