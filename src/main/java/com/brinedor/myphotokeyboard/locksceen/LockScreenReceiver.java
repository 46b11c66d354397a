package com.brinedor.myphotokeyboard.locksceen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Registered by BatteryCoreService while charging. Screen off brings the lock screen back, so it
 * is in front when the screen comes on again; power disconnected closes it and ends this
 * registration. Screen on and closed system dialogs need nothing here.
 */
public class LockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent(LockScreenActivity.ACTION_CLOSE));
            context.unregisterReceiver(this);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            boolean showLockScreen = context.getSharedPreferences("com.brinedor.fotoime.pref",
                    Context.MODE_PRIVATE).getBoolean("is_show_locksceen", false);
            if (showLockScreen && !BatteryCoreService.inCall) {
                Intent lockIntent = new Intent(context, LockScreenActivity.class);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockIntent);
            }
        }
    }
}
