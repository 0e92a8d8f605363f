/*
 * Builds JSON POST requests to paths under the static baseUrl and sends them through the shared
 * OkHttp client. Calls go out either asynchronously, with RetryCallback handling retries and
 * callbacks, or synchronously. Each response becomes a ServerResult holding a state and parsed
 * data. The static hostHeader, deviceId and baseUrl are shared by every instance, so they need
 * setting before requests are built. When a session is required and
 * PaymentManager.INSTANCE.contextToken is null, the call fails with a not-logged-in state and
 * nothing is sent.
 */
package com.quaravio.konguuserpayment;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaravio.base.userpayment.KonguERROR_CODE;
import com.quaravio.base.userpayment.QuaraVioCallback;
import com.quaravio.base.userpayment.KonguState;
import com.quaravio.konguuserpayment.inter.KonguResponseParser;
import com.quaravio.konguuserpayment.inter.KonguToJson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ServerCaller<T> {
    /**
     * Left null, no Host header is added to requests.
     */
    public static String hostHeader;
    /**
     * Sent as the deviceId header on every request, empty until assigned.
     */
    public static String deviceId ="";

    public static MediaType JsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Joined directly to each relative path with no separator added, so one of the two must supply
     * the slash.
     */
    public static String baseUrl = "";

    /**
     * Returns baseUrl plus relativeUrl, adding a sessionToken query parameter. With needSession
     * the manager's context token is used, and null is returned when there is none. Without it,
     * the explicit token is added only if not null. For example, baseUrl "B", relativeUrl "/pay"
     * and context token "t" give "B/pay?sessionToken=t".
     */
    public final String buildUrl(boolean needSession,String relativeUrl,String sessionToken)
    {
        String url = new StringBuilder().append(baseUrl).append(relativeUrl).toString();
        if(needSession){
            String contextToken = PaymentManager.INSTANCE.contextToken;
            if(contextToken ==null)
            {
                return null;
            }else {
                // The parameter is joined with '?', so relativeUrl is expected to carry no query
                // string of its own.
                url = new StringBuilder().append(url).append("?sessionToken=").append(contextToken).toString();
            }
        }else {
            if(sessionToken !=null)
            {
                url = new StringBuilder().append(url).append("?sessionToken=").append(sessionToken).toString();
            }
        }
        return url;
    }
    /**
     * One attempt only: zero retries and no explicit session token.
     */
    public void requestAsync(boolean needSession,final String relativeUrl, KonguToJson body, final QuaraVioCallback<T> callback, final KonguResponseParser<T> responseParser)
    {
        requestAsyncWithRetry(needSession, relativeUrl, body, callback, responseParser, null, 0);

    }

    /**
     * retries is the number of extra attempts after the first; RetryCallback keeps the built
     * Request, so every retry resends the identical URL, headers and body.
     */
    public void requestAsyncWithRetry(boolean needSession,final String relativeUrl, KonguToJson body, final QuaraVioCallback<T> callback, final KonguResponseParser<T> responseParser,String sessionToken, int retries)
    {
        String url = buildUrl(needSession, relativeUrl, sessionToken);

        if(url !=null)
        {
            Request request = buildRequest(url,body);
            HttpClientHolder.client.newCall(request).enqueue(new RetryCallback(this,retries,callback,responseParser,request));
        }else {
            // Fails on the calling thread, before anything is enqueued.
            callback.fail(KonguERROR_CODE.konguCLIENT_HAS_NOT_LOGIN);
        }

    }

    /**
     * Blocks the calling thread until the response arrives and never retries; the state is OK only
     * when the server's state code is 0.
     */
    public ServerResult<T> requestSync(boolean needSession,String relativeUrl,KonguToJson body,KonguResponseParser<T> responseParser)
    {
        ServerResult<T> ret;
        String url = buildUrl(needSession, relativeUrl, null);

        if(url !=null)
        {
            Request request = buildRequest(url,body);
            Call call = HttpClientHolder.client.newCall(request);
            try {
                Response response = call.execute();
                ret = parseResponse(call,response,responseParser);
            } catch (Exception e) {
                Log.e(KonguUserPaymentSDK.logTag,new StringBuilder().append("ServerCall ").append(describeUrl(call.request().url())).append(" catch exception").toString(),e);
                ret = new ServerResult<>(KonguERROR_CODE.konguCLIENT_CONNECTION_ERROR.konguwithMsg(e.getMessage()),null);
            }
        }else {
            ret = new ServerResult<>(KonguERROR_CODE.konguCLIENT_HAS_NOT_LOGIN,null);
        }

        return ret;
    }




    /**
     * Reads the whole body as a string, which consumes and closes it, and logs it with the request
     * id. A non-200 status becomes a not-success state carrying the status and body. JSON whose
     * state.code is 0 becomes OK with parsed data. Any other code becomes a state with the
     * server's code and msg. JSON that lacks these fields or fails to parse becomes an
     * unknown-exception state. IOException while reading the body goes to the caller.
     */
    public final ServerResult<T> parseResponse(Call call, Response response, KonguResponseParser<T> responseParser) throws IOException {
        ServerResult<T> serverResult;
        final String result = response.body().string();
        final String target = describeUrl(call.request().url());
        // A missing requestid header gives an empty string rather than null.
        final String requestId = response.header("requestid","");
        Log.d(KonguUserPaymentSDK.logTag,"ServerCall " + target + " requestId "+requestId+" onResponse "+result);
        if(response.code()!=200)
        {
            serverResult = new ServerResult<>(KonguERROR_CODE.konguCLIENT_CODE_NOT_SUCCESS.konguwithMsg(new StringBuilder().append("http code is ").append(response.code()).append(" ").append(result).toString()),null);
        }else {
            try{
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                JsonObject stateObject = jsonObject.get("state").getAsJsonObject();
                int code = stateObject.get("code").getAsInt();
                String msg = stateObject.get("msg").getAsString();
                if(code==0)
                {
                    JsonElement data = jsonObject.get("data");
                    // Null only when the key is missing; an explicit "data": null arrives as
                    // JsonNull and goes to the parser as is.
                    if(data == null)
                    {
                        // With no data the parser receives the state object, so
                        // {"state":{"code":0,"msg":"ok"}} passes {"code":0,"msg":"ok"} to parse.
                        serverResult = new ServerResult<>(KonguState.OK,responseParser.parse(jsonObject.get("state")));
                    }else {
                        serverResult = new ServerResult<>(KonguState.OK,responseParser.parse(data));
                    }
                }else {
                    serverResult = new ServerResult<>(new KonguState(code,msg),null);
                }
            } catch (Exception e) {
                serverResult = new ServerResult<>(KonguERROR_CODE.konguCLIENT_UNKNOW_EXCEPTION.konguwithMsg("parse json with error"),null);
            }
        }

        return serverResult;
    }

    /**
     * Pairs a state with data; every path in parseResponse and requestSync leaves data null unless
     * the state is OK.
     */
    public static class ServerResult<T>{
        public KonguState state;
        public T data;

        public ServerResult(KonguState state,T data)
        {
            this.state = state;
            this.data = data;
        }
    }

    /**
     * Renders scheme, host, port and path segments for logs, leaving out the query, so the
     * sessionToken parameter never appears in log text; the port is printed even when it is the
     * default, such as 443 for https.
     */
    public final String describeUrl(HttpUrl url)
    {
        StringBuilder builder = new StringBuilder();
        String scheme;
        if(url.isHttps())
        {
            scheme = "https://";
        }else {
            scheme = "http://";
        }
        builder.append(scheme);
        builder.append(url.host());
        builder.append(":");
        builder.append(url.port());

        for (String pathSegment : url.pathSegments()) {
            builder.append("/");
            builder.append(pathSegment);
        }
        return builder.toString();
    }

    public final Request buildRequest(String url, KonguToJson body) {
        String jsonValue = "{}";
        // A null body is sent as "{}"; every request is a POST with the JSON media type and the
        // deviceId header.
        if(body!=null)
        {
            jsonValue = body.kongutoJson();
        }
        RequestBody requestBody = RequestBody.create(JsonMediaType,jsonValue);
        Request.Builder requestBuilder = new Request.Builder().url(url).addHeader("deviceId",deviceId);
        if(hostHeader!=null)
        {
            requestBuilder.addHeader("Host",hostHeader);
        }
        return requestBuilder
                .post(requestBody)
                .build();
    }


}
