/*
 * Runs each user-and-payment flow of the game end to end against the loopback server and checks
 * both the module's answers and what the server recorded. Each test starts from PayTestBase's
 * logged-out module and calls the interface with a Got callback. It blocks in ok until the call
 * answers. It then inspects server.accounts, server.orders and server.requests, the disk and
 * shared-preference copies the module keeps, and the uploaded events. Billing stays unpaid unless
 * a test sets BillingClient.paid, and Google Play signs in silently only when
 * GoogleSignIn.deviceAccount is set.
 */
package com.quaravio.konguuserpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.cocos.game.AppSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.quaravio.base.KonguStaticInfo;
import com.quaravio.base.KonguUtils;
import com.quaravio.base.userpayment.KonguAutoLoginResult;
import com.quaravio.base.userpayment.KonguBindTransferCodeResult;
import com.quaravio.base.userpayment.KonguCheckLoginResult;
import com.quaravio.base.userpayment.KonguGenerateTransferCodeResult;
import com.quaravio.base.userpayment.KonguGetBindTransferCodeResult;
import com.quaravio.base.userpayment.KonguIPurchaseItemsListener;
import com.quaravio.base.userpayment.KonguLOGIN_TYPE;
import com.quaravio.base.userpayment.KonguLoginResult;
import com.quaravio.base.userpayment.KonguOneTimeItemList;
import com.quaravio.base.userpayment.KonguPlatformAccountInfo;
import com.quaravio.base.userpayment.KonguPurchaseItems;
import com.quaravio.base.userpayment.KonguShopItem;
import com.quaravio.base.userpayment.KonguShopItemResult;
import com.quaravio.base.userpayment.KonguSignOutResult;
import com.quaravio.base.userpayment.KonguStartPaymentResult;
import com.quaravio.base.userpayment.KonguSubscriptionData;
import com.quaravio.base.userpayment.KonguUnconsumeItem;
import com.quaravio.base.userpayment.KonguUserInfoResult;
import com.quaravio.kongugoogleplaylogin.KonguGooglePlayLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One test per user-and-payment call chain of the game: login, account, transfer code, shop, payment. */
public class UserPaymentJobsTest extends PayTestBase {

    /**
     * Lists the account's linked platforms as "platform:uniqeId", sorted so the check does not
     * depend on the server's order; a device account with Google bound gives ["DEVICE:<device
     * id>", "GOOGLE_PLAY:g-bind"].
     */
    private static List<String> platforms(KonguUserInfoResult info) {
        List<String> out = new ArrayList<>();
        for (KonguPlatformAccountInfo p : info.platformAccountInfos) {
            out.add(p.platform + ":" + p.uniqeId);
        }
        Collections.sort(out);
        return out;
    }

    /**
     * Scans every server order for the given cp order id; returns -1 when none matches, which the
     * orderOf(...) > 0 wait treats as not yet created.
     */
    private long orderOf(String cpOrderId) {
        for (local.gameserver.GameServerStub.Order o : server.orders.values()) {
            if (cpOrderId.equals(o.cpOrderId)) {
                return o.gameOrderId;
            }
        }
        return -1;
    }

    @Test
    public void deviceLoginKeepsTheSessionAndLogoutDropsIt() {
        KonguLoginResult result = login(KonguLOGIN_TYPE.DEVICE);

        // A device login fills every getter from the same result: account id, type DEVICE and
        // session token.
        assertTrue(pay.isLogin());
        assertEquals(result.gameAccountId, pay.getGameAccountId());
        assertEquals("DEVICE", pay.getLoginType());
        assertEquals(result.sessionToken, pay.getSessionToken());
        // the game of the device account's first login, which may be another test's
        assertEquals(server.accounts.get(result.gameAccountId).gameId, pay.getSaveGameId());
        // getSaveId follows the account id, while getSaveGameId comes from the server's record of
        // the account.
        assertEquals(result.gameAccountId, pay.getSaveId());
        // The token is also saved to disk under QuaraVioUserPayment/contextToken, which is where
        // the cached-token logins below read it from.
        assertEquals(result.sessionToken, KonguUtils.kongureadDiskData(activity, "QuaraVioUserPayment", "contextToken"));
        // The events list is the failure message, so a failure shows what was uploaded.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("CLIENT_LOGIN ") && e.contains("loginType=DEVICE")));
        // polling of unconsumed items runs with the new session
        assertTrue(await(() -> server.requests("/api/pay/getUncomsueItem").stream()
                .anyMatch(r -> r.query.contains(result.sessionToken))));

        // logout clears both the in-memory session and the disk copy, so nothing is left to log
        // back in with.
        pay.logout();
        assertFalse(pay.isLogin());
        assertNull(pay.getSessionToken());
        assertNull(KonguUtils.kongureadDiskData(activity, "QuaraVioUserPayment", "contextToken"));
    }

