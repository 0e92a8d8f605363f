/*
 * Receives the user-info outcome of the auto-login device bind and writes an info log in each
 * case, with the failure log adding the state's text. No result is passed on to any caller.
 */
package com.quaravio.konguuserpayment;

import android.util.Log;

import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.base.userpayment.KonguState;
import com.quaravio.base.userpayment.KonguUserInfoResult;

public class AutoLoginBindCallback implements QuaraVioCallback<KonguUserInfoResult> {
    public AutoLoginBindCallback(KonguUserPaymentSDK.LoginListener loginListener) {
    }

    public void success(KonguUserInfoResult konguUserInfoResult) {
        Log.i(KonguUserPaymentSDK.logTag, "autologin bind with device success");
    }

    public void fail(KonguState state) {
        Log.i(KonguUserPaymentSDK.logTag, "autologin bind with device fail " + state.toString());
    }
}
