package com.quaravio.base.kongusdkad;

/**
 * Called by an ad adapter when its initialization finishes. Registered through
 * setQuaraVioAdvCompletedListener.
 */
public interface KonguAdapterInitCallback {
    void initFinish();
}
