package com.cocos.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.android.com.R;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaravio.konguandroidsdk.KonguAndroidSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import local.gameserver.GameServerStub;
import testsupport.SdkHarness;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the app's runner (README: mvn -B -q test -Dtest=AppRunner; the pom leaves it out of the test run).
 * It does the host's part only: launches AppActivity on a fresh install against the stand-in game
 * server, presses what a player would press, and prints what the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    private static void say(String s) {
        System.out.println("[app] " + s);
    }

    /** Prints the requests the game server got from index before on, with the type and params of each event. */
    private static void saySince(GameServerStub server, int before) {
        for (GameServerStub.Recorded r : server.requests.subList(before, server.requests.size())) {
            JsonObject body = "/api/log".equals(r.path) ? JsonParser.parseString(r.body).getAsJsonObject() : null;
            say("request: " + r.path + (body != null ? " " + body.get("type") + " " + body.get("params") : ""));
        }
    }

    @Test
    public void run() {
        GameServerStub server = SdkHarness.server();
        SdkHarness.redirectClients();
        // a real device has an ANDROID_ID (the device id the SDK sends); Robolectric's has none
        say("launch AppActivity (fresh install), game server stand-in on 127.0.0.1:" + server.port());
        SdkHarness.createProviders();
        ActivityController<AppActivity> launch = Robolectric.buildActivity(AppActivity.class).setup();

        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        say("dialog \"" + shadowOf(privacy).getTitle() + "\": "
                + shadowOf(privacy.getButton(DialogInterface.BUTTON_NEGATIVE)).innerText() + " / "
                + privacy.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        say("player presses \"" + privacy.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "\"");
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog window = ShadowDialog.getLatestDialog();

        SdkHarness.idleUntil(() -> KonguAndroidSDK.initState == 2 || !ShadowLog.getLogsForTag("AppActivity").isEmpty(), 20000);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
            say("SDK start result: " + item.msg);
        }
        say("consent (UMP): " + KonguAndroidSDK.kongugetUMPParameters());
        // let the first heartbeat (10 s) come and the uploads reach the server
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        SdkHarness.idleUntil(() -> false, 1500);
        for (GameServerStub.Recorded r : server.requests) {
            if ("/api/log".equals(r.path)) {
                JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
                say("event sent: " + body.get("type").getAsString() + " " + body.get("params"));
            } else {
                say("request: " + r.host + r.path);
            }
        }

        say("test window: " + ((TextView) window.findViewById(R.id.buttonClose)).getText() + " | "
                + ((TextView) window.findViewById(R.id.buttonAnother)).getText());
        say("player presses \"" + ((Button) window.findViewById(R.id.buttonAnother)).getText() + "\"");
        window.findViewById(R.id.buttonAnother).performClick();
        SdkHarness.idleUntil(() -> !CocosJavascriptJavaBridge.evaluated.isEmpty(), 5000);
        say("game script got: " + CocosJavascriptJavaBridge.evaluated);
        int before = server.requests.size();
        FloatingWindow.show(AppActivity.app);
        Dialog again = ShadowDialog.getLatestDialog();
        say("player presses \"" + ((Button) again.findViewById(R.id.buttonClose)).getText() + "\"");
        again.findViewById(R.id.buttonClose).performClick();
        SdkHarness.idleUntil(() -> false, 2000);
        saySince(server, before);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppSdk")) {
            say("payment: " + item.msg);
        }

        say("the game turns on app-open ads on return to the foreground; the player leaves the game and comes back");
        KonguAndroidSDK.kongugetAdInstance().setAppOpenShowForMoveToForeground(true, 1);
        before = server.requests.size();
        SdkHarness.toBackgroundAndBack(launch);
        SdkHarness.idleUntil(() -> false, 1500);
        saySince(server, before);
    }
}
