/*
 * Asks the user, through a dialog that cannot be cancelled, whether to turn the charging lock
 * screen on or off, and ends the activity once a choice is made. Each choice writes the same
 * on/off value to two stores: the "is_show_locksceen" key in the private preferences file, and
 * "showLockScreen" through LockScreenSettings. It then finishes the activity. Any dismissal of the
 * dialog also finishes the activity. onDestroy reads the preference key back to decide whether to
 * log a close event, so the click handlers must write it before the activity is torn down.
 */
package com.brinedor.myphotokeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.brinedor.myphotokeyboard.locksceen.LockScreenSettings;
import com.brinedor.myphotokeyboard.utils.EventLogger;
import com.brinedor.wallpaperkeyboard.R;

public class ChargeLockActivity extends Activity {


    /**
     * Kept as a field so onDestroy can dismiss it if it is still showing when the activity goes
     * away.
     */
    private Dialog lockDialog;

    /**
     * A field rather than a local so the dialog's back-key listener can shake it.
     */
    Button openButton;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same file and key are read again in onDestroy to decide which event to log.
        prefs = getApplicationContext().getSharedPreferences("com.brinedor.fotoime.pref", Context.MODE_PRIVATE);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.foto_charge_lock_layout, null);
        openButton = (Button) view.findViewById(R.id.foto_charge_lock_open);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //on
                prefs.edit().putBoolean("is_show_locksceen", true).apply();
                // Mirrors the preference write into LockScreenSettings, so both stores hold the
                // same value.
                LockScreenSettings.saveBoolean(getApplicationContext(), "showLockScreen", true);
                finish();
                EventLogger.logEvent("USER_OPEN_CHARGE_LOCK");
            }
        });
        TextView closeTextView = (TextView) view.findViewById(R.id.foto_charge_lock_close);
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //off
                prefs.edit().putBoolean("is_show_locksceen", false).apply();
                LockScreenSettings.saveBoolean(getApplicationContext(), "showLockScreen", false);
                finish();
                // This still runs after finish(), because finish() only schedules the teardown and
                // returns; the promotion flag is set only on the off path.
                prefs.edit().putBoolean("New_USER_V_218_PROMOTE", true).apply();
            }
        });

        lockDialog = new Dialog(this, R.style.customDialog);
        lockDialog.setContentView(view);

        // Ties the activity's lifetime to the dialog: any dismissal, including the one in
        // onDestroy, calls finish().
        lockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        // Not cancelable, so back and outside touches do not close it, and the user has to pick
        // one of the two options.
        lockDialog.setCancelable(false);


        lockDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back is consumed and answered with a horizontal shake of the open button. It
                    // sweeps 40 pixels from -20 to 20, each pass lasts 800 ms, and repeat count 2
                    // in REVERSE mode gives three passes, about 2400 ms in all.
                    Animation shake = new TranslateAnimation(-20, 20, 0, 0);// 定义一个移动动画
                    shake.setRepeatCount(2);
                    shake.setDuration(800);// 动画的执行时间
                    shake.setInterpolator(new BounceInterpolator());// 表示图片震动效果
                    shake.setRepeatMode(Animation.REVERSE);
                    openButton.startAnimation(shake);

                    return true;
                }
                // Other keys fall through to the dialog's default handling.
                return false;
            }
        });
        try {
            lockDialog.show();
        } catch (WindowManager.BadTokenException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is also swallowed at the activity level, so it cannot finish the activity behind
        // the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The isShowing check skips dialogs that are already gone or never appeared, for
            // example when show() threw in onCreate.
            if (lockDialog != null && lockDialog.isShowing()) {
                lockDialog.dismiss();
            }
        } catch (Exception e) {

        }

        // The key defaults to false, so the close event is logged both when the off option was
        // chosen and when no choice was ever saved.
        if (!prefs.getBoolean("is_show_locksceen", false)) {
            EventLogger.logEvent("USER_CLOSE_CHARGE_LOCK");
        }

    }
}
