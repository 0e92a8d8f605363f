/*
 * Login-check result built with the default constructor and filled through setters, so any value
 * not set reads as null or 0. It has no isNew flag.
 */
package com.quaravio.base.userpayment;

public class KonguCheckLoginResult{
    public String gameId;
    public long gameAccountId;
    public String saveGameId;
    public long saveId;
    public String loginType;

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

    /**
     * The setters only assign and never check the ids for range or null.
     */
    public void kongusetGameAccountId(long gameAccountId) {
        this.gameAccountId = gameAccountId;
    }

    public void kongusetGameId(String gameId) {
        this.gameId = gameId;
    }

    public void kongusetLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void kongusetSaveGameId(String saveGameId) {
        this.saveGameId = saveGameId;
    }

    public void kongusetSaveId(long saveId) {
        this.saveId = saveId;
    }
}
