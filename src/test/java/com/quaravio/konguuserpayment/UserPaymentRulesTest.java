/*
 * Checks the rules under the user-and-payment calls: the error codes for an uninitialised,
 * logged-out or misused module, and how ServerCaller retries and maps failures. It also covers how
 * an env id prefixes the cp order id, the one-time and subscription purchase branches, and how
 * polling and the local order database treat an order being consumed. Error cases go through
 * codes, which runs calls one after another and joins their failure codes. Purchases go through
 * buy, which returns the server's order id. The listener helper reduces each unconsumed-items
 * report to a set of order ids, so reports can be compared with Set.of.
 */
package com.quaravio.konguuserpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.quaravio.base.userpayment.KonguIPurchaseItemsListener;
import com.quaravio.base.userpayment.KonguLOGIN_TYPE;
import com.quaravio.base.userpayment.KonguLoginResult;
import com.quaravio.base.userpayment.KonguOneTimeItem;
import com.quaravio.base.userpayment.KonguOneTimeItemList;
import com.quaravio.base.userpayment.KonguPurchaseItems;
import com.quaravio.base.userpayment.KonguStartPaymentResult;
import com.quaravio.base.userpayment.KonguSubscriptionData;
import com.quaravio.base.userpayment.KonguSubscriptionItem;
import com.quaravio.base.userpayment.KonguUnconsumeItem;
import com.quaravio.base.userpayment.KonguUserPaymentInterface;
import com.quaravio.konguuserpayment.bean.KonguNullBodyRead;
import com.quaravio.kongugoogleplaylogin.KonguGooglePlayLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import testsupport.SdkHarness;

/** The rules the user-and-payment calls rest on: error states, retries, purchase branches, polling, database. */
public class UserPaymentRulesTest extends PayTestBase {

    /**
     * Error codes written as strings, to compare against what codes joins.
     */
    private static final String NOT_INIT = "11008", NOT_LOGIN = "11003";

    /**
     * Runs each call with a new Got, waits for it to fail and joins the codes in call order,
     * space-separated; two uninitialised calls give "11008 11008", and a call that succeeds or
     * never answers fails the test inside code.
     */
    private static String codes(Consumer<Got<Object>>... calls) {
        StringBuilder out = new StringBuilder();
        for (Consumer<Got<Object>> call : calls) {
            Got<Object> got = new Got<>();
            call.accept(got);
            out.append(code(got)).append(' ');
        }
        return out.toString().trim();
    }

    /**
     * Records every report in arrival order: unconsumed items as a set of order ids, subscription
     * and one-time data unchanged.
     */
    private static KonguIPurchaseItemsListener listener(List<Object> seen) {
        return new KonguIPurchaseItemsListener() {
            public void getPurchaseItems(KonguPurchaseItems items) {
                Set<Long> ids = new HashSet<>();
                for (KonguUnconsumeItem item : items.unconsumeItems) {
                    ids.add(item.gameOrderId);
                }
                seen.add(ids);
            }

            public void getSubscriptionItems(KonguSubscriptionData data) {
                seen.add(data);
            }

            public void getOneTimeItems(KonguOneTimeItemList data) {
                seen.add(data);
            }
        };
    }

