/*
 * Turns the JSON body of the server's googleCheck reply into a KonguGoogleCheckResult with Gson,
 * which ServerCaller then hands to the matching callback.
 */
package com.quaravio.konguuserpayment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.quaravio.konguuserpayment.bean.KonguGoogleCheckResult;
import com.quaravio.konguuserpayment.inter.KonguResponseParser;

public class GoogleCheckResultParser implements KonguResponseParser {
    public GoogleCheckResultParser( GooglePayManager manager) {
    }
    @Override
    public Object parse(JsonElement element) {
        Gson gson = new Gson();
        return gson.fromJson(element, KonguGoogleCheckResult.class);
    }
}
