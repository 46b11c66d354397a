/*
 * Shows the keyboard's on/off options as check boxes, each paired with a label that reads open or
 * closed. onCreate requests the custom title feature, sets the layout, binds views and listeners,
 * then calls loadSettings. loadSettings fills the boxes from two stores: the default shared
 * preferences hold sound, vibrate, prediction and gesture, and the private
 * "com.brinedor.fotoime.pref" file holds the screen-lock flag. loadSettings runs again on every
 * resume, and saveSettings writes all five values back on pause and stop, so the boxes and stored
 * values stay in step. Tapping the outer layout closes the screen, and a rate row opens one of two
 * rating screens.
 */
package com.brinedor.myphotokeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.settings.KeyFeedbackSettings;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.brinedor.myphotokeyboard.ui.rate.RateImeFirstActivity;
import com.brinedor.myphotokeyboard.ui.rate.RateImeSecondActivity;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.wallpaperkeyboard.R;

import io.fabric.sdk.android.Fabric;

public class SettingsActivity extends Activity {
    private static final String simpleName = SettingsActivity.class.getSimpleName();

    private CheckBox soundCheckBox;
    private CheckBox vibrateCheckBox;
    private CheckBox predictionCheckBox;

    private TextView soundText;
    private TextView vibrateText;
    private TextView predictionText;

    /**
     * One listener is shared by all five boxes. It switches on the box's view id to decide which
     * label to rewrite.
     */
    private CheckBox.OnCheckedChangeListener checkedListener;
    /**
     * Store for the sound, vibrate, prediction and gesture values, read by loadSettings and
     * written by saveSettings.
     */
    private SharedPreferences defaultPrefs;
    private RelativeLayout settingLayout;

    private TextView gestureText;
    private CheckBox gestureCheckBox;
    private RelativeLayout gestureContainer;
    private TextView gestureLineText;

