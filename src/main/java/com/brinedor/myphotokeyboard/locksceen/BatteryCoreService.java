/*
 * Background service that decides, each time it is started, whether to arm a lock screen while the
 * device charges. When the is_show_locksceen preference is set, it registers LockScreenReceiver
 * for screen, dialog and power-disconnect broadcasts. It does this if the start intent carries
 * power_state, or carries after_boot_finish while the device is charging. If updateChargeLockState
 * also returns true, lockRunnable is posted after 400 ms and sends message 1 to the handler. The
 * handler opens LockScreenActivity 1501 ms later, unless the static inCall flag kept by
 * CallStateListener shows a ringing or active call. onDestroy drops pending messages, the receiver
 * and the call listener.
 */
package com.brinedor.myphotokeyboard.locksceen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class BatteryCoreService extends Service {
    private static final String TAG = BatteryCoreService.class.getSimpleName();
    /**
     * Static and written only by CallStateListener. It starts false and changes only when a call
     * state change arrives.
     */
    public static boolean inCall = false;
    private LockScreenReceiver lockScreenReceiver;
    private final CallStateListener callStateListener = new CallStateListener();
    private boolean showLockScreen;
    private SharedPreferences prefs;
    /**
     * Services are created on the main thread, so this handler and the launch it schedules run
     * there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The call check happens when the message arrives, not when lockRunnable was
                    // posted, so a call that starts during the 400 ms wait suppresses the lock
                    // screen.
                    if (!inCall) {
                        startLockScreenActivity(getApplicationContext());
                    }
                    break;
            }
            return false;
        }


    });

    Runnable lockRunnable = new Runnable() {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getApplicationContext().getSharedPreferences("com.brinedor.fotoime.pref", Context.MODE_PRIVATE);
        // Call state callbacks arrive only while the listener is registered; onDestroy unregisters
        // it with LISTEN_NONE.
        TelephonyManager tm = (TelephonyManager) getApplication().getSystemService(
                TELEPHONY_SERVICE);
        tm.listen(callStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        try {
            // Analytics failures are printed and ignored, so they do not stop the service from
            // being created.
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An idle report clears inCall, and ringing or off-hook sets it. Other states leave it
     * unchanged.
     */
    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.e("phone_state_listen", Thread.currentThread().getName());
                    inCall = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.e("phone_state_listen", "CALL_STATE_OFFHOOK");
                    inCall = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.e("phone_state_listen", "CALL_STATE_RINGING");
                    inCall = true;
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Runs on every qualifying start. The receiver instance is created once and reused; a start
     * while it is still registered replaces its registration instead of adding one. Screen
     * on/off broadcasts reach only receivers registered at runtime, hence this is done in code.
     */
    public void registerLockScreenReceiver() {
        Log.d("onReceive1","onReceive: intLockScreenReceiver()");
        IntentFilter screenStateFilter = new IntentFilter(
                Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter
                .addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        screenStateFilter
                .addAction(Intent.ACTION_POWER_DISCONNECTED);

        screenStateFilter.setPriority(999);
        if (lockScreenReceiver == null) {
            lockScreenReceiver = new LockScreenReceiver();
        }
        unregisterLockScreenReceiver();
        registerReceiver(lockScreenReceiver, screenStateFilter);

    }

    /** The receiver unregisters itself when power is disconnected, so it may be gone already. */
    private void unregisterLockScreenReceiver() {
        try {
            unregisterReceiver(lockScreenReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    private boolean isCharging() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver, this registers nothing and only returns the last sticky battery
        // broadcast.
        Intent batteryStatus = getBaseContext().registerReceiver(null, ifilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, so a device at 100% on the charger still arms the
        // lock.
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-read on every start, so turning the setting off takes effect at the next start
        // without restarting the service.
        showLockScreen = prefs.getBoolean("is_show_locksceen", false);
        Log.d(TAG, "onStartCommand: mIsShowLocKSceen=" + showLockScreen);
        if (showLockScreen) {
            // A restart with a null intent arms nothing.
            if (intent != null) {
                boolean power_state = intent.getBooleanExtra("power_state", false);

                // Runs on every start with a non-null intent, before either branch, so its stored
                // flags and analytics event update even when no lock is armed.
                boolean chargeLock = updateChargeLockState();
                if (power_state) {
                    registerLockScreenReceiver();
                    // The 400 ms delay here plus 1501 ms in startLockScreenActivity puts the
                    // activity about 1.9 s after this start.
                    if (chargeLock) {
                        handler.postDelayed(lockRunnable, 400);
                    }
                }

                boolean after_boot_finish = intent.getBooleanExtra("after_boot_finish", false);
                // After boot, the lock is armed only if the battery reports charging or full at
                // this moment.
                if (after_boot_finish && isCharging()) {
                    registerLockScreenReceiver();
                    if (chargeLock) {
                        handler.postDelayed(lockRunnable, 400);
                    }

                }
            }
        }
        return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending lockRunnable and any queued message 1, so this handler launches
        // nothing after the service stops.
        handler.removeCallbacksAndMessages(null);
        if (lockScreenReceiver != null) {
            unregisterLockScreenReceiver();
        }
        ((TelephonyManager) getApplication().getSystemService(TELEPHONY_SERVICE)).listen(
                callStateListener, PhoneStateListener.LISTEN_NONE);
        try {
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLockScreenActivity(final Context context) {
        // This new Handler is created on the main thread, where handleMessage runs, so the launch
        // also happens there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(context, LockScreenActivity.class);
                    // NEW_TASK is required because the activity is started from a context that is
                    // not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1500 + 1);
    }


    /**
     * Returns whether LockScreenDetector finds another app, and keeps the isNeedChargeLock flag
     * equal to that result. On the first run it only stores the result, logging the event when no
     * other app exists. Later runs log only when the stored flag changes. Example: stored true and
     * now false makes the flag false and logs the event with true.
     */
    private boolean updateChargeLockState() {
        boolean needLock = LockScreenSettings.getFlag(this, "isNeedChargeLock");
        boolean firstTime = LockScreenSettings.getFlag(this, "isFirstUploadChargeLock");
        boolean otherAppExist = LockScreenDetector.getInstance().hasOtherApp(this);
        if (firstTime) {
            LockScreenSettings.setFlag(this, "isFirstUploadChargeLock", false);
            LockScreenSettings.setFlag(this, "isNeedChargeLock", otherAppExist);
            if (!otherAppExist) {
                FlurryAgent.logEvent("IsOtherAppExist", true);
            }
        }

        if (!firstTime) {
            if (needLock != otherAppExist) {
                LockScreenSettings.setFlag(this, "isNeedChargeLock", otherAppExist);
                FlurryAgent.logEvent("IsOtherAppExist", !otherAppExist);
            }
        }
        return otherAppExist;
    }
}
