/*
 * Guides the user through two setup steps for the keyboard: step one opens the system input-method
 * settings, and step two opens ChooseKeyboardActivity. The flags imeEnabled and imeSelected are
 * set from isImeEnabled and isImeSelected on create and whenever the window regains focus after a step.
 * updateButtons turns those flags into button states, and once both are true it opens MainActivity
 * and finishes. After step one, a Handler polls isImeEnabled every 200 ms and brings this activity back to
 * the front when it returns true. Each launch increments an open counter, and first-time events
 * are logged once through flags in the shared preference file.
 */
package com.brinedor.myphotokeyboard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.myphotokeyboard.ui.MainActivity;
import com.brinedor.myphotokeyboard.utils.EventLogger;
import com.brinedor.wallpaperkeyboard.R;

import io.fabric.sdk.android.Fabric;

public class SetupWizardActivity extends Activity {
    public static final String simpleName = SetupWizardActivity.class.getSimpleName();
    private InputMethodManager inputMethodManager;
    private SharedPreferences prefs;
    private String toastText;
    private Button firstStepButton;
    private Button secondStepButton;
    private TextView firstStepText;
    private TextView secondStepText;
    private TextView privacyText;
    /**
     * Set when a step button starts another screen. onWindowFocusChanged rechecks the flags only
     * while this is true and then clears it, so ordinary focus changes cause no recheck.
     */
    private boolean awaitingReturn;
    private View.OnClickListener clickListener;
    private final String privacyUrl = "http://www.keyboardapp.example/privacy.html";

    /**
     * Only set to true in this class, and only when isImeEnabled returns true. It is never reset to false.
     */
    private boolean imeEnabled = false;
    /** Whether this IME is the current input method or not. */
    private boolean imeSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("com.brinedor.fotoime.pref", Context.MODE_PRIVATE);
        // Counts launches: a stored 4 becomes 5, and the pre-increment makes the first launch
        // store 1.
        int opencount = prefs.getInt("pre_open_count", 0);
        prefs.edit().putInt("pre_open_count", ++opencount).apply();


        setContentView(R.layout.foto_activity_main_3);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        initViews();

        // When isImeEnabled is already true on entry, the wizard is skipped: MainActivity opens and this
        // activity finishes.
        if (InputMethodUtils.isImeEnabled(this, inputMethodManager)) {
            imeEnabled = true;
            openMainActivity();
            finish();
            return;
        }
        if (InputMethodUtils.isImeSelected(this, inputMethodManager))
            imeSelected = true;

        updateButtons();

        Fabric.with(this, new Crashlytics());
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing instance in the task is reused and the activities
     * above it are removed, instead of a new copy being created.
     */
    public void restartSelf(){
        Intent intent = new Intent();
        intent.setClass(this, SetupWizardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|
                Intent.FLAG_ACTIVITY_CLEAR_TOP|
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        startActivity(intent);
    }

    @Override
    protected void onStart() {
        FlurryAgent.onStartSession(this);
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initViews() {
        privacyText = (TextView) findViewById(R.id.userprotocol_tv);
        firstStepButton = (Button) findViewById(R.id.btn_foto_activity_main_first_setp);
        firstStepText = (TextView) findViewById(R.id.first_tv);
        secondStepButton = (Button) findViewById(R.id.btn_foto_activity_main_second_setp);
        secondStepText = (TextView) findViewById(R.id.second_tv);

        String imeName = getResources().getString(R.string.english_ime_name);

        String firstStepTextString = getResources().getString(R.string.index_firststep_text);
        firstStepTextString = String.format(firstStepTextString, imeName);
        firstStepText.setText(firstStepTextString);

        String secondStepTextString = getResources().getString(R.string.index_secondstep_text);
        secondStepTextString = String.format(secondStepTextString, imeName);
        secondStepText.setText(secondStepTextString);

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_foto_activity_main_first_setp:
                        awaitingReturn = true;
                        openInputMethodSettings();
                        // Start the status polling
                        pollHandler.sendMessageDelayed(pollHandler.obtainMessage(POLL_IME_ENABLED), POLLING_INTERVAL);
                        break;
                    case R.id.btn_foto_activity_main_second_setp:
                        awaitingReturn = true;
                        openKeyboardPicker();
                        break;
                    case R.id.userprotocol_tv:
                        openPrivacyPolicy();
                        break;
                }
            }
        };

