/*
 * Holds the fixed strings used to build, encrypt and send the Edge report: the payload's JSON
 * keys, the cipher names, the HTTP headers and prefixes, and the error and log messages.
 */
package com.pelronex.core

/**
 * Keys, values and messages of the Edge report.
 */
object Constants {
    const val tagPrefix = "Edge"
    const val tagSuffix = "SDK"
    const val unknownVersion = "unknown"

    const val packageKey = "package"
    const val platformKey = "platform"
    const val platformValue = "android"
    const val versionKey = "version"
    const val sdkVersionKey = "sdk_version"
    const val widthKey = "width"
    const val heightKey = "height"
    const val androidIdKey = "android_id"
    const val networkKey = "network"
    /**
     * EdgeSDK.edgeOnInit wraps the encrypted payload under this key as {"data":"..."}.
     */
    const val payloadKey = "data"

    const val keyAlgorithm = "AES"
    /**
     * ECB encrypts each 16-byte block alone and PKCS5 pads the last one, so the output is always a
     * multiple of 16 bytes.
     */
    const val cipherTransformation = "AES/ECB/PKCS5Padding"
    const val invalidKeyLengthMessage = "invalid key length"
    const val encryptFailedMessage = "encrypt failed"

    const val contentTypeKey = "Content-Type"
    const val contentTypeValue = "application/json"
    const val acceptKey = "Accept"
    const val acceptValue = "application/json"

    const val httpPrefix = "http://"
    const val httpsPrefix = "https://"
    const val requestMethod = "POST"
    const val headerMarker = "-"
    const val headerName = "X-Edge-Key"

    const val errorPrefix = "edge error"
    const val invalidUrlMessage = "invalid url"
    const val logPrefix = "edge request"
    const val timeoutMessage = "request timeout"
    const val unknownHostMessage = "unknown host"
    const val serverErrorMessage = "request failed"
}
