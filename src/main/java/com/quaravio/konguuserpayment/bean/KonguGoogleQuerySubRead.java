/*
 * Request body listing original transaction ids; Gson writes them as a JSON array under
 * originalTransactionIds, so an empty list gives [] while a null list drops the key.
 */
package com.quaravio.konguuserpayment.bean;

import com.google.gson.Gson;
import com.quaravio.konguuserpayment.inter.KonguToJson;

import java.util.List;

public class KonguGoogleQuerySubRead implements KonguToJson {

    public List<String> originalTransactionIds;

    public KonguGoogleQuerySubRead(List<String> originalTransactionIds) {
        this.originalTransactionIds = originalTransactionIds;
    }

    public List<String> kongugetOriginalTransactionIds() {
        return originalTransactionIds;
    }

    @Override
    public String kongutoJson() {
        return new Gson().toJson(this);
    }
}
