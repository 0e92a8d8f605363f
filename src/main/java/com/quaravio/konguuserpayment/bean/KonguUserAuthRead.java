/*
 * Request body with no fields, whose Gson serialization is always the empty JSON object "{}".
 */
package com.quaravio.konguuserpayment.bean;

import com.google.gson.Gson;
import com.quaravio.konguuserpayment.inter.KonguToJson;

public class KonguUserAuthRead implements KonguToJson {


    @Override
    public String kongutoJson() {
        return new Gson().toJson(this);
    }
}
