package com.cocos.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.Button;

import com.android.com.R;
import com.quaravio.konguandroidsdk.KonguAndroidSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import local.gameserver.GameServerStub;
import testsupport.SdkHarness;

/**
 * Starts the app as a host would, against the stand-in game server, and prints what it does.
 * The README's start command runs it; the pom leaves it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    @Test
    public void runApp() {
        GameServerStub server = SdkHarness.server();
        SdkHarness.redirectClients();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "runner-device");

        System.out.println("== launch AppActivity");
        Robolectric.buildActivity(AppActivity.class).setup();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("privacy dialog: " + (privacy != null ? privacy.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + " / " + privacy.getButton(DialogInterface.BUTTON_NEGATIVE).getText() : "none"));
        if (privacy != null) {
            System.out.println("== accept");
            privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        boolean started = SdkHarness.idleUntil(() -> KonguAndroidSDK.initState == 2, 20000);
        System.out.println("sdk start: " + (started ? "started" : "not started, state " + KonguAndroidSDK.initState)
                + ", ad: " + KonguAndroidSDK.adStatus + ", payment: " + KonguAndroidSDK.paymentStatus);

        Dialog window = ShadowDialog.getLatestDialog();
        Button buy = window.findViewById(R.id.buttonClose);
        Button ad = window.findViewById(R.id.buttonAnother);
        System.out.println("test window: [" + buy.getText() + "] [" + ad.getText() + "]");
        System.out.println("== tap [" + buy.getText() + "] (billing answers unpaid)");
        buy.performClick();
        SdkHarness.idleUntil(() -> false, 1500);
        window = ShadowDialog.getLatestDialog();
        ad = window.findViewById(R.id.buttonAnother);
        System.out.println("== tap [" + ad.getText() + "]");
        ad.performClick();
        SdkHarness.idleUntil(() -> false, 1500);
        System.out.println("script calls: " + com.cocos.lib.CocosJavascriptJavaBridge.evaluated);

        System.out.println("== requests to the game server");
        for (GameServerStub.Recorded r : server.requests) {
            String body = r.body == null ? "" : r.body;
            int type = body.indexOf("\"type\":");
            System.out.println(r.host + " " + r.path + (type >= 0 ? " " + body.substring(type, Math.min(body.length(), type + 40)) : ""));
        }
    }
}
