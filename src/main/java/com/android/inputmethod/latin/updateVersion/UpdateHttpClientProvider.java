package com.android.inputmethod.latin.updateVersion;

import android.os.Looper;

import com.loopj.android.http.o;

public class UpdateHttpClientProvider {
    private static com.loopj.android.http.a_2 syncClient = new o();
    private static com.loopj.android.http.a_2 asyncClient = new com.loopj.android.http.a_2();

    /**
     * Chosen per calling thread: a thread with no Looper gets syncClient, and any other thread
     * gets asyncClient.
     */
    public static com.loopj.android.http.a_2 getClient() {
        return (Looper.myLooper() == null)
                ? syncClient
                : asyncClient;

    }
}