    /**
     * Starts a payment and returns the server's order id, failing the test if the start fails.
     */
    private long buy(String itemId, String cpOrderId) {
        Got<KonguStartPaymentResult> got = new Got<>();
        pay.startPayment(itemId, cpOrderId, got);
        return ok(got).gameOrderId;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void callsReportNotInitialisedNotLoggedInAlreadyLoggedInAndUnsupportedType() {
        // This instance is never initialised, so each of the 13 asynchronous calls below must
        // answer 11008.
        KonguUserPaymentInterface fresh = new KonguUserPaymentSDK();
        // nCopies builds the expected "11008 11008 ...", one code for each of the 13 calls.
        assertEquals(String.join(" ", java.util.Collections.nCopies(13, NOT_INIT)), codes(
                g -> fresh.loginWithTypeAsync(KonguLOGIN_TYPE.DEVICE, (Got) g),
                g -> fresh.autoLoginAsync(true, (Got) g),
                g -> fresh.checkLoginAsync((Got) g),
                g -> fresh.bindWithTypeAsync(KonguLOGIN_TYPE.DEVICE, (Got) g),
                g -> fresh.unbindWithTypeAsync(KonguLOGIN_TYPE.DEVICE, (Got) g),
                g -> fresh.getUserInfoAsync((Got) g),
                g -> fresh.generateTransferCode((Got) g),
                g -> fresh.getBindTransferCode((Got) g),
                g -> fresh.bindTransferCode("code", (Got) g),
                g -> fresh.startPayment("com.foresttreasure.6", "cp", (Got) g),
                g -> fresh.oneStepPay("com.foresttreasure.6", "cp", (Got) g),
                g -> fresh.querySubscriptionAsync((Got) g),
                g -> fresh.queryOneTimeItemAsync((Got) g)));
        // The synchronous getters do not fail on the uninitialised module: no shop, account id -1,
        // not logged in.
        assertNull(fresh.getShopItems());
        assertEquals(-1, fresh.getGameAccountId());
        assertFalse(fresh.isLogin());

        // the joined module, logged out (no session: no request is sent)
        int sent = server.requests("/api/user").size();
        // While logged out, signOut, checkLogin and generateTransferCode answer 11003, and
        // Facebook login and bind answer 11004 as an unsupported type.
        assertEquals(NOT_LOGIN + " " + NOT_LOGIN + " " + NOT_LOGIN + " 11004 11004", codes(
                g -> pay.signOut((Got) g),
                g -> pay.checkLoginAsync((Got) g),
                g -> pay.generateTransferCode((Got) g),
                g -> pay.loginWithTypeAsync(KonguLOGIN_TYPE.FACEBOOK, (Got) g),
                g -> pay.bindWithTypeAsync(KonguLOGIN_TYPE.FACEBOOK, (Got) g)));
        // The /api/user request count is unchanged, so none of these checks reached the server.
        assertEquals(sent, server.requests("/api/user").size());
        // A null callback must not throw.
        pay.signOut(null); // no callback to tell

        login(KonguLOGIN_TYPE.DEVICE);
        // Once logged in, a second login answers 11010, and both payment calls answer 11006 for an
        // unknown item.
        assertEquals("11010 11006 11006", codes(
                g -> pay.loginWithTypeAsync(KonguLOGIN_TYPE.DEVICE, (Got) g),
                g -> pay.startPayment("no.such.item", "cp", (Got) g),
                g -> pay.oneStepPay("no.such.item", "cp", (Got) g)));
    }

    @Test
    public void serverCallerRetriesAsToldThenHandsOnTheLastState() {
        // an empty purchase check is always refused by the server (20007)
        String path = "/api/pay/googleCheck";
        // Requests from earlier tests are counted first, so the asserts below see only this test's
        // requests.
        int before = server.requests(path).size();
        Got<Object> retried = new Got<>();
        // A retry count of 1 gives two requests, the first try and one retry, and the callback
        // gets the server's last state, 20007.
        new ServerCaller<Object>().requestAsyncWithRetry(false, path, new KonguNullBodyRead(), retried, json -> json, null, 1);
        assertEquals(20007, code(retried));
        assertEquals(before + 2, server.requests(path).size());

        // The server fails the next request on this path; without retry the caller reports 11002
        // after a single request.
        server.failNext(path, 1);
        Got<Object> once = new Got<>();
        new ServerCaller<Object>().requestAsync(false, path, new KonguNullBodyRead(), once, json -> json);
        assertEquals(11002, code(once));
        assertEquals(before + 3, server.requests(path).size());

        // a body cut off after the headers is a connection failure
        HttpClientHolder.client = SdkHarness.cutBodies(HttpClientHolder.client, path, 1);
        Got<Object> cut = new Got<>();
        new ServerCaller<Object>().requestAsyncWithRetry(false, path, new KonguNullBodyRead(), cut, json -> json, null, 0);
        assertEquals(11001, code(cut));
    }

    @Test
    public void envIdPrefixesTheCpOrderIdWhenGiven() {
        login(KonguLOGIN_TYPE.DEVICE);
        Got<KonguStartPaymentResult> empty = new Got<>(), env = new Got<>(), oneStep = new Got<>();
        // An empty or null env id leaves the cp order id unchanged, and a non-empty one is joined
        // in front with ###, so e1 and o2 give e1###o2.
        pay.startPaymentWithEnvId("com.foresttreasure.6", "o1", "", empty);
        pay.startPaymentWithEnvId("com.foresttreasure.6", "o2", "e1", env);
        pay.oneStepPayWithEnvId("com.foresttreasure.6", "o3", null, oneStep);
        assertEquals("o1", server.orders.get(ok(empty).gameOrderId).cpOrderId);
        assertEquals("e1###o2", server.orders.get(ok(env).gameOrderId).cpOrderId);
        assertEquals("o3", server.orders.get(ok(oneStep).gameOrderId).cpOrderId);
    }

    @Test
    public void oneTimeItemIsAcknowledgedAndListedAndSubscriptionIsCheckedAndQueried() {
        BillingClient.paid = true;
        loginNewGoogleAccount("g-branches");
        List<Object> seen = new CopyOnWriteArrayList<>();
        pay.setIPurchaseItemsListener(listener(seen));

        // A non-consumable item: the server checks its purchase, and it is reported through
        // getOneTimeItems.
        long noAds = buy("com.foresttreasure.noads", "cp-noads");
        // Waits for both the server check and a one-time report that names the item.
        assertTrue(await(() -> server.orders.get(noAds).checked && seen.stream().anyMatch(s -> s instanceof KonguOneTimeItemList
                && ((KonguOneTimeItemList) s).konguOneTimeItems.stream().anyMatch(i -> i.itemId.equals("com.foresttreasure.noads")))));
        Got<KonguOneTimeItemList> oneTime = new Got<>();
        pay.queryOneTimeItemAsync(oneTime);
        KonguOneTimeItem item = ok(oneTime).konguOneTimeItems.stream().filter(i -> i.itemId.equals("com.foresttreasure.noads")).findFirst().get();
        // The one-time entry carries the store product id that the item maps to.
        assertEquals("com.quaravio.noads", item.productId);

        // A subscription item: it is reported through getSubscriptionItems and can be queried
        // afterwards.
        long vip = buy("com.foresttreasure.vip", "cp-vip");
        assertTrue(await(() -> seen.stream().anyMatch(s -> s instanceof KonguSubscriptionData
                && !((KonguSubscriptionData) s).kongugetSubscriptionItems().isEmpty())));
        Got<KonguSubscriptionData> subs = new Got<>();
        pay.querySubscriptionAsync(subs);
        KonguSubscriptionItem sub = ok(subs).kongugetSubscriptionItems().get(0);
        // The subscription's order id is the one buy returned.
        assertEquals(vip, sub.gameOrderId);
        assertEquals("com.foresttreasure.vip", sub.itemId);
        // the subscription order is never listed as unconsumed
        assertFalse(seen.stream().anyMatch(s -> s instanceof Set && ((Set<?>) s).contains(vip)));
    }

    @Test
    public void pollingSkipsOrdersBeingConsumedStaysSilentOnSameItemsAndTheDatabaseKeepsThemUntilAccepted() {
        BillingClient.paid = true;
        loginNewGoogleAccount("g-polling");
        List<Object> seen = new CopyOnWriteArrayList<>();
        pay.setIPurchaseItemsListener(listener(seen));
        // Drops any report that arrived before the first purchase, so the sequence checked below
        // starts with {a}.
        seen.clear();

        long a = buy("com.foresttreasure.6", "cp-a");
        // Polling reports {a} after the first purchase and {a, b} after the second.
        assertTrue(await(() -> seen.contains(Set.of(a))));
        long b = buy("com.foresttreasure.30", "cp-b");
        assertTrue(await(() -> seen.contains(Set.of(a, b))));

        // 1000 queued failures keep every consume request failing until they are removed, so a
        // stays unconsumed on the server.
        server.failNext("/api/pay/sdkConsume", 1000);
        offMain(() -> pay.consumeItem(a));
        // a's row is stored and stays while the consume keeps failing.
        assertEquals(a, rows()[0].gameOrderId);
        ShadowLog.clear();
        // printDatabase reads the database, so it too runs off the main thread.
        offMain(pay::printDatabase);
        // a's row is logged under tag KonguUP with status 0.
        assertTrue(ShadowLog.getLogsForTag("KonguUP").stream().anyMatch(l -> l.msg.equals("printDatabase gameOrderId " + a + " status 0")));
        // a is still unconsumed on the server, but is left out while it is being consumed
        assertTrue(await(() -> seen.contains(Set.of(b))));
        // The exact sequence of id-set reports has no repeat of {a, b}, so polling stays silent
        // while its set is unchanged.
        assertEquals(List.of(Set.of(a), Set.of(a, b), Set.of(b)), seen.stream().filter(s -> s instanceof Set).collect(Collectors.toList()));

        // With the failures removed, the consume of a succeeds without a new consumeItem call, and
        // its row is then deleted; b was never consumed.
        server.failures.remove("/api/pay/sdkConsume");
        assertTrue(await(() -> server.orders.get(a).consumed && rows().length == 0));
        assertFalse(server.orders.get(b).consumed);
    }

    @Test
    public void googlePlayLoginSignsInSilentlyOrReportsACancelledScreen() {
        // With an account on the device, sign-in is silent and no activity is started.
        KonguLoginResult silent = loginNewGoogleAccount("g-silent");
        assertEquals("GOOGLE_PLAY", silent.loginType);
        assertNull(shadowOf(activity).getNextStartedActivity());

        pay.logout();
        GoogleSignIn.deviceAccount = null;
        Got<KonguLoginResult> cancelled = new Got<>();
        pay.loginWithTypeAsync(KonguLOGIN_TYPE.GOOGLE_PLAY, cancelled);
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        ActivityController<KonguGooglePlayLoginActivity> screen =
                Robolectric.buildActivity(KonguGooglePlayLoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        Intent signIn = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // Cancelling Google's screen fails the pending login with 11005 and leaves the module
        // logged out.
        shadowOf(screen.get()).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals(11005, code(cancelled));
        assertFalse(pay.isLogin());
    }
}
