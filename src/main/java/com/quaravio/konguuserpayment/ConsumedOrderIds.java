/*
 * Holds pending game order ids shared across threads; all shown access locks this class first.
 */
package com.quaravio.konguuserpayment;

import java.util.HashSet;
import java.util.Set;

public class ConsumedOrderIds {
    public static Set<Long> gameOrderIds;

    static {
        gameOrderIds = new HashSet();
    }
}
