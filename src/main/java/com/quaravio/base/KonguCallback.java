package com.quaravio.base;

/**
 * Result of an asynchronous start: success flag and a message.
 */
public interface KonguCallback {
    void callback(boolean success, String message);
}