    @Test
    public void autoLoginTriesTheCachedTokenThenGooglePlayThenTheDevice() {
        // Makes a device account whose token is written back to disk after logout, as a token from
        // an earlier run.
        KonguLoginResult device = login(KonguLOGIN_TYPE.DEVICE);
        pay.logout();
        // a token an earlier run left on disk
        KonguUtils.kongusaveDiskData(activity, "QuaraVioUserPayment", "contextToken", device.sessionToken);
        Got<KonguCheckLoginResult> check = new Got<>();
        // The log is cleared so the check below sees only lines written by checkLoginAsync.
        ShadowLog.clear();
        pay.checkLoginAsync(check);
        assertEquals(device.gameAccountId, ok(check).gameAccountId);
        // The session token must not appear in any log line.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(device.sessionToken)));
        // relogin=1 marks the login made from the saved token.
        assertTrue(events.stream().anyMatch(e -> e.startsWith("CLIENT_LOGIN ") && e.contains("relogin=1")));
        pay.logout();
        // logout removed the disk token, so it is saved again before autoLogin's cached-token path
        // is tried.
        KonguUtils.kongusaveDiskData(activity, "QuaraVioUserPayment", "contextToken", device.sessionToken);
        Got<KonguAutoLoginResult> cached = new Got<>();
        pay.autoLoginAsync(true, cached);
        assertEquals(device.gameAccountId, ok(cached).gameAccountId);

        pay.logout();
        GoogleSignIn.deviceAccount = new GoogleSignInAccount("g-auto", "idt", "code", "Nick");
        // Bind requests are counted first; the Google auto-login must send exactly one more
        // /api/user/bind, which may arrive after the callback, hence the await.
        int binds = server.requests("/api/user/bind").size();
        Got<KonguAutoLoginResult> google = new Got<>();
        pay.autoLoginAsync(true, google);
        assertEquals("GOOGLE_PLAY", ok(google).loginType);
        assertTrue(await(() -> server.requests("/api/user/bind").size() == binds + 1));

        pay.logout();
        Got<KonguAutoLoginResult> deviceAgain = new Got<>();
        // The Google account is still on the device, yet with false the test expects a device
        // login.
        pay.autoLoginAsync(false, deviceAgain);
        assertEquals("DEVICE", ok(deviceAgain).loginType);
        // The device login returns to the first account, since the device id has not changed.
        assertEquals(device.gameAccountId, pay.getGameAccountId());
    }

    @Test
    public void bindUnbindUserInfoAndSignOut() {
        long account = login(KonguLOGIN_TYPE.DEVICE).gameAccountId;
        // The device id is read the same way the module reads it, so the expected DEVICE entry
        // matches.
        String deviceId = new KonguStaticInfo(activity, "stubgame").deviceid;
        GoogleSignIn.deviceAccount = new GoogleSignInAccount("g-bind", "idt", "code", "Nick");

        Got<KonguUserInfoResult> bind = new Got<>();
        pay.bindWithTypeAsync(KonguLOGIN_TYPE.GOOGLE_PLAY, bind);
        // Binding Google Play to the device account adds a second platform entry, and unbinding
        // removes it again.
        assertEquals(List.of("DEVICE:" + deviceId, "GOOGLE_PLAY:g-bind"), platforms(ok(bind)));
        Got<KonguUserInfoResult> unbind = new Got<>();
        pay.unbindWithTypeAsync(KonguLOGIN_TYPE.GOOGLE_PLAY, unbind);
        assertEquals(List.of("DEVICE:" + deviceId), platforms(ok(unbind)));
        Got<KonguUserInfoResult> info = new Got<>();
        pay.getUserInfoAsync(info);
        assertEquals(account, ok(info).gameAccountId);

        Got<KonguSignOutResult> signOut = new Got<>();
        // Unlike logout, signOut also removes the account from the server, as the last assert
        // shows.
        pay.signOut(signOut);
        ok(signOut);
        assertFalse(pay.isLogin());
        assertFalse(server.accounts.containsKey(account));
    }

