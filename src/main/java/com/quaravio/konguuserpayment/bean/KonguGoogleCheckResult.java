/*
 * Holds a numeric game order id and a transaction id string, set once through the constructor and
 * read through plain getters.
 */
package com.quaravio.konguuserpayment.bean;

public class KonguGoogleCheckResult {


    public long gameOrderId;
    public String transactionId;

    public KonguGoogleCheckResult(long gameOrderId, String transactionId) {
        this.gameOrderId = gameOrderId;
        this.transactionId = transactionId;
    }

    public long getGameOrderId() {
        return gameOrderId;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
