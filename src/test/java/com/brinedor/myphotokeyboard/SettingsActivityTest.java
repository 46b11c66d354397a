/*
 * Checks that SettingsActivity shows its sound, vibration and prediction boxes at their defaults,
 * saves changes to the default shared preferences when paused and shows them again when reopened.
 * The screen lock box instead goes to its own preference file as soon as it changes.
 */
package com.brinedor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.brinedor.wallpaperkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Same order as the defaults array in the first test: sound, vibration, prediction.
     */
    private static final int[] BOXES = {R.id.keysound_cb, R.id.keyvibrate_cb, R.id.keyprediction_cb};

    @Test
    public void boxesStartAtTheDefaultsAreSavedOnPauseAndReloaded() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        boolean[] defaults = {true, false, true};
        // No gesture typing in this keyboard: its row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.gesture_container_rl).getVisibility());
        for (int i = 0; i < BOXES.length; i++) {
            CheckBox box = activity.findViewById(BOXES[i]);
            assertEquals(defaults[i], box.isChecked());
            // Each box flips away from its default, so the reopened screen can only match if the
            // change was saved.
            box.setChecked(!defaults[i]);
        }
        // Taking the activity through pause, stop and destroy triggers the save.
        controller.pause().stop().destroy();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The fallbacks passed to getBoolean are the opposite of the saved values, so a missing
        // key also fails; prediction is checked only through the reopened screen.
        assertFalse(prefs.getBoolean("sound_on", true));
        assertTrue(prefs.getBoolean("vibrate_on", false));
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int i = 0; i < BOXES.length; i++) {
            assertEquals(!defaults[i], ((CheckBox) reopened.findViewById(BOXES[i])).isChecked());
        }
    }

    @Test
    public void lockBoxIsWrittenAtOnce() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.set_screen_lock_checkbox)).setChecked(true);
        // A private preference file of its own, not the default one.
        SharedPreferences prefs = activity.getSharedPreferences("com.brinedor.fotoime.pref", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("is_show_locksceen", false));
    }
}
