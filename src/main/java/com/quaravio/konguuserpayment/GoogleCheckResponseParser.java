/*
 * Turns the JSON body of a Google purchase check reply into KonguGoogleCheckResult, using a new
 * Gson instance on every call.
 */
package com.quaravio.konguuserpayment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.quaravio.konguuserpayment.bean.KonguGoogleCheckResult;
import com.quaravio.konguuserpayment.inter.KonguResponseParser;

public class GoogleCheckResponseParser implements KonguResponseParser {
    public GoogleCheckResponseParser(GooglePayManager googlePayManager) {
    }

    public KonguGoogleCheckResult parse(JsonElement jsonElement) {
        return new Gson().fromJson(jsonElement, KonguGoogleCheckResult.class);
    }
}
