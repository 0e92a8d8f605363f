package com.pelronex.core

import android.app.Activity

/** Receives the events of the Edge report, to be logged by the host SDK. */
interface EdgeListener {
    fun onLogCallback(type: String, params: Map<String, String>)
}

/**
 * Entry point that the host SDK loads by name: sends the encrypted device payload with the
 * attribution network to the given URL and reports the outcome as an event.
 */
object EdgeSDK {
    @JvmStatic
    fun edgeOnInit(activity: Activity, network: String, url: String, listener: EdgeListener) {
        EdgeSettings.newSession()
        val payload = EdgeApi.buildEncryptedPayload(activity, mapOf(Constants.networkKey to network))
        if (payload == null) {
            listener.onLogCallback("edge_init", mapOf("status" to "fail", "message" to Constants.encryptFailedMessage))
            return
        }
        val body = "{\"${Constants.payloadKey}\":\"$payload\"}"
        EdgeApi.sendRequest(url, body, object : EdgeCallback {
            override fun onSuccess(response: String) {
                listener.onLogCallback("edge_init", mapOf("status" to "success", "message" to response))
            }

            override fun onError(code: Int, message: String) {
                listener.onLogCallback("edge_init", mapOf("status" to "fail", "code" to code.toString(), "message" to message))
            }
        })
    }
}
