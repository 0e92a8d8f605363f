/*
 * Holds one process-wide, mutable set of purchase token strings in a static field.
 */
package com.quaravio.konguuserpayment;

import java.util.HashSet;
import java.util.Set;

public class PurchaseTokenCache {
    public static Set<String> tokens = new HashSet<>();
}
