/*
 * Async result contract: success with data, or fail with a KonguState.
 */
package com.quaravio.base.userpayment;

public interface QuaraVioCallback<T> {
    public void success(T data);

    public void fail(KonguState state);
}
