/*
 * Exercises the charging lock screen. A power broadcast reaches a receiver that starts
 * BatteryCoreService, and after a delay the service opens LockScreenActivity when the stored
 * option is on and no call is ringing. Tests move the main looper forward by hand so delays and
 * broadcasts land, and read started services and activities from the application's shadow queues.
 * Further tests cover reopening on screen off, receiver removal on destroy, the ChargeLockActivity
 * dialog and CustomClock's text.
 */
package com.brinedor.myphotokeyboard.locksceen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.brinedor.myphotokeyboard.ChargeLockActivity;
import com.brinedor.wallpaperkeyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A static flag that outlives a test, so it is reset before each one.
        BatteryCoreService.inCall = false;
        shadowOf(app).clearStartedServices(); // the app's own start's
    }

    /** Power connected reaches HelperReceiver, which starts the service the way Android would. */
    private void connectPower(boolean optionOn) {
        // commit writes synchronously, so the receiver reads the new value.
        app.getSharedPreferences("com.brinedor.fotoime.pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_show_locksceen", optionOn).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the receiver's startService, so the intent is taken from the
        // queue and the service is built and started with it by hand.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BatteryCoreService.class, started).create()
                .startCommand(0, 1);
    }

    /**
     * Advances the main looper clock by the given seconds, running any delayed posts due by then,
     * and returns the next started activity or null.
     */
    private Intent nextActivityAfter(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void powerConnectedWithOptionOnOpensLockScreen() {
        connectPower(true);
        // The lock screen must be started within 3 seconds of the service starting.
        Intent opened = nextActivityAfter(3);
        assertEquals(LockScreenActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void optionOffOrRingingCallOpensNothing() {
        connectPower(false);
        assertNull(nextActivityAfter(3));

        connectPower(true);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing is set after the service starts but before the looper runs forward, so the
        // decision taken when the delay ends sees the call.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertNull(nextActivityAfter(3));
    }

    @Test
    public void powerDisconnectedClosesLockScreen() {
        connectPower(true);
        // Built directly rather than from a started intent, so this only checks that the
        // disconnect broadcast reaches a live LockScreenActivity and finishes it.
        ActivityController<LockScreenActivity> lock =
                Robolectric.buildActivity(LockScreenActivity.class).setup();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.get().isFinishing());
    }

    @Test
    public void screenOffBringsLockScreenBackOnlyUntilPowerIsDisconnected() {
        connectPower(true);
        // Consumes the first lock-screen intent, so the next read sees only one caused by screen
        // off.
        nextActivityAfter(3);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Zero seconds runs only work already due, so the reopen must happen without waiting out
        // the connect delay.
        Intent reopened = nextActivityAfter(0);
        assertEquals(LockScreenActivity.class.getName(), reopened.getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // After disconnect, screen off must open nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(nextActivityAfter(0));
    }

    @Test
    public void aSecondStartKeepsOneScreenOffReceiverAndDestroyRemovesIt() {
        app.getSharedPreferences("com.brinedor.fotoime.pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_show_locksceen", true).commit();
        // power_state true is passed directly instead of through connectPower, and two
        // startCommand calls act as a repeated start.
        ServiceController<BatteryCoreService> service = Robolectric.buildService(BatteryCoreService.class,
                new Intent().putExtra("power_state", true)).create().startCommand(0, 1).startCommand(0, 2);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(LockScreenActivity.class.getName(), nextActivityAfter(0).getComponent().getClassName());
        // A second started activity would mean the two starts left two screen-off receivers
        // behind.
        assertNull(shadowOf(app).getNextStartedActivity());

        // After destroy, screen off must open nothing at all.
        service.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(nextActivityAfter(0));
    }

    @Test
    public void closingTheChargeLockDialogAfterOpeningItTurnsBothStoresOff() {
        // Each pass opens a fresh ChargeLockActivity and clicks one button in its latest dialog,
        // first open and then close. The checks read the state that closing leaves.
        int[] buttons = {R.id.foto_charge_lock_open, R.id.foto_charge_lock_close};
        for (int button : buttons) {
            Robolectric.buildActivity(ChargeLockActivity.class).setup();
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
        }
        assertFalse(app.getSharedPreferences("com.brinedor.fotoime.pref", Context.MODE_PRIVATE)
                .getBoolean("is_show_locksceen", true));
        // The option is kept in two places, the shared preferences file and LockScreenSettings,
        // and both must end up off.
        assertFalse(LockScreenSettings.getFlag(app, "showLockScreen"));
    }

    @Test
    public void customClockShowsTimeAndDate() {
        // Times are taken before and after rendering, so a minute or day rollover in between still
        // matches one of them.
        Date before = new Date();
        CustomClock clock = new CustomClock(app);
        clock.startTicking();
        shadowOf(Looper.getMainLooper()).idle();
        Date after = new Date();
        String time = ((TextView) clock.findViewById(R.id.textview_time)).getText().toString();
        // The date is the weekday label followed by the number label, which together must read
        // like "EEEE, MM/dd" in the default locale.
        String date = ((TextView) clock.findViewById(R.id.textview_date)).getText().toString()
                + ((TextView) clock.findViewById(R.id.textview_date_num)).getText();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MM/dd");
        assertTrue(time, Arrays.asList(timeFormat.format(before), timeFormat.format(after))
                .contains(time));
        assertTrue(date, Arrays.asList(dateFormat.format(before), dateFormat.format(after))
                .contains(date));
        // Stops the clock so it queues no further ticks.
        clock.stopTicking();
    }
}
