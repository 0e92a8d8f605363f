/*
 * The three login kinds carried by KonguClientLoginParams.
 */
package com.quaravio.base.userpayment;

public enum KonguLOGIN_TYPE {
    DEVICE,
    FACEBOOK,
    GOOGLE_PLAY
}
