/*
 * Request body with three strings, gameId, system and pn, which Gson writes under those names. For
 * example, "g", "s" and "p" give {"gameId":"g","system":"s","pn":"p"}.
 */
package com.quaravio.konguuserpayment.bean;

import com.google.gson.Gson;
import com.quaravio.konguuserpayment.inter.KonguToJson;

public class KonguShopItemRead implements KonguToJson {
    public String gameId;

    public String system;

    public String pn;

    public KonguShopItemRead(String gameId, String system, String pn) {
        this.gameId = gameId;
        this.system = system;
        this.pn = pn;
    }

    public String kongugetGameId() {
        return gameId;
    }

    public String kongugetPn() {
        return pn;
    }

    public String kongugetSystem() {
        return system;
    }

    @Override
    public String kongutoJson() {
            return new Gson().toJson(this);
    }
}
