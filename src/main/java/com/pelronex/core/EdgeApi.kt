/*
 * Turns device and app details plus caller-supplied fields into an encrypted, Base64 text payload,
 * and sends a payload to a URL on a background coroutine. buildEncryptedPayload reads the session
 * key from EdgeSettings, derives the cipher key through EdgeCrypto.hostKey, and returns null
 * without a key. sendRequest checks the URL scheme, then on the IO dispatcher writes the body,
 * reads the status and reports to the EdgeCallback. It retries timeouts and non-200 replies by
 * calling itself with one fewer retry.
 */
package com.pelronex.core

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.util.Log
import java.io.BufferedReader
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.HttpURLConnection.HTTP_BAD_REQUEST
import java.net.HttpURLConnection.HTTP_CLIENT_TIMEOUT
import java.net.HttpURLConnection.HTTP_INTERNAL_ERROR
import java.net.HttpURLConnection.HTTP_OK
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * EdgeApi builds encrypted request payloads and sends HTTP requests.
 */
object EdgeApi {

    /**
     * Tag for the log calls in sendRequest; buildEncryptedPayload logs under EdgeCrypto's tag
     * instead.
     */
    private val logTag = "${Constants.tagPrefix}${Constants.tagSuffix}"

    /**
     * Gates logging in sendRequest only; buildEncryptedPayload checks EdgeCrypto.debugEnabled.
     */
    var debugEnabled: Boolean = false

