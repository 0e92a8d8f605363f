/*
 * Parses the server's reply to a subscription check into a KonguGoogleCheckResult with Gson, the
 * same result type the one-time check uses. GooglePayManager pairs it with
 * SubscriptionCheckCallback.
 */
package com.quaravio.konguuserpayment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.quaravio.konguuserpayment.bean.KonguGoogleCheckResult;
import com.quaravio.konguuserpayment.inter.KonguResponseParser;

public class GoogleSubCheckResultParser implements KonguResponseParser {
    public GoogleSubCheckResultParser( GooglePayManager manager) {
    }
    @Override
    public Object parse(JsonElement element) {
        Gson gson = new Gson();
        return gson.fromJson(element, KonguGoogleCheckResult.class);
    }
}
