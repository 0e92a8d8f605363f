/*
 * Maps a login type to a ready login: DEVICE gets a new DeviceLogin, GOOGLE_PLAY the shared
 * instance from kongugetInstance, and any other type returns null without calling konguinit.
 */
package com.quaravio.konguuserpayment.inter;

import android.app.Activity;

import com.quaravio.base.QuaraVioConfig;
import com.quaravio.base.userpayment.KonguILogin;
import com.quaravio.base.userpayment.KonguLOGIN_TYPE;
import com.quaravio.kongugoogleplaylogin.KonguGooglePlayLogin;
import com.quaravio.konguuserpayment.DeviceLogin;

/**
 * Gives the login of a type, started with the config; null for a type with no login.
 */
public class KonguILoginFactory {
    public static KonguILogin kongugetLogin(Activity activity, QuaraVioConfig config, KonguLOGIN_TYPE loginType) {
        KonguILogin login;
        switch (loginType) {
            case DEVICE:
                login = new DeviceLogin();
                break;
            case GOOGLE_PLAY:
                login = KonguGooglePlayLogin.kongugetInstance();
                break;
            default:
                return null;
        }
        // konguinit runs on every call, so each request for GOOGLE_PLAY initialises the shared
        // instance again.
        login.konguinit(activity, config);
        return login;
    }
}
