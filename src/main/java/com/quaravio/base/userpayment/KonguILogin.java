/*
 * Login provider contract: it is set up with an Activity and a config, and it delivers
 * KonguClientLoginParams through a callback.
 */
package com.quaravio.base.userpayment;

import android.app.Activity;

import com.quaravio.base.QuaraVioConfig;

public interface KonguILogin {
    void kongugetLoginParams(QuaraVioCallback<KonguClientLoginParams> callback);
    void konguinit(Activity activity, QuaraVioConfig quaraVioConfig);
}