    @Test
    public void transferCodeMovesToTheAccountThatIssuedIt() {
        // Issuer and receiver each log in with a new Google account, so they are different server
        // accounts.
        long issuer = loginNewGoogleAccount("g-issuer").gameAccountId;
        Got<KonguGenerateTransferCodeResult> generated = new Got<>();
        pay.generateTransferCode(generated);
        String code = ok(generated).kongugetTransferCode();
        Got<KonguGetBindTransferCodeResult> bound = new Got<>();
        pay.getBindTransferCode(bound);
        // getBindTransferCode reports the account that the generated code belongs to.
        assertEquals(issuer, ok(bound).gameAccountId);

        pay.logout();
        loginNewGoogleAccount("g-receiver");
        Got<KonguBindTransferCodeResult> bind = new Got<>();
        pay.bindTransferCode(code, bind);
        // Binding the code from the receiver's session returns the issuer's account id.
        assertEquals(issuer, ok(bind).gameAccountId);
    }

    @Test
    public void shopComesFromTheCachedCopyThenFromTheServer() {
        // The catalogue cache lives in the private shared preferences KONGU_ITEM, under the key
        // SP_KEY_ITEM.
        SharedPreferences prefs = activity.getSharedPreferences("KONGU_ITEM", Context.MODE_PRIVATE);
        // the copy the server's catalogue left, replaced by an older one
        assertTrue(await(() -> prefs.contains("SP_KEY_ITEM")));
        // A one-item catalogue whose id the server never sends, so reading it back shows the
        // cached copy was used.
        prefs.edit().putString("SP_KEY_ITEM",
                "{\"items\":[{\"itemId\":\"cached.gem\",\"itemType\":\"consume\",\"methodItemMap\":{\"GOOGLE\":\"com.quaravio.gem100\"}}]}").commit();
        // a restart: init loads the cached copy at once, then asks the server
        pay.init(activity, new KonguStaticInfo(activity, "stubgame"), config, (ok, msg) -> { });
        // Read right after init returns, before the test steps the looper again.
        assertEquals("cached.gem", pay.getShopItems().items.get(0).itemId);

        // The server's catalogue has four items; getShopItems switches to it once the fetch
        // completes.
        assertTrue(await(() -> pay.getShopItems().items.size() == 4));
        Got<KonguShopItemResult> async = new Got<>();
        pay.getShopItemsAsync(async);
        KonguShopItem first = ok(async).items.get(0);
        assertEquals("com.foresttreasure.6", first.itemId);
        // The first server item maps its GOOGLE method to the same store product that the cached
        // item used.
        assertEquals("com.quaravio.gem100", first.methodItemMap.get("GOOGLE"));
        // The cache is rewritten with the server's catalogue, which includes the vip item.
        assertTrue(await(() -> prefs.getString("SP_KEY_ITEM", "").contains("com.foresttreasure.vip")));
    }

    @Test
    public void paymentGetsTheServerOrderThenRunsTheUnpaidBillingFlow() {
        login(KonguLOGIN_TYPE.DEVICE);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // Collects each billing result code the module reports to the game.
        pay.setGoogleListenerCallback(codes::add);

        Got<KonguStartPaymentResult> started = new Got<>();
        // The extra map reaches the server in the getPaymentParams body, as the assert below
        // checks.
        pay.startPayment("com.foresttreasure.6", "cp-pay", java.util.Map.of("from", "shop"), started);
        long gameOrderId = ok(started).gameOrderId;
        // The order id the module returns is the server order stored under the given cp order id.
        assertEquals("cp-pay", server.orders.get(gameOrderId).cpOrderId);
        assertTrue(server.requests("/api/pay/getPaymentParams").stream().anyMatch(r -> r.body.contains("\"from\":\"shop\"")));
        // BillingClient.paid is false here, so the billing flow ends with USER_CANCELED.
        assertTrue(await(() -> codes.contains(BillingClient.BillingResponseCode.USER_CANCELED)));

        // the test window's buy button
        AppSdk.getInstance().jsCallPurchaseProduct("com.foresttreasure.30", "cp-js", "env7");
        // The script call stores its order on the server as env7###cp-js and triggers a second
        // billing result.
        assertTrue(await(() -> orderOf("env7###cp-js") > 0 && codes.size() == 2));
        assertEquals("com.foresttreasure.30", server.orders.get(orderOf("env7###cp-js")).itemId);
        // Both codes are 1, the billing library's USER_CANCELED, since this billing is unpaid too.
        assertEquals(List.of(1, 1), codes);
    }

