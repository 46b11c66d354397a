// Stand-in for the Flurry analytics SDK: sessions are counted and events are written to the
// device log instead of being sent. The builder's listener hears onSessionStarted when the first
// session opens (no session open before); its other settings are accepted and not used.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static FlurryAgentListener listener;
    private static int openSessions;

    public static class Builder {

        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String apiKey) {
            FlurryAgent.listener = this.listener;
        }
    }

    public static void onStartSession(Context context) {
        openSessions++;
        if (openSessions == 1 && listener != null) {
            listener.onSessionStarted();
        }
    }

    public static void onStartSession(Context context, String apiKey) {
        onStartSession(context);
    }

    public static void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, "logEvent: " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "logEvent: " + eventId + " " + parameters);
    }

    public static void logEvent(String eventId, boolean timed) {
        Log.d(TAG, "logEvent: " + eventId + " timed=" + timed);
    }
}
