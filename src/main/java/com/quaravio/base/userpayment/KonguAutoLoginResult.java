/*
 * Carries the outcome of an automatic login: two string ids, two numeric ids, the login type as a
 * string, and an isNew flag. The constructor sets all six values, but the fields are public, so
 * the getters return whatever a holder last wrote.
 */
package com.quaravio.base.userpayment;

public class KonguAutoLoginResult{
    public String gameId;
    public long gameAccountId;
    public String saveGameId;
    public long saveId;
    public String loginType;
    public boolean isNew;


    public KonguAutoLoginResult(String gameId, long gameAccountId, String saveGameId, long saveId, String loginType, boolean isNew){
        this.gameId = gameId;
        this.gameAccountId = gameAccountId;
        this.saveGameId = saveGameId;
        this.saveId = saveId;
        this.loginType = loginType;
        this.isNew = isNew;
    }

    public long kongugetGameAccountId() {
        return gameAccountId;
    }

    public String kongugetGameId() {
        return gameId;
    }

    public String kongugetLoginType() {
        return loginType;
    }

    public String kongugetSaveGameId() {
        return saveGameId;
    }

    public long kongugetSaveId() {
        return saveId;
    }

    public boolean konguisNew() {
        return isNew;
    }
}