        firstStepButton.setOnClickListener(clickListener);
        secondStepButton.setOnClickListener(clickListener);
        privacyText.setOnClickListener(clickListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

        // Both checks run only after a step was launched. Each flag can change from false to true
        // here but never back.
        if (hasFocus && awaitingReturn) {
            if (InputMethodUtils.isImeEnabled(this, inputMethodManager)) {
                imeEnabled = true;
            }
            if (InputMethodUtils.isImeSelected(this, inputMethodManager)) {
                imeSelected = true;
            }
            awaitingReturn = false;
            updateButtons();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The FIRST_IN_KEYBOARD event is logged on the first resume only, gated by the
        // firstGuideUser flag.
        if (!prefs.getBoolean("firstGuideUser", false)) {
            EventLogger.logEvent("FIRST_IN_KEYBOARD");
            prefs.edit().putBoolean("firstGuideUser", true).apply();
        }

    }

    /**
     * Flags map to states as follows. If imeEnabled is false, step one is active and step two is
     * off. If imeEnabled is true and imeSelected is false, step one is gray and step two is green.
     * If both are true, both buttons are gray, MainActivity opens, and this activity finishes.
     */
    private void updateButtons() {
        if (imeEnabled) {
            firstStepButton.setEnabled(false);
            firstStepButton.setClickable(false);
            firstStepButton.setBackgroundResource(R.drawable.foto_activity_main_btn_gray);
            firstStepButton.setTextColor(getResources().getColor(R.color.mainactivity_text_gray_color));

            if (imeSelected) {
                secondStepButton.setEnabled(false);
                secondStepButton.setClickable(false);
                secondStepButton.setBackgroundResource(R.drawable.foto_activity_main_btn_gray);
                secondStepButton.setTextColor(getResources().getColor(R.color.mainactivity_text_gray_color));

                openMainActivity();
                finish();
            } else {
                secondStepButton.setEnabled(true);
                secondStepButton.setClickable(true);
                secondStepButton.setBackgroundResource(R.drawable.foto_activity_main_btn_green);
                secondStepButton.setTextColor(getResources().getColor(R.color.white));

                try {
                    // The animation moves 0 to 20 pixels along x with no vertical change. With
                    // INFINITE and REVERSE set below, each 1800 ms pass runs in the opposite
                    // direction to the one before.
                    TranslateAnimation ta = new TranslateAnimation(0, 20, 0, 0);

                    ta.setRepeatCount(Animation.INFINITE);
                    ta.setDuration(1800);

                    //设置一个插值器，BounceInterpolator表示弹跳的动画
                    ta.setInterpolator(new BounceInterpolator());
                    //设置动画的模式（重复模式，反转）
                    ta.setRepeatMode(Animation.REVERSE);
                    secondStepButton.startAnimation(ta);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            firstStepButton.setEnabled(true);
            firstStepButton.setClickable(true);
            secondStepButton.setEnabled(false);
            secondStepButton.setClickable(false);
        }


    }

    private static final int POLL_IME_ENABLED = 1;
    private static final long POLLING_INTERVAL = 200L;
    /**
     * handleMessage stops reposting only when a POLL_IME_ENABLED message finds isImeEnabled true, and then
     * calls restartSelf. Otherwise it queues another check after 200 ms. For example, if isImeEnabled
     * first returns true on the sixth check, the restart happens about 1.2 s after the tap.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == POLL_IME_ENABLED && InputMethodUtils.isImeEnabled(SetupWizardActivity.this, inputMethodManager)) {
                restartSelf();
            } else {
                this.sendMessageDelayed(this.obtainMessage(POLL_IME_ENABLED), POLLING_INTERVAL);
            }
        }
    };

    private void openInputMethodSettings() {
        // The step-one click event is logged only once, gated by the hasSetKeyboardStep01 flag.
        boolean hasSetKeyboardStep01 = prefs.getBoolean("hasSetKeyboardStep01", false);
        if (!hasSetKeyboardStep01) {
            EventLogger.logEvent("SET_KEYBOARD_STEP_ONE_CLICK");
            prefs.edit().putBoolean("hasSetKeyboardStep01", true).apply();
        }

        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // If no activity handles the settings intent, the exception is sent to Crashlytics and the
        // flow still goes on to the hint screen.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Crashlytics.getInstance();
            Crashlytics.logException(e);
        }
        // Setup1WizardActivity starts 300 ms after the settings launch, so its hint dialog follows
        // the settings screen.
        pollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    startActivity(new Intent(SetupWizardActivity.this, Setup1WizardActivity.class));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    private void openKeyboardPicker() {
        // The step-two click event is logged only once, gated by the hasSetKeyboardStep02 flag.
        boolean hasSetKeyboardStep02 = prefs.getBoolean("hasSetKeyboardStep02", false);
        if (!hasSetKeyboardStep02) {
            EventLogger.logEvent("SET_KEYBOARD_STEP_TWO_CLICK");
            prefs.edit().putBoolean("hasSetKeyboardStep02", true).apply();
        }
        openChooseKeyboard();
        // The toast appears after ChooseKeyboardActivity is started, with the ime name filled into
        // the switch_to_Keyboard pattern.
        toastText = getResources().getString(R.string.switch_to_Keyboard);
        toastText = String.format(toastText, getResources().getString(R.string.english_ime_name));
        Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();

    }

    void openChooseKeyboard() {
        Intent intent = new Intent(this, ChooseKeyboardActivity.class);
        startActivity(intent);
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Both callers call finish() right after this, so MainActivity, started in a new task, is
        // what remains.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openPrivacyPolicy() {
        try {
            Uri uri = Uri.parse(privacyUrl);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(it);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued POLL_IME_ENABLED messages so that no more poll checks run for this
        // instance.
        pollHandler.removeMessages(POLL_IME_ENABLED);
    }

}
