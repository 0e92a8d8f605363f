/*
 * Request body carrying a purchase's original JSON and signature along with the strings gameId,
 * system, pn and deviceId. Gson writes every field under its own name and leaves out null fields.
 */
package com.quaravio.konguuserpayment.bean;

import com.google.gson.Gson;
import com.quaravio.konguuserpayment.inter.KonguToJson;

public class KonguGoogleCheckRead implements KonguToJson {
    public String gameId;
    public String system;
    public String pn;
    public String deviceId;
    /**
     * Sent as a plain string field, so Gson escapes the embedded JSON text instead of nesting it
     * as an object.
     */
    public String originalJson;
    public String signature;

    /**
     * All six values are stored as given, with no checks for null or empty strings.
     */
    public KonguGoogleCheckRead(String gameId, String system, String pn, String deviceId, String originalJson, String signature) {
        this.gameId = gameId;
        this.system = system;
        this.pn = pn;
        this.deviceId = deviceId;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String kongugetDeviceId() {
        return deviceId;
    }

    public String kongugetGameId() {
        return gameId;
    }

    public String kongugetOriginalJson() {
        return originalJson;
    }

    public String kongugetPn() {
        return pn;
    }

    public String kongugetSignature() {
        return signature;
    }

    public String kongugetSystem() {
        return system;
    }

    @Override
    public String kongutoJson() {
        return new Gson().toJson(this);
    }
}
