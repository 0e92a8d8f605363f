/*
 * Request body whose JSON is always the literal empty object "{}", built without Gson.
 */
package com.quaravio.konguuserpayment.bean;

import com.quaravio.konguuserpayment.inter.KonguToJson;

public class KonguNullBodyRead implements KonguToJson {
    @Override
    public String kongutoJson() {
        return "{}";
    }
}
