package com.pelronex.core

import java.util.UUID

/**
 * The session key of the current Edge session; EdgeSDK.edgeOnInit starts a new one.
 */
object EdgeSettings {
    var sessionKey: String? = null

    fun newSession() {
        sessionKey = UUID.randomUUID().toString()
    }

    /** The key the next request is sent with. */
    fun nextSessionKey(): String? = sessionKey
}
