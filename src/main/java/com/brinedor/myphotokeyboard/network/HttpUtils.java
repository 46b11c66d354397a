/*
 * Sends GET requests through one of two shared clients, both with 20-second connect and response
 * timeouts.
 */
package com.brinedor.myphotokeyboard.network;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class HttpUtils {
    private static AsyncHttpClient asyncClient = new AsyncHttpClient();
    private static AsyncHttpClient syncClient = new SyncHttpClient();

    static {
        asyncClient.setTimeout(20000);
        syncClient.setTimeout(20000);
        asyncClient.setConnectTimeout(20000);
        syncClient.setConnectTimeout(20000);
    }

    public static void send(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // A thread with no Looper cannot receive async callbacks. On such a thread the blocking
        // client runs the request and its handler on the calling thread; otherwise the async
        // client is used.
        if (Looper.myLooper() == null)
            syncClient.get(url, params, responseHandler);
        else
            asyncClient.get(url, params, responseHandler);
    }
}
