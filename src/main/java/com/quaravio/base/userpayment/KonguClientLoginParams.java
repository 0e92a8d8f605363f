/*
 * Pairs a login type enum with the string parameters a KonguILogin implementation supplies. The
 * map reference is stored as passed, so later changes to that map show through here.
 */
package com.quaravio.base.userpayment;

import java.util.Map;

public class KonguClientLoginParams {

    public KonguLOGIN_TYPE loginType;
    public Map<String, String> params;


    public KonguClientLoginParams(KonguLOGIN_TYPE loginType, Map<String, String> params) {
        this.loginType = loginType;
        this.params = params;
    }

    public KonguLOGIN_TYPE kongugetLoginType() {
        return loginType;
    }

    public Map<String, String> kongugetParams() {
        return params;
    }
}
