/*
 * Login request body combining a login type and a map of login details with the strings deviceId,
 * gameId, system and pn. Gson reflection turns all six fields into JSON keys of the same names and
 * drops any that are null.
 */
package com.quaravio.konguuserpayment.bean;

import com.google.gson.Gson;
import com.quaravio.konguuserpayment.inter.KonguToJson;

import java.util.Map;

public class KonguLoginRead implements KonguToJson {
    public String loginType;

    /**
     * Written as a nested JSON object of string pairs; for example, a one-entry map gives
     * {"k":"v"} under loginInfo.
     */
    public Map<String,String> loginInfo;

    public String deviceId;

    public String gameId;

    public String system;

    public String pn;


    /**
     * Values are stored as given, with no validation.
     */
    public KonguLoginRead(String loginType, Map<String, String> loginInfo, String deviceId, String gameId, String system, String pn) {
        this.loginType = loginType;
        this.loginInfo = loginInfo;
        this.deviceId = deviceId;
        this.gameId = gameId;
        this.system = system;
        this.pn = pn;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getGameId() {
        return gameId;
    }

    public Map<String, String> getLoginInfo() {
        return loginInfo;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getPn() {
        return pn;
    }

    public String getSystem() {
        return system;
    }

    @Override
    public String kongutoJson() {
        return new Gson().toJson(this);
    }
}
