/*
 * Request body holding one transferCode string, written by Gson under that field name; a null code
 * yields "{}", since Gson drops nulls by default.
 */
package com.quaravio.konguuserpayment.bean;

import com.google.gson.Gson;
import com.quaravio.konguuserpayment.inter.KonguToJson;

public class KonguBindTransferCodeRead implements KonguToJson {
    public String transferCode;

    public KonguBindTransferCodeRead(String transferCode) {
        this.transferCode = transferCode;
    }

    public String kongugetTransferCode() {
        return transferCode;
    }

    @Override
    public String kongutoJson() {
        return new Gson().toJson(this);
    }
}
