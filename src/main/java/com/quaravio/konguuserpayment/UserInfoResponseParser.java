/*
 * Deserializes a user-info reply body into KonguUserInfoResult with the shared
 * KonguUserPaymentSDK.gson, the same instance LoginResponseParser uses.
 */
package com.quaravio.konguuserpayment;

import com.google.gson.JsonElement;
import com.quaravio.base.userpayment.KonguUserInfoResult;
import com.quaravio.konguuserpayment.inter.KonguResponseParser;

public class UserInfoResponseParser implements KonguResponseParser {
    public UserInfoResponseParser(KonguUserPaymentSDK.UserInfoRequest userInfoRequest) {
    }

    public KonguUserInfoResult parse(JsonElement jsonElement) {
        return KonguUserPaymentSDK.gson.fromJson(jsonElement, KonguUserInfoResult.class);
    }
}
