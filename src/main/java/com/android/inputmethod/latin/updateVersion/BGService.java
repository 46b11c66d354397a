package com.android.inputmethod.latin.updateVersion;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service that MyBroadcastReceiver starts: it owns one ImeUpdateCheck and schedules
 * its update checks on each start command (the check itself schedules them only once).
 */
public class BGService extends Service {

    private ImeUpdateCheck updateCheck;

    @Override
    public void onCreate() {
        super.onCreate();
        updateCheck = new ImeUpdateCheck(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateCheck.scheduleUpdateChecks();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
