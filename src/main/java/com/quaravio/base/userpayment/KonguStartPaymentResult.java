package com.quaravio.base.userpayment;

/**
 * Result of a started payment: the server's game order id that the billing flow carries.
 */
public class KonguStartPaymentResult {
    public long gameOrderId;

    public KonguStartPaymentResult(long gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public long kongugetGameOrderId() {
        return gameOrderId;
    }
}
