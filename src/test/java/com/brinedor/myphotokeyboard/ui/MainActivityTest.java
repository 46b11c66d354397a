/*
 * Robolectric tests of MainActivity's drawer, tabs, rating prompt, activation bar and content
 * fetch. setKeyboard fakes this keyboard's enabled and selected state through the shadow
 * InputMethodManager and the secure default-input-method setting. open stores the open count
 * before building the activity. started drains the queue of started activities, so each call
 * reports only what happened since the previous call. Tests call onWindowFocusChanged(true) after
 * changing the keyboard state, so the activity reads the new state.
 */
package com.brinedor.myphotokeyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.brinedor.myphotokeyboard.AboutActivity;
import com.brinedor.myphotokeyboard.ChooseKeyboardActivity;
import com.brinedor.myphotokeyboard.RateImeActivity;
import com.brinedor.myphotokeyboard.SettingsActivity;
import com.brinedor.myphotokeyboard.SetupStep1Activity;
import com.brinedor.myphotokeyboard.font.FontFragment;
import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.ui.rate.RateImeFirstActivity;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.wallpaperkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The path the stub content server must have served. It also names the file under
     * stubs/content whose bytes the saved config must equal.
     */
    private static final String CONFIG = "cdn.example/images/keyboard/themes/keyboard_new_app_skin_config_v100.json";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preference file that holds pre_open_count.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.brinedor.fotoime.pref", Context.MODE_PRIVATE);

    /** This keyboard, with two languages, enabled and selected as asked. */
    static void setKeyboard(Context app, boolean enabled, boolean selected) {
        // Two subtypes give this keyboard two languages. The InputMethodInfo uses this app's
        // package and the LatinIME service, so its getId matches what the activity looks up.
        InputMethodSubtype en = new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeLocale("en_US").build();
        InputMethodSubtype de = new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeLocale("de").build();
        InputMethodInfo info = new InputMethodInfo(new InputMethodInfo(app.getPackageName(),
                "com.android.inputmethod.latin.LatinIME", "Photo Keyboard", null), Arrays.asList(en, de));
        InputMethodManager imm = app.getSystemService(InputMethodManager.class);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        // "Enabled" is the enabled input method list. "Selected" is whether DEFAULT_INPUT_METHOD
        // holds this keyboard's id or another IME's id.
        shadowOf(imm).setEnabledInputMethodInfoList(enabled ? Collections.singletonList(info) : Collections.emptyList());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                selected ? info.getId() : "com.other/.Ime");
    }

    private MainActivity open(int openCount) {
        // The count is written before the activity is built, so setup reads it. apply updates the
        // in-memory preferences at once.
        prefs.edit().putInt("pre_open_count", openCount).apply();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Class names (or actions) of the activities started since the last call. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component, such as the system input method settings, are recorded
            // by their action instead.
            names.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        return names;
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        setKeyboard(app, true, true);
        MainActivity main = open(1);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Drains the activities started at launch, so each click below is checked on its own.
        started();
        int[] items = {R.id.nav_about, R.id.nav_setting, R.id.nav_language, R.id.nav_themes};
        Class<?>[] screens = {AboutActivity.class, SettingsActivity.class, LanguageSettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Four items but three screens: at i = 3 (nav_themes) the expected list is empty,
            // because that item stays on this screen.
            assertEquals(i < screens.length ? Collections.singletonList(screens[i].getName())
                    : Collections.emptyList(), started());
        }
        // Language while the keyboard is not selected: the activation prompt instead.
        setKeyboard(app, true, false);
        // Focus is regained after the keyboard is deselected, so the language item now finds the
        // keyboard not selected.
        main.onWindowFocusChanged(true);
        nav.getMenu().performIdentifierAction(R.id.nav_language, 0);
        assertTrue(started().contains(KeyboardPipInfoWindowActivity.class.getName()));
    }

    @Test
    public void tabsHoldTheThemeListAndTheFontList() {
        MainActivity main = open(1);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter();
        assertTrue(adapter.getItem(0) instanceof ThemeListFragment);
        assertTrue(adapter.getItem(1) instanceof FontFragment);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Themes", tabs.getTabAt(0).getText());
        assertEquals("Fonts", tabs.getTabAt(1).getText());
    }

    @Test
    public void ratePromptShowsOnEveryFifthOpenAndNeverAfterRating() {
        // An open count of 5 shows a rate screen and 6 does not. After rating, even 10 shows none.
        open(5);
        assertTrue(started().stream().anyMatch(name -> name.contains(".rate.RateIme")));
        open(6);
        assertFalse(started().stream().anyMatch(name -> name.contains(".rate.RateIme")));
        Robolectric.buildActivity(RateImeFirstActivity.class).setup().get().findViewById(R.id.rate_ime_rate).performClick();
        assertTrue(PreferenceHelper.hasRated());
        open(10);
        assertFalse(started().stream().anyMatch(name -> name.contains(".rate.RateIme")));

        // The settings panel's rating screen records it the same way; its picture is the drawable its id names.
        PreferenceHelper.setHasRated(false);
        // The hard-coded numeric id only holds while resource numbering stays the same, so this
        // check fails if the ids shift.
        assertEquals("foto_rate_image", app.getResources().getResourceEntryName(2131166079));
        Robolectric.buildActivity(RateImeActivity.class).setup().get().findViewById(R.id.btn_rate_app).performClick();
        assertTrue(PreferenceHelper.hasRated());
    }

    @Test
    public void activateBarLeadsToEnablingThenToThePicker() {
        setKeyboard(app, false, false);
        MainActivity main = open(1);
        View bar = main.findViewById(R.id.activate_keyboard_pip);
        started();
        // With the keyboard disabled, one click starts two activities, in this order:
        // SetupStep1Activity, then the system input method settings.
        main.findViewById(R.id.activate_keyboard_pip_btn).performClick();
        assertEquals(Arrays.asList(SetupStep1Activity.class.getName(), Settings.ACTION_INPUT_METHOD_SETTINGS), started());

        setKeyboard(app, true, false);
        main.onWindowFocusChanged(true);
        // The picker is started after a delay on the main looper, so 100 ms must pass before it
        // shows up in started().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Collections.singletonList(ChooseKeyboardActivity.class.getName()), started());
        // Enabled but not yet selected, the bar stays visible. It hides only once the keyboard is
        // selected as well.
        assertEquals(View.VISIBLE, bar.getVisibility());

        setKeyboard(app, true, true);
        main.onWindowFocusChanged(true);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void dailyFetchSavesTheThemeConfigAndSkinDetails() throws Exception {
        // try/finally stops the stub server even when the polling or the assert fails.
        ContentServer.start();
        try {
            open(1);
            // Polls for up to 500 × 20 ms, about 10 s. It idles the main looper each time so
            // callbacks posted by the background fetch run, and it stops as soon as the skin
            // details of 1000001 are recorded.
            for (int i = 0; i < 500 && !PreferenceHelper.hasSkinDetailDownload("1000001"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(ContentServer.served().contains(CONFIG));
        } finally {
            ContentServer.stop();
        }
        // The stored theme config must equal the served file byte for byte, read as UTF-8.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/content", CONFIG)), StandardCharsets.UTF_8),
                ThemeUtils.readThemeJson(app, "keyboard_theme_config"));
        assertTrue(PreferenceHelper.hasSkinDetailDownload("1000001"));
    }
}
