/*
 * Single-method listener that receives an integer result code.
 */
package com.quaravio.base.userpayment;

public interface KonguGoogleListenerCallback {
    public void callbackCode(int resultCode);
}
