/*
 * Same shape as KonguBindTransferCodeResult, with a game id string and a numeric account id set by
 * the constructor, but it is a separate type.
 */
package com.quaravio.base.userpayment;

public class KonguGetBindTransferCodeResult{
    public String gameId;
    public long gameAccountId;


    public KonguGetBindTransferCodeResult(String gameId, long gameAccountId){
        this.gameId = gameId;
        this.gameAccountId = gameAccountId;
    }

    public long kongugetGameAccountId() {
        return gameAccountId;
    }

    public String kongugetGameId() {
        return gameId;
    }
}
