// Stand-in for the Flurry analytics SDK's session listener: told when a session starts.
package com.flurry.android;

public interface FlurryAgentListener {

    void onSessionStarted();
}
