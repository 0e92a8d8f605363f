/*
 * Deserializes a login reply body into KonguLoginResult with the SDK-wide
 * KonguUserPaymentSDK.gson, so any settings on that instance apply here.
 */
package com.quaravio.konguuserpayment;

import com.google.gson.JsonElement;
import com.quaravio.base.userpayment.KonguLoginResult;
import com.quaravio.konguuserpayment.inter.KonguResponseParser;

public class LoginResponseParser implements KonguResponseParser {
    public LoginResponseParser(KonguUserPaymentSDK.LoginRequest loginRequest) {
    }

    public KonguLoginResult parse(JsonElement jsonElement) {
        return KonguUserPaymentSDK.gson.fromJson(jsonElement, KonguLoginResult.class);
    }
}
