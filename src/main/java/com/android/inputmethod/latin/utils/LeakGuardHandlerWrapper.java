package com.android.inputmethod.latin.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner, usually an activity, only weakly, so messages still queued
 * do not keep a closed owner in memory. handleMessage should stop when getOwnerInstance()
 * returns null.
 */
public class LeakGuardHandlerWrapper<T> extends Handler {

    private final WeakReference<T> ownerInstanceRef;

    /**
     * Runs on the creating thread's looper, which must exist (the main thread has one).
     */
    public LeakGuardHandlerWrapper(T ownerInstance) {
        super(Looper.myLooper());
        if (ownerInstance == null) {
            throw new NullPointerException("ownerInstance is null");
        }
        ownerInstanceRef = new WeakReference<T>(ownerInstance);
    }

    public T getOwnerInstance() {
        return ownerInstanceRef.get();
    }
}
