/*
 * Starts a StringBuilder already holding the given prefix, ready for further appends.
 */
package com.quaravio.konguuserpayment;

public final class StringBuilderUtil {

    public static StringBuilder startBuilder(String prefix){
        return new StringBuilder().append(prefix);
    }
}
