package com.pelronex.core

/** Outcome of one Edge request. */
interface EdgeCallback {
    fun onSuccess(response: String)
    fun onError(code: Int, message: String)
}
