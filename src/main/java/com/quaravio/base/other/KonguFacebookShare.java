/*
 * Share contract that reports its outcome through QuaraVioCallback. KonguFeatureInstanceMap hands
 * out the registered instance.
 */
package com.quaravio.base.other;

import com.quaravio.base.userpayment.QuaraVioCallback;

public interface KonguFacebookShare {
    void shareUrl(String url, QuaraVioCallback<String> callback);
    void shareImage(byte[] imgData, QuaraVioCallback<String> callback);
}