    private CheckBox screenLockCheckBox;
    private TextView screenLockText;
    /**
     * Store for the screen-lock flag. SetupWizardActivity opens the same named file, so values
     * written there are visible here.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView.
        // setFeatureInt below can only supply the title layout after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent("SettingsActivity");

        if(Fabric.isInitialized()){
            Answers.getInstance().logCustom(new CustomEvent("SettingsActivity"));

        }
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.foto_setting_activity);

        prefs = getSharedPreferences("com.brinedor.fotoime.pref", Context.MODE_PRIVATE);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.foto_setting_titlebar);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.bkcolor));
        // bindViews must run before loadSettings, because loadSettings writes into the views it
        // looks up. Listeners are already attached at that point, so any setChecked call that
        // changes a box also refreshes its label through checkedListener.
        bindViews();
        loadSettings();
    }

    /*
     * make sure all the views are initialized in this method
     */
    private void bindViews() {
        soundCheckBox = (CheckBox) findViewById(R.id.keysound_cb);
        vibrateCheckBox = (CheckBox) findViewById(R.id.keyvibrate_cb);
        predictionCheckBox = (CheckBox) findViewById(R.id.keyprediction_cb);

        soundText = (TextView) findViewById(R.id.keysound_tv);
        vibrateText = (TextView) findViewById(R.id.keyvibrate_tv);
        predictionText = (TextView) findViewById(R.id.keyprediction_tv);

        screenLockCheckBox = (CheckBox) findViewById(R.id.set_screen_lock_checkbox);
        screenLockText = (TextView) findViewById(R.id.set_screen_lock);
        settingLayout = (RelativeLayout) findViewById(R.id.setting_rl);
        // A tap on the outer setting_rl layout finishes the activity. The onPause and onStop saves
        // still run after this, so no change is lost.
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gestureText = (TextView) findViewById(R.id.gesture_tv);
        gestureCheckBox = (CheckBox) findViewById(R.id.gesture_fs);
        gestureContainer = (RelativeLayout) findViewById(R.id.gesture_container_rl);
        gestureLineText = (TextView) findViewById(R.id.gesture_line_tv);

        checkedListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Each case reads the box through its field and sets only that box's label. For
                // example, unchecking keysound_cb switches soundText to the sst close string.
                switch (buttonView.getId()) {
                    case R.id.keysound_cb:
                        if (soundCheckBox.isChecked()) {
                            soundText
                                    .setText(R.string.setting_activity_sst_open_text);
                        } else {
                            soundText
                                    .setText(R.string.setting_activity_sst_close_text);
                        }
                        break;

                    case R.id.keyvibrate_cb:
                        if (vibrateCheckBox.isChecked()) {
                            vibrateText
                                    .setText(R.string.setting_activity_vst_open_text);
                        } else {
                            vibrateText
                                    .setText(R.string.setting_activity_vst_close_text);
                        }
                        break;

                    case R.id.keyprediction_cb:
                        if (predictionCheckBox.isChecked()) {
                            predictionText
                                    .setText(R.string.setting_activity_pst_open_text);
                        } else {
                            predictionText
                                    .setText(R.string.setting_activity_pst_close_text);
                        }
                        break;

                    case R.id.gesture_fs:
                        if (gestureCheckBox.isChecked()) {
                            gestureText
                                    .setText(R.string.setting_activity_sst_open_text);
                        } else {
                            gestureText
                                    .setText(R.string.setting_activity_sst_close_text);
                        }
                        break;

                    // The screen-lock label wraps the foto_contains_ads string in parentheses
                    // after the open or close text. Unlike the other boxes, this value is also
                    // written to prefs immediately instead of waiting for onPause.
                    case R.id.set_screen_lock_checkbox:
                        if (screenLockCheckBox.isChecked()) {
                            String rightLockOpenLabel = getString(R.string.setting_activity_pst_open_text) + " (" + getString(R.string.foto_contains_ads) + ")";
                            screenLockText.setText(rightLockOpenLabel);
                        } else {
                            String rightLockCloseLabel = getString(R.string.setting_activity_pst_close_text) + " (" + getString(R.string.foto_contains_ads) + ")";
                            screenLockText.setText(rightLockCloseLabel);
                        }
                        prefs.edit().putBoolean("is_show_locksceen", screenLockCheckBox.isChecked()).apply();
                        break;

                    default:
                        break;
                }
            }
        };

        soundCheckBox.setOnCheckedChangeListener(checkedListener);
        vibrateCheckBox.setOnCheckedChangeListener(checkedListener);
        predictionCheckBox.setOnCheckedChangeListener(checkedListener);
        screenLockCheckBox.setOnCheckedChangeListener(checkedListener);
        gestureCheckBox.setOnCheckedChangeListener(checkedListener);

        findViewById(R.id.rl_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap with no stored record picks one of the two rating screens at
                // random, stores the pick, and marks it recorded. Every later tap reuses the
                // stored pick, so the same screen keeps appearing.
                boolean isRateFirst = false;
                if(PreferenceHelper.hasRateDialogRecord()){
                    isRateFirst = PreferenceHelper.isRateDialogFirst();
                } else {
                    // After the cast, random lies in 0..99. An even value such as 42 selects
                    // RateImeFirstActivity and an odd value such as 37 selects
                    // RateImeSecondActivity, so each is chosen about half the time.
                    int random = (int) (Math.random() * 100);
                    isRateFirst = random % 2 == 0;
                    PreferenceHelper.setRateDialogFirst(isRateFirst);
                    PreferenceHelper.setRateDialogHasRecord(true);
                }
                if (isRateFirst) {
                    startActivity(new Intent(SettingsActivity.this, RateImeFirstActivity.class));
                } else {
                    startActivity(new Intent(SettingsActivity.this, RateImeSecondActivity.class));
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveSettings();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up values changed elsewhere while this screen was
        // hidden. On a fresh start, this call repeats the load already done in onCreate.
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause stores the values even when the screen is only covered. onStop then
        // saves the same values again.
        saveSettings();
    }

    /**
     * The four keyboard values go to defaultPrefs through one editor and a single apply(). The
     * screen-lock flag goes to prefs separately. apply() writes asynchronously, so the pause is
     * not held up.
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putBoolean("sound_on", soundCheckBox.isChecked());
        editor.putBoolean("vibrate_on", vibrateCheckBox.isChecked());
        editor.putBoolean("next_word_prediction", predictionCheckBox.isChecked());
        editor.putBoolean("gesture_input", gestureCheckBox.isChecked());
        editor.apply();
        prefs.edit().putBoolean("is_show_locksceen", screenLockCheckBox.isChecked()).apply();
    }

    /**
     * Each stored value is read into its box, and a resource default is used when the key is
     * absent. Sound and vibrate come from KeyFeedbackSettings.readSoundOn and readVibrateOn,
     * which receive the same store and resources.
     */
    private void loadSettings() {
        final Resources res = getResources();
        final boolean isGestureDefaultEnabled = res.getBoolean(
                R.bool.config_gesture_input_enabled_by_build_config);
        soundCheckBox.setChecked(KeyFeedbackSettings.readSoundOn(defaultPrefs, res));
        vibrateCheckBox.setChecked(KeyFeedbackSettings.readVibrateOn(defaultPrefs, res));
        predictionCheckBox.setChecked(defaultPrefs.getBoolean("next_word_prediction",
                res.getBoolean(R.bool.config_default_next_word_prediction)));

        // The screen-lock flag defaults to false when it has never been stored.
        screenLockCheckBox.setChecked(prefs.getBoolean("is_show_locksceen", false));

        if (screenLockCheckBox.isChecked()) {
            String rightLockOpenLabel = getString(R.string.setting_activity_pst_open_text) + " (" + getString(R.string.foto_contains_ads) + ")";
            screenLockText.setText(rightLockOpenLabel);
        } else {
            String rightLockCloseLabel = getString(R.string.setting_activity_pst_close_text) + " (" + getString(R.string.foto_contains_ads) + ")";
            screenLockText.setText(rightLockCloseLabel);
        }

        // When the build config resource is false, both gestureContainer and gestureLineText are
        // removed from the layout.
        if (!res.getBoolean(R.bool.config_gesture_input_enabled_by_build_config)) {
            gestureContainer.setVisibility(View.GONE);
            gestureLineText.setVisibility(View.GONE);
        } else {
            gestureContainer.setVisibility(View.VISIBLE);
            gestureLineText.setVisibility(View.VISIBLE);
        }
        // The stored value is ANDed with the build default, so a build with gestures off always
        // shows the box unchecked. For example, stored true with config false gives false, and the
        // next saveSettings writes that false back.
        final boolean gestureValue = defaultPrefs.getBoolean(
                "gesture_input",
                isGestureDefaultEnabled) && isGestureDefaultEnabled;
        gestureText.setText(gestureValue ? R.string.setting_activity_pst_open_text : R.string.setting_activity_pst_close_text);
        gestureCheckBox.setChecked(gestureValue);
    }
}
