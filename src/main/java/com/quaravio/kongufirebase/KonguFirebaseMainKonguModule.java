/*
 * Module entry point that starts the Firebase parts in a set order. The analytics logger goes
 * first, so its remote-config request is registered before the online-parameter fetch begins. Push
 * token upload comes next, then that fetch.
 */
package com.quaravio.kongufirebase;

import android.app.Activity;

import com.quaravio.base.KonguModuleInit;
import com.quaravio.base.QuaraVioConfig;
import com.quaravio.base.KonguStaticInfo;

public class KonguFirebaseMainKonguModule implements KonguModuleInit {

    @Override
    public void konguinit(Activity context, QuaraVioConfig quaraVioConfig, KonguStaticInfo info) {
        KonguFirebaseKonguThirdUploadLogger.instance.konguinit(context);
        KonguPush.instance.konguinit(context);
        KonguFirebaseOnlineParams.instance.konguinit(context);
    }
}
