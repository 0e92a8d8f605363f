/*
 * Checked exception carrying a message; FileStringReader treats it as a missing string.
 */
package com.quaravio.konguandroidsdk;

public class SdkException extends Exception {
    public SdkException(String e) {
        super(e);
    }
}
