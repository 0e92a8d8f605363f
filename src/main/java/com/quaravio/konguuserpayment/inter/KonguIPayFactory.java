package com.quaravio.konguuserpayment.inter;

import com.quaravio.konguuserpayment.GooglePayManager;

/**
 * Finds the payment method by the name the shop item uses.
 */
public class KonguIPayFactory {
    public static KonguIPay kongugetPay(String payMethod) {
        if ("GOOGLE".equals(payMethod)) {
            return GooglePayManager.INSTANCE;
        }
        return null;
    }
}
