/*
 * Broadcast receiver that turns system events into starts of BatteryCoreService. Power connected
 * starts it with power_state, and boot completed starts it with after_boot_finish. User present
 * starts it with no extras, so the service arms no lock. On user present it also puts a named
 * component's enabled setting back to the default when it holds any other value.
 */
package com.brinedor.myphotokeyboard.locksceen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class HelperReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            Log.d("lockSceen1","onReceive:Intent.ACTION_POWER_CONNECTED.....");
            Intent intentLaunch = new Intent(context, BatteryCoreService.class);
            intentLaunch.putExtra("power_state", true);
            context.startService(intentLaunch);
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Log.d("lockSceen1","onReceive:Intent.ACTION_USER_PRESENT.....");

            context.startService(new Intent(context, BatteryCoreService.class));
            try {
                // The check is true only for COMPONENT_ENABLED_STATE_DEFAULT. An explicit enabled
                // or disabled setting is reset to the default, and any exception is ignored.
                if (!isComponentEnabled(context, "com.potoable.battery.Receiver.HelperReceiver")) {
                    setComponentEnabled(context, "com.potoable.battery.Receiver.HelperReceiver");
                    Log.d(" User Presents", "reset default");
                } else {
                    Log.d(" User Presents", "don't reset default");
                }
            } catch (Exception e) {

            }
        } else if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            Intent intentLaunch = new Intent(context, BatteryCoreService.class);
            intentLaunch.putExtra("after_boot_finish", true);
            context.startService(intentLaunch);
        }

    }

    private void setComponentEnabled(Context context, String componentClassName) {
        // DONT_KILL_APP: changing the setting does not kill the app.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context.getPackageName(), componentClassName), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    private boolean isComponentEnabled(Context context, String componentClassName) {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context.getPackageName(), componentClassName)) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
    }

}
