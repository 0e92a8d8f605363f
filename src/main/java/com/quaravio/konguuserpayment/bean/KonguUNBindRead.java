/*
 * Request body with only a loginType string, serialized by Gson as {"loginType": value}, or as
 * "{}" when the type is null.
 */
package com.quaravio.konguuserpayment.bean;

import com.google.gson.Gson;
import com.quaravio.konguuserpayment.inter.KonguToJson;

public class KonguUNBindRead implements KonguToJson {
    public String loginType;

    public KonguUNBindRead(String loginType) {
        this.loginType = loginType;
    }

    public String kongugetLoginType() {
        return loginType;
    }

    @Override
    public String kongutoJson() {
        return new Gson().toJson(this);
    }
}
