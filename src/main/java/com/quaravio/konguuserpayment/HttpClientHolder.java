/*
 * One shared OkHttpClient: connects may wait up to 30 seconds, reads and writes up to 10, and
 * failed connections are retried.
 */
package com.quaravio.konguuserpayment;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
    public static OkHttpClient client;
    static {
        client = (new OkHttpClient.Builder()).retryOnConnectionFailure(true).connectTimeout(30L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).build();
    }
}
