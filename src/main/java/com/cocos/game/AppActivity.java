package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.quaravio.base.KonguCallback;
import com.quaravio.konguandroidsdk.KonguAndroidSDK;

/**
 * The game's launcher. It asks for the privacy choice first; the game (and the SDK) start only
 * after it is accepted.
 */
public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";
    public static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        new PrivacyManager(this).checkPrivacyPolicy();
    }

    /**
     * Called by PrivacyManager once the privacy choice is accepted.
     */
    public void OnActivityCreate() {
        if (KonguAndroidSDK.initState == 2) {
            // a later launch in a live process: the started SDK moves to this activity
            KonguAndroidSDK.kongutoggleActivity(this);
        } else {
            KonguAndroidSDK.quaravioInit(this, new KonguCallback() {
                @Override
                public void callback(boolean success, String message) {
                    Log.i(TAG, "sdk init " + success + " " + message);
                }
            });
        }
        if (KonguAndroidSDK.kongugetAdInstance() != null) {
            KonguAndroidSDK.kongugetAdInstance().setQuaraVioRewardedVideoListener(new KonguRewardListener());
        }
        FloatingWindow.show(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KonguAndroidSDK.konguonResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KonguAndroidSDK.konguonPause(this);
    }

    /**
     * Hands the rewarded-ad result ("1" rewarded, "2" failed) to the game's script.
     */
    public void gameOnPlayAdComplete(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("gameOnPlayAdComplete(\"" + result + "\")");
            }
        });
    }
}
