/*
 * Request body with a login type and a map of login details; Gson reflection writes them under the
 * keys loginType and loginInfo.
 */
package com.quaravio.konguuserpayment.bean;

import com.google.gson.Gson;
import com.quaravio.konguuserpayment.inter.KonguToJson;

import java.util.Map;

public class KonguBindRead implements KonguToJson {
    public String loginType;

    /**
     * A null map is left out of the JSON, as Gson skips null fields by default.
     */
    public Map<String,String> loginInfo;


    public KonguBindRead(String loginType, Map<String, String> loginInfo) {
        this.loginType = loginType;
        this.loginInfo = loginInfo;
    }

    public Map<String, String> kongugetLoginInfo() {
        return loginInfo;
    }

    public String kongugetLoginType() {
        return loginType;
    }

    @Override
    public String kongutoJson() {
        return new Gson().toJson(this);
    }
}
