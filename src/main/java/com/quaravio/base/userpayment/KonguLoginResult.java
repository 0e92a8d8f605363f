/*
 * The constructor takes five values and leaves out saveGameId, so kongugetSaveGameId returns null
 * unless the public field is assigned directly. sessionToken is returned as stored, with no check
 * for null.
 */
package com.quaravio.base.userpayment;

public class KonguLoginResult{
    public long gameAccountId;
    public long saveId;
    public String saveGameId;
    public String loginType;
    public String sessionToken;
    public boolean isNew;

    public KonguLoginResult(long gameAccountId, long saveId, String loginType, String sessionToken, boolean isNew){
        this.gameAccountId = gameAccountId;
        this.saveId = saveId;
        this.loginType = loginType;
        this.sessionToken = sessionToken;
        this.isNew = isNew;
    }

    public long kongugetGameAccountId() {
        return gameAccountId;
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

    public String kongugetSessionToken() {
        return sessionToken;
    }

    public boolean konguisNew() {
        return isNew;
    }
}
