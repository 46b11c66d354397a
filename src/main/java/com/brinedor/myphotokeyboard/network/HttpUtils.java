package com.brinedor.myphotokeyboard.network;

import android.os.Looper;

import com.loopj.android.http.a_2;
import com.loopj.android.http.c_2;
import com.loopj.android.http.k;
import com.loopj.android.http.o;

public class HttpUtils {
    private static a_2 asyncClient = new a_2();
    private static a_2 syncClient = new o();

    static {
        asyncClient.b(20000);
        syncClient.b(20000);
        asyncClient.a(20000);
        syncClient.a(20000);
    }

    /**
     * Threads without a Looper use syncClient. Threads with one, such as the main thread, use
     * asyncClient.
     */
    public static void send(String url, k params, c_2 responseHandler) {
        if (Looper.myLooper() == null)
            syncClient.a(url, params, responseHandler);
        else
            asyncClient.a(url, params, responseHandler);
    }
}
