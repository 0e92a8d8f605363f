/*
 * Two-value result of binding a transfer code, set by the constructor. The fields stay public and
 * writable, and the getters just read them.
 */
package com.quaravio.base.userpayment;

public class KonguBindTransferCodeResult{
    public String gameId;
    public long gameAccountId;


    public KonguBindTransferCodeResult(String gameId, long gameAccountId){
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
