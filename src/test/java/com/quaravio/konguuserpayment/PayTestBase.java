/*
 * Sets up each Robolectric test with a fresh activity, the SDK's payment module initialised
 * against the loopback game server, and an uploader that records every event into a list. Teardown
 * puts the earlier uploader back and clears the billing flag. Tests make asynchronous calls with
 * Got, a callback that stores either success data or a failure state. They then wait with await,
 * which steps the main looper's clock 50 ms at a time until a condition holds or 1500 steps pass.
 * Database reads go through offMain, and joinSdk must redirect the clients and build the config
 * before join runs, leaving each test logged out.
 */
package com.quaravio.konguuserpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.quaravio.base.KonguStaticInfo;
import com.quaravio.base.QuaraVioConfig;
import com.quaravio.base.log.QuaraVioUploadService;
import com.quaravio.base.log.QuaraVioUploader;
import com.quaravio.base.userpayment.KonguLOGIN_TYPE;
import com.quaravio.base.userpayment.KonguLoginResult;
import com.quaravio.base.userpayment.KonguState;
import com.quaravio.base.userpayment.KonguUserPaymentInterface;
import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.konguandroidsdk.KonguAndroidSDK;
import com.quaravio.konguuserpayment.services.local.GameOrderDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import local.gameserver.GameServerStub;
import testsupport.SdkHarness;

/**
 * Joins the SDK's payment module (KonguAndroidSDK.kongugetUserPaymentInterface()) the way the SDK's
 * start does, with a fresh activity per test, against the loopback game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase {
    protected Activity activity;
    protected GameServerStub server;
    protected KonguUserPaymentInterface pay;
    protected QuaraVioConfig config;
    /** Uploaded events as "TYPE {params}". */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The uploader that was installed before this test; leave restores it so the recording
     * uploader does not outlive the test.
     */
    private QuaraVioUploader savedUploader;

    @Before
    public void joinSdk() {
        // setup() takes the activity through create, start and resume, so the module gets a live
        // activity that it can start other screens from.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's device has no ANDROID_ID (the device id the SDK sends)
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The server is shared by the whole JVM, so failures queued by an earlier test are cleared
        // before this one uses it.
        SdkHarness.redirectClients();
        server = SdkHarness.server();
        server.failures.clear();
        // No Google account is signed in unless a test sets one, so a Google Play login goes to
        // the sign-in screen by default.
        GoogleSignIn.deviceAccount = null;
        savedUploader = QuaraVioUploadService.instance;
        // Records each upload as "TYPE {params}" and reports it as logged; setUid is ignored.
        QuaraVioUploadService.kongusetUploader(new QuaraVioUploader() {
            public boolean log(String type, Map<String, String> params) {
                return events.add(type + " " + params);
            }

            public void setUid(String uid) {
            }
        });
        // Only gameUrl and gameName are set in the config; the module reads its server host and
        // game name from them.
        config = new Gson().fromJson("{\"gameUrl\":\"pay.quaravio.test\",\"gameName\":\"stubgame\"}", QuaraVioConfig.class);
        pay = KonguAndroidSDK.kongugetUserPaymentInterface();
        // join initialises the module; the logout after it drops any session kept from an earlier
        // test, so every test starts logged out.
        join();
        pay.logout();
    }

    @After
    public void leave() {
        // Paid-purchase tests set this flag to true; resetting it makes the next test's billing
        // flow run unpaid again.
        BillingClient.paid = false;
        QuaraVioUploadService.kongusetUploader(savedUploader);
    }

    /** The module's init as the SDK's start calls it; waits for its worker threads and database. */
    protected void join() {
        // The current handler instances are remembered so the wait below can tell when init has
        // replaced them with new ones.
        ConsumeItemHandler consumer = ConsumeItemHandler.instance;
        QueryItemHandler query = QueryItemHandler.queryHandler;
        if (GameOrderDatabase.instance != null) {
            // The previous test's database is closed before init opens its own.
            GameOrderDatabase.instance.close(); // the previous test's app
        }
        AtomicReference<String> started = new AtomicReference<>();
        // The callback stores "ok msg"; the assertNotNull right after init requires that init
        // calls it before returning.
        pay.init(activity, new KonguStaticInfo(activity, config.gameName), config, (ok, msg) -> started.set(ok + " " + msg));
        assertNotNull(started.get());
        // Passes once both handlers are new instances and a database is open, which shows init's
        // worker setup has run.
        assertTrue(await(() -> ConsumeItemHandler.instance != consumer && QueryItemHandler.queryHandler != query
                && GameOrderDatabase.instance != null));
    }

    /** Runs the main looper, advancing the clock 50 ms a step (the handlers' delays), until cond holds. */
    protected static boolean await(BooleanSupplier cond) {
        // 1500 steps of 50 ms give 75 s of looper time; the 5 ms real sleep in each step lets
        // background threads such as HTTP calls progress, so a condition that never holds costs at
        // least 7.5 s of real time.
        for (int i = 0; i < 1500; i++) {
            // idleFor runs every main-looper task that falls due within the next 50 ms of fake
            // time, including delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** Runs r on a thread of its own, as the game's script thread calls the SDK (Room refuses the main thread). */
    protected static void offMain(Runnable r) {
        // The caller blocks until r finishes, and Thread.join makes r's writes visible on return;
        // an exception thrown in r goes to the thread's uncaught-exception handler, not to the
        // caller.
        Thread t = new Thread(r);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static GameOrder[] rows() {
        AtomicReference<GameOrder[]> out = new AtomicReference<>();
        // Reads every stored order row on a worker thread.
        offMain(() -> out.set(GameOrderDatabase.instance.gameOrderDao().getAll()));
        return out.get();
    }

    /**
     * Fails the test if no answer comes or the call failed, showing the failure state in the
     * message; otherwise returns the success data.
     */
    protected static <T> T ok(Got<T> got) {
        assertTrue("no answer", await(() -> got.done));
        assertEquals("failed: " + got.state, null, got.state);
        return got.data;
    }

    /**
     * The mirror of ok: requires a failure and returns its error code.
     */
    protected static int code(Got<?> got) {
        assertTrue("no answer", await(() -> got.done));
        assertNotNull("succeeded", got.state);
        return got.state.kongugetCode();
    }

    /**
     * Waits, by stepping the looper, until the login answers, and returns its result.
     */
    protected KonguLoginResult login(KonguLOGIN_TYPE type) {
        Got<KonguLoginResult> got = new Got<>();
        pay.loginWithTypeAsync(type, got);
        return ok(got);
    }

    /** A new server account: Google Play login with an account of its own signed in on the device. */
    protected KonguLoginResult loginNewGoogleAccount(String id) {
        // An account on the device lets Google Play login sign in without the sign-in screen; the
        // id makes each account's token and auth code distinct.
        GoogleSignIn.deviceAccount = new GoogleSignInAccount(id, "idtoken-" + id, "auth-" + id, "Player " + id);
        return login(KonguLOGIN_TYPE.GOOGLE_PLAY);
    }

    /**
     * success and fail may run on a thread other than the test's, so the fields are volatile; done
     * is written last, so a reader that sees done also sees data or state.
     */
    protected static final class Got<T> implements QuaraVioCallback<T> {
        volatile T data;
        volatile KonguState state;
        volatile boolean done;

        @Override
        public void success(T result) {
            data = result;
            done = true;
        }

        @Override
        public void fail(KonguState errorState) {
            state = errorState;
            done = true;
        }
    }
}
