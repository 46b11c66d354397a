/*
 * Walks SetupWizardActivity through its two steps, enabling the keyboard and then selecting it.
 * Between steps the test changes what the shadow InputMethodManager and the secure settings
 * report, then calls onWindowFocusChanged so the wizard checks again. Each step's button opens the
 * matching screen, and once the keyboard is both enabled and selected the wizard opens
 * MainActivity and finishes.
 */
package com.brinedor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.brinedor.myphotokeyboard.ui.MainActivity;
import com.brinedor.wallpaperkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardActivityTest {

    private static void setKeyboard(boolean enabled, boolean selected) {
        Context app = RuntimeEnvironment.getApplication();
        // The keyboard as the system would list it: this package's LatinIME service.
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), "com.android.inputmethod.latin.LatinIME", "Photo Keyboard", null);
        InputMethodManager imm = app.getSystemService(InputMethodManager.class);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        // An empty enabled list leaves the keyboard installed but not enabled.
        shadowOf(imm).setEnabledInputMethodInfoList(enabled ? Collections.singletonList(info) : Collections.emptyList());
        // The default input method is either this keyboard's id or another one's.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                selected ? info.getId() : "com.other/.Ime");
    }

    @Test
    public void buttonsFollowTheKeyboardAndTheMainScreenOpensOnceItIsOn() {
        setKeyboard(false, false);
        SetupWizardActivity wizard = Robolectric.buildActivity(SetupWizardActivity.class).setup().get();
        Button first = wizard.findViewById(R.id.btn_foto_activity_main_first_setp);
        Button second = wizard.findViewById(R.id.btn_foto_activity_main_second_setp);
        assertTrue(first.isEnabled());
        assertFalse(second.isEnabled());

        first.performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each later call sees
        // only newer starts.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(wizard).getNextStartedActivity().getAction());
        setKeyboard(true, false);
        // Regaining focus, as on return from the settings screen, makes the wizard read the
        // keyboard's state again.
        wizard.onWindowFocusChanged(true);
        assertFalse(first.isEnabled());
        assertTrue(second.isEnabled());
        assertFalse(wizard.isFinishing());

        second.performClick();
        // The second step opens ChooseKeyboardActivity.
        assertEquals(ChooseKeyboardActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        setKeyboard(true, true);
        wizard.onWindowFocusChanged(true);
        assertFalse(second.isEnabled());
        assertEquals(MainActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void anEnabledKeyboardOpensTheMainScreenOnce() {
        setKeyboard(true, true);
        SetupWizardActivity wizard = Robolectric.buildActivity(SetupWizardActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        // A second read returns null, so the main screen was started only once.
        assertEquals(null, shadowOf(wizard).getNextStartedActivity());
        assertTrue(wizard.isFinishing());
    }
}
