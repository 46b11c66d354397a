/*
 * Chooses an HTTP client by thread. A thread without a Looper gets the blocking client, because
 * the async client delivers its callbacks through the caller's Looper.
 */
package com.android.inputmethod.latin.updateVersion;

import android.os.Looper;

import com.loopj.android.http.SyncHttpClient;

public class UpdateHttpClientProvider {
    private static com.loopj.android.http.AsyncHttpClient syncClient = new SyncHttpClient();
    private static com.loopj.android.http.AsyncHttpClient asyncClient = new com.loopj.android.http.AsyncHttpClient();

    public static com.loopj.android.http.AsyncHttpClient getClient() {
        // Timer threads have no Looper, so the update GET in ImeUpdateCheck runs inline on its
        // timer thread.
        return (Looper.myLooper() == null)
                ? syncClient
                : asyncClient;

    }
}
