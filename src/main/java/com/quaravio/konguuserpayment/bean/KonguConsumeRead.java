/*
 * Request body naming one game order by its numeric id, serialized by Gson as {"gameOrderId": n};
 * as a primitive long, the field is always written.
 */
package com.quaravio.konguuserpayment.bean;

import com.google.gson.Gson;
import com.quaravio.konguuserpayment.inter.KonguToJson;

public class KonguConsumeRead implements KonguToJson {


    public long gameOrderId;



    public KonguConsumeRead(long gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public long getGameOrderId() {
        return gameOrderId;
    }

    @Override
    public String kongutoJson() {
        return new Gson().toJson(this);
    }
}
