/*
 * Wraps a login request's callback. On success it records the account in PaymentManager, tags
 * uploaded logs with the account id, sends registration events for new accounts and login events
 * for every account, then forwards the result. On failure it logs the code and message and
 * forwards the state. Analytics are always sent before the caller's callback runs.
 */
package com.quaravio.konguuserpayment;

import android.util.Log;

import com.quaravio.base.log.QuaraVioUploadService;
import com.quaravio.base.log.KonguThirdUploadLoggerService;
import com.quaravio.base.userpayment.KonguLoginResult;
import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.base.userpayment.KonguState;

import java.util.HashMap;
import java.util.Map;

public class LoginCallback implements QuaraVioCallback<KonguLoginResult> {
    public final KonguUserPaymentSDK.LoginRequest loginRequest;
    public LoginCallback(KonguUserPaymentSDK.LoginRequest loginRequest) {
        this.loginRequest = loginRequest;
    }

    public void success(KonguLoginResult konguLoginResult) {
        Log.i(KonguUserPaymentSDK.logTag, "test login " + konguLoginResult.kongugetGameAccountId());
        // saveToDisk is true, so the session token is persisted. onLoginSuccess also starts the
        // unconsumed-item query and the consume loop, which need both handler threads to be
        // running.
        PaymentManager.INSTANCE.onLoginSuccess(konguLoginResult.kongugetGameAccountId(), konguLoginResult.kongugetSaveGameId(), konguLoginResult.kongugetSaveId(), konguLoginResult.kongugetLoginType(), konguLoginResult.kongugetSessionToken(), true);
        QuaraVioUploadService.kongusetUid(Long.toString(konguLoginResult.kongugetGameAccountId()));
        // A new account gets CLIENT_REG in addition to, and before, the CLIENT_LOGIN event below.
        if (konguLoginResult.konguisNew()) {
            String loginType = this.loginRequest.loginType.name();
            Map<String, String> map = new HashMap();
            map.put("loginType", loginType);
            QuaraVioUploadService.kongulog("CLIENT_REG", map);
            KonguThirdUploadLoggerService.konguregisterEvent();
        }

        String loginType = this.loginRequest.loginType.name();
        Map<String, String> map = new HashMap();
        // relogin is "0" on both the success and the failure path.
        map.put("relogin", "0");
        map.put("loginType", loginType);
        QuaraVioUploadService.kongulog("CLIENT_LOGIN", map);
        KonguThirdUploadLoggerService.kongulogin();
        this.loginRequest.callback.success(konguLoginResult);
    }

    public void fail(KonguState state) {
        String loginType = this.loginRequest.loginType.name();
        Map<String, String> map = new HashMap();
        map.put("relogin", "0");
        map.put("loginType", loginType);
        map.put("code", Integer.toString(state.kongugetCode()));
        map.put("msg", state.kongugetMsg());
        QuaraVioUploadService.kongulog("CLIENT_LOGIN_FAIL", map);
        this.loginRequest.callback.fail(state);
    }
}