    @Test
    public void paidConsumableIsCheckedListedConsumedAndStoredUntilTheServerAccepts() {
        // With paid billing the purchase succeeds, so the flow goes on to the server check and the
        // unconsumed list.
        BillingClient.paid = true;
        // The account's own Google id keeps this test's orders apart from other tests' orders on
        // the shared server.
        loginNewGoogleAccount("g-buyer");
        List<KonguUnconsumeItem> unconsumed = new CopyOnWriteArrayList<>();
        pay.setIPurchaseItemsListener(new KonguIPurchaseItemsListener() {
            public void getPurchaseItems(KonguPurchaseItems items) {
                unconsumed.addAll(items.unconsumeItems);
            }

            public void getSubscriptionItems(KonguSubscriptionData data) {
            }

            public void getOneTimeItems(KonguOneTimeItemList data) {
            }
        });
        List<Integer> codes = new CopyOnWriteArrayList<>();
        pay.setGoogleListenerCallback(codes::add);

        Got<KonguStartPaymentResult> started = new Got<>();
        pay.startPayment("com.foresttreasure.6", "cp-paid", started);
        // The server order id, matched below against the listener's items and the consume.
        long gameOrderId = ok(started).gameOrderId;
        assertTrue(await(() -> codes.contains(BillingClient.BillingResponseCode.OK)));
        // The listener receives the polled unconsumed items, and the new order must be the first
        // of them.
        assertTrue(await(() -> !unconsumed.isEmpty()));
        assertEquals(gameOrderId, unconsumed.get(0).gameOrderId);
        assertEquals("cp-paid", unconsumed.get(0).cpOrderId);
        // The server recorded a purchase check for the order before it was listed.
        assertTrue(server.orders.get(gameOrderId).checked);

        // consumeItem uses the database, so it runs off the main thread.
        offMain(() -> pay.consumeItem(gameOrderId));
        assertTrue(await(() -> server.orders.get(gameOrderId).consumed));
        // The local row stays until the server accepts the consume and is then deleted, leaving
        // the table empty.
        assertTrue(await(() -> rows().length == 0));
    }

    @Test
    public void googlePlayLoginOpensTheSignInActivityWhenSignInIsRequired() {
        Got<KonguLoginResult> got = new Got<>();
        // No device account is set, so the login cannot sign in silently and must open the sign-in
        // screen.
        pay.loginWithTypeAsync(KonguLOGIN_TYPE.GOOGLE_PLAY, got);
        // The screen is started asynchronously, so the test waits until one is queued before
        // taking it.
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(KonguGooglePlayLoginActivity.class.getName(), opened.getComponent().getClassName());

        // Builds the opened screen from the same intent; on setup it starts Google's sign-in
        // screen for a result.
        ActivityController<KonguGooglePlayLoginActivity> screen = Robolectric.buildActivity(KonguGooglePlayLoginActivity.class, opened).setup();
        Intent signIn = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // the player signs in on Google's screen
        GoogleSignIn.deviceAccount = new GoogleSignInAccount("g-signin", "idt", "code", "Nick");
        // Returning RESULT_OK with the account now on the device completes the pending login.
        shadowOf(screen.get()).receiveResult(signIn, Activity.RESULT_OK, new Intent());

        KonguLoginResult result = ok(got);
        assertEquals("GOOGLE_PLAY", result.loginType);
        // The first login of this account uploads CLIENT_REG with the login type.
        assertTrue(events.stream().anyMatch(e -> e.startsWith("CLIENT_REG ") && e.contains("loginType=GOOGLE_PLAY")));
        // The sign-in screen finishes itself once the result is handled.
        assertTrue(screen.get().isFinishing());
        // The server keeps the Google display name on the account's linked GOOGLE_PLAY entry.
        assertEquals("Nick", server.accounts.get(result.gameAccountId).linked.get("GOOGLE_PLAY").nickName);
    }
}
