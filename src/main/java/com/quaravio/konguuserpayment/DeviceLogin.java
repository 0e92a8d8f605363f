/*
 * Supplies device-based login parameters. The login type is fixed to DEVICE, and the only
 * parameter is the device id from PaymentManager's static info; initialization does nothing.
 */
package com.quaravio.konguuserpayment;

import android.app.Activity;

import com.quaravio.base.QuaraVioConfig;
import com.quaravio.base.userpayment.KonguClientLoginParams;
import com.quaravio.base.userpayment.KonguILogin;
import com.quaravio.base.userpayment.KonguLOGIN_TYPE;
import com.quaravio.base.userpayment.QuaraVioCallback;

import java.util.HashMap;
import java.util.Map;

public class DeviceLogin implements KonguILogin {
    public static KonguLOGIN_TYPE loginType;

    public DeviceLogin() {
    }

    public void konguinit(Activity activity, QuaraVioConfig quaraVioConfig) {
    }

    /**
     * Calls back synchronously and never reports failure. PaymentManager.INSTANCE.staticInfo must
     * be assigned first, or reading deviceid throws.
     */
    public void kongugetLoginParams(final QuaraVioCallback<KonguClientLoginParams> callback) {
        Map<String, String> info = new HashMap();
        info.put("deviceId", PaymentManager.INSTANCE.staticInfo.deviceid);
        callback.success(new KonguClientLoginParams(loginType, info));
    }

    static {
        loginType = KonguLOGIN_TYPE.DEVICE;
    }
}
