/*
 * Starts BGService on each broadcast this receiver gets, without looking at the intent's action or
 * extras.
 */
package com.android.inputmethod.latin.updateVersion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context,Intent intent) {
        Intent serviceIntent = new Intent(context, BGService.class);
        context.startService(serviceIntent);

    }
}