    /**
     * Builds a JSON payload of device info plus [insert] and encrypts it with AES
     * under the key derived from the session key. Returns null without a session key
     * or when encryption fails.
     */
    fun buildEncryptedPayload(edgeContext: Context, insert: Map<String, Any>): String? {
        val packageName = edgeContext.packageName
        val screenSize = DisplayUtils.getScreenSize(edgeContext)

        // Any failure while looking up the package, and a null versionName, both fall back to
        // Constants.unknownVersion, so the version field is always set.
        val version: String = try {
            // API 33 and later use the PackageInfoFlags overload; older releases use the int-flags
            // overload.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                edgeContext.packageManager.getPackageInfo(
                    edgeContext.packageName,
                    PackageManager.PackageInfoFlags.of(0L)
                )
            } else {
                edgeContext.packageManager.getPackageInfo(edgeContext.packageName, 0)
            }
            packageInfo.versionName ?: Constants.unknownVersion
        } catch (e: Exception) {
            Constants.unknownVersion
        }

        val androidId: String = Settings.Secure.getString(edgeContext.contentResolver, Settings.Secure.ANDROID_ID)

        val json = JSONObject().apply {
            put(Constants.packageKey, packageName)
            put(Constants.platformKey, Constants.platformValue)
            put(Constants.versionKey, version)
            put(Constants.sdkVersionKey, "0.0.10")
            put(Constants.widthKey, screenSize.width)
            put(Constants.heightKey, screenSize.height)
            put(Constants.androidIdKey, androidId)

            // These entries are put after the built-in fields, so a key that matches one of them
            // replaces it, because JSONObject.put overwrites an existing name.
            insert.forEach { (key, value) ->
                put(key, value)
            }
        }

        // The `return try` inside let returns from the whole function; without a session key the
        // let is skipped and the final `return null` runs.
        EdgeSettings.sessionKey?.let {
            val key = EdgeCrypto.hostKey(it)
            val edgeString = json.toString()
            return try {
                // Checks the length in characters, while the key spec uses the UTF-8 bytes; the
                // two counts agree only when every character encodes to one byte.
                if (key.length != 16) {
                    if (EdgeCrypto.debugEnabled) Log.e(EdgeCrypto.logTag, Constants.invalidKeyLengthMessage)
                    null
                } else {
                    val keySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), Constants.keyAlgorithm)
                    val cipher = Cipher.getInstance(Constants.cipherTransformation)
                    cipher.init(Cipher.ENCRYPT_MODE, keySpec)
                    val encrypted = cipher.doFinal(edgeString.toByteArray(Charsets.UTF_8))
                    // Base64.DEFAULT wraps output with line breaks, so stripping them yields one
                    // continuous line for the request body.
                    Base64.encodeToString(encrypted, Base64.DEFAULT)
                        .replace("\n", "")
                        .replace("\t", "")
                        .replace("\r", "")
                }
            } catch (e: Exception) {
                if (EdgeCrypto.debugEnabled) Log.e(EdgeCrypto.logTag, Constants.encryptFailedMessage, e)
                null
            }
        }

        return null
    }

    /**
     * Sends [payload] to [edgeRequestUrl] on the IO dispatcher and reports the result to [callback],
     * retrying on timeouts and non-200 responses while [remainingRetries] is above 1.
     */
    @OptIn(DelicateCoroutinesApi::class)
    fun sendRequest(
        edgeRequestUrl: String,
        payload: String?,
        callback: EdgeCallback?,
        edgeRequestHeaders: MutableMap<String, String> = mutableMapOf(
            Constants.contentTypeKey to Constants.contentTypeValue,
            Constants.acceptKey to Constants.acceptValue
        ),
        socketTimeout: Float = 10f,
        remainingRetries: Int = 1
    ) {
        // This check runs on the caller's thread, so onError for a bad scheme is delivered
        // synchronously there. Every other callback comes from an IO-dispatcher thread.
        if (!edgeRequestUrl.startsWith(Constants.httpPrefix) &&
            !edgeRequestUrl.startsWith(Constants.httpsPrefix)
        ) {
            val message =
                "${Constants.errorPrefix} - ${Constants.invalidUrlMessage}: $edgeRequestUrl"
            if (debugEnabled) Log.e(logTag, message)
            callback?.onError(HTTP_BAD_REQUEST, message)
            return
        }

        GlobalScope.launch(Dispatchers.IO) {
            var connection: HttpURLConnection? = null
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            var reader: BufferedReader? = null

            try {
                val url = URL(edgeRequestUrl)
                // URLs without this prefix are opened as HTTPS connections
                connection = if (!edgeRequestUrl.startsWith(Constants.httpPrefix)) {
                    url.openConnection() as HttpsURLConnection
                } else {
                    url.openConnection() as HttpURLConnection
                }

                connection.apply {
                    requestMethod = Constants.requestMethod
                    // socketTimeout is in seconds; 10f gives 10000 ms and 2.5f gives 2500 ms, used
                    // for both connect and read.
                    connectTimeout = (socketTimeout * 1000).toInt()
                    readTimeout = (socketTimeout * 1000).toInt()

                    edgeRequestHeaders.forEach { (key, value) ->
                        setRequestProperty(key, value)
                    }

                    // nextSessionKey is called once per attempt, retries included. The header is
                    // set only when the returned value contains the marker, and it carries the
                    // derived host key, not the raw value.
                    EdgeSettings.nextSessionKey()?.let {
                        if (it.contains(Constants.headerMarker)) {
                            setRequestProperty(Constants.headerName, EdgeCrypto.hostKey(it))
                        }
                    }

                    doInput = true
                    doOutput = true
                    useCaches = false
                }

                // Setting outputStream to null after closing keeps the finally block from closing
                // it a second time.
                outputStream = connection.outputStream
                payload?.let { outputStream?.write(it.toByteArray()) }
                outputStream.flush()
                outputStream.close()
                outputStream = null

                // Reading responseCode completes the request and blocks until the status line
                // arrives or the read timeout fires.
                val responseCode = connection.responseCode
                val responseMessage: String = connection.responseMessage

                if (responseCode == HTTP_OK) {
                    inputStream = connection.inputStream
                } else if (remainingRetries > 1) {
                    // Each retry launches a new coroutine with one fewer retry. return@launch
                    // still runs finally, so this connection is closed. With remainingRetries = 3,
                    // two failed attempts lead to a third, whose failure is reported.
                    sendRequest(
                        edgeRequestUrl, payload, callback,
                        edgeRequestHeaders, socketTimeout, remainingRetries - 1
                    )
                    return@launch
                } else {
                    // On the last attempt the error body is read instead. If errorStream is null,
                    // reader stays null, the loop below ends at once and the text is empty.
                    inputStream = connection.errorStream
                }

                reader = inputStream?.bufferedReader()
                val response = StringBuilder()
                var inputLine: String?

                while (reader?.readLine().also { inputLine = it } != null) {
                    // readLine drops line terminators, so a multi-line response is joined into one
                    // string with no separators.
                    response.append(inputLine)
                }
                reader?.close()

                val responseText = response.toString()

                // The log includes the request payload and headers, so it appears only when
                // debugEnabled is set.
                if (debugEnabled) {
                    Log.i(
                        logTag,
                        "${Constants.logPrefix}\n - $edgeRequestUrl\n - $payload\n - $edgeRequestHeaders\n - $responseText"
                    )
                }

                if (responseCode == HTTP_OK) {
                    callback?.onSuccess(responseText)
                } else {
                    callback?.onError(responseCode, "$responseMessage - $responseText")
                }

            } catch (e: SocketTimeoutException) {
                // Timeouts follow the same retry rule as non-200 replies. When retries run out
                // they are reported as HTTP 408 rather than read from the server.
                if (remainingRetries > 1) {
                    sendRequest(
                        edgeRequestUrl, payload, callback,
                        edgeRequestHeaders, socketTimeout, remainingRetries - 1
                    )
                } else {
                    callback?.onError(HTTP_CLIENT_TIMEOUT, "${Constants.timeoutMessage} - $edgeRequestUrl")
                }
            } catch (e: UnknownHostException) {
                // An unresolvable host is not retried and is reported as 400.
                callback?.onError(HTTP_BAD_REQUEST, "${Constants.unknownHostMessage} - $edgeRequestUrl")
            } catch (e: Exception) {
                // Any other exception, including a failed cast or a malformed URL, is reported as
                // 500.
                callback?.onError(HTTP_INTERNAL_ERROR, "${Constants.serverErrorMessage} - $edgeRequestUrl")
            } finally {
                // Each resource is closed in its own try, so one failing close does not skip the
                // rest; errors here are ignored.
                try {
                    reader?.close()
                } catch (e: Exception) {
                }
                try {
                    inputStream?.close()
                } catch (e: Exception) {
                }
                try {
                    outputStream?.close()
                } catch (e: Exception) {
                }
                try {
                    connection?.disconnect()
                } catch (e: Exception) {
                }
            }
        }
    }
}
