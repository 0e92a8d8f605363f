/*
 * Handles OkHttp results for ServerCaller requests with a bounded retry count. A network failure,
 * or a state whose code is not 0, is retried after a pause. Each retry enqueues the same Request
 * with a new RetryCallback whose count is one lower. When the count reaches zero the user
 * callback's fail is called. Each attempt gets its own instance, so the count never changes within
 * one callback.
 */
package com.quaravio.konguuserpayment;

import android.util.Log;

import com.quaravio.base.userpayment.KonguERROR_CODE;
import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.konguuserpayment.inter.KonguResponseParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RetryCallback implements Callback {
    /**
     * Attempts still allowed after this one; starting from 2, the request runs up to three times
     * in all, with callbacks holding 2, 1 and 0.
     */
    public final int retriesLeft;
    public final ServerCaller serverCaller;
    public final KonguResponseParser responseParser;
    public final QuaraVioCallback userCallback;
    public final Request request;

    public RetryCallback(ServerCaller serverCaller,int retriesLeft,QuaraVioCallback userCallback, KonguResponseParser responseParser,Request request) {
        this.serverCaller = serverCaller;
        this.retriesLeft = retriesLeft;
        this.userCallback = userCallback;
        this.responseParser = responseParser;
        this.request = request;
    }

    // waits 3 seconds, then sends the same request again with one retry less
    public final void retry() {
        try {
            // Sleeps on the thread that delivered the callback; an interrupt only cuts the pause
            // short and the retry still goes ahead.
            Thread.sleep(3000);
        } catch (InterruptedException ignored) {

        }
        HttpClientHolder.client.newCall(request).enqueue(new RetryCallback(serverCaller,retriesLeft-1,userCallback,responseParser,request));
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        if(retriesLeft>0)
        {
            Log.e(KonguUserPaymentSDK.logTag,new StringBuilder().append("ServerCall ").append(serverCaller.describeUrl(call.request().url())).append(" fail and retry ").append(retriesLeft).toString(),e);
            retry();
        }else {
            Log.e(KonguUserPaymentSDK.logTag,new StringBuilder().append("ServerCall ").append(serverCaller.describeUrl(call.request().url())).append(" fail and retry all ").toString(),e);
            // The last IOException's message is attached to the connection-error state given to
            // the caller.
            userCallback.fail(KonguERROR_CODE.konguCLIENT_CONNECTION_ERROR.konguwithMsg(e.getMessage()));
        }

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final ServerCaller.ServerResult serverResult;
        try {
            serverResult = serverCaller.parseResponse(call, response, responseParser);
        } catch (IOException e) {
            // a body cut off while being read counts as a connection failure
            onFailure(call, e);
            return;
        }
        // Only state code 0 counts as success; any other state, whether sent by the server or
        // built by parseResponse, takes the retry path.
        if(serverResult.state.kongugetCode() == 0)
        {
            userCallback.success(serverResult.data);
        }else {
            if(retriesLeft>0)
            {
                Log.e(KonguUserPaymentSDK.logTag,new StringBuilder().append("ServerCall ").append(serverCaller.describeUrl(call.request().url())).append(" success but code not ok and retry ").append(retriesLeft).toString());
                retry();
            }else {
                // Once retries are used up, the last state is passed on unchanged with no data.
                userCallback.fail(serverResult.state);
            }

        }
    }
}
