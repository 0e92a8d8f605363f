package com.pelronex.core

import java.security.MessageDigest

object EdgeCrypto {
    const val logTag = "EdgeCrypto"
    var debugEnabled: Boolean = false

    /** The 16-character AES key of a session key: the first 16 hex digits of its SHA-256. */
    fun hostKey(sessionKey: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(sessionKey.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }.substring(0, 16)
    }
}
