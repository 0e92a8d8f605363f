/*
 * Holds a single boolean flag, hasAlreadyConsume, exposed through its getter; unlike the request
 * classes, it has no JSON method.
 */
package com.quaravio.konguuserpayment.bean;

public class KonguConsumeResult {
    public boolean hasAlreadyConsume;

    public KonguConsumeResult(boolean hasAlreadyConsume) {
        this.hasAlreadyConsume = hasAlreadyConsume;
    }

    public boolean konguisHasAlreadyConsume() {
        return hasAlreadyConsume;
    }
}
