/*
 * Robolectric tests of the theme list in MainActivity's first tab. open saves a theme config as if
 * it had been fetched, marks themes as downloaded and builds the activity. layOut then gives the
 * RecyclerView a fixed, very tall size so every cell exists as a child that names and tap can scan
 * by its theme name view. tearDown resets the singletons and the static flag the tests change:
 * KeyboardRefresher, ApkThemeManager and Constants.keyboardActivated.
 */
package com.brinedor.myphotokeyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.latin.KeyboardUnderTest;
import com.brinedor.myphotokeyboard.CustomThemeActivity;
import com.brinedor.myphotokeyboard.PreviewKeyboardActivity;
import com.brinedor.myphotokeyboard.skin.TemplateSkinActivity;
import com.brinedor.myphotokeyboard.theme.ThemeItemManager;
import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.theme.apk.ApkThemeManager;
import com.brinedor.myphotokeyboard.theme.apk.receiver.ThemeAPKEnableReceiverTest;
import com.brinedor.myphotokeyboard.theme.bean.CustomThemeItem;
import com.brinedor.myphotokeyboard.utils.Constants;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.wallpaperkeyboard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThemeListFragmentTest {
    /**
     * An ad label with an empty name, then a "Hot" group with three remote themes. Type 3 is an
     * APK (Neon, package com.brinedor.keyboard.ocean), type 4 is a web address (Frames) and type 6
     * is a skin detail JSON (Night, id 1000001).
     */
    private static final String CONFIG = "{\"data\": [{\"labelName\": \"\", \"labelType\": \"ad\"},"
            + " {\"labelName\": \"Hot\", \"labelType\": \"theme\", \"subThemes\": ["
            + " {\"themeType\": 3, \"themeId\": \"300\", \"themeName\": \"Neon\", \"themePreview\": \"http://cdn.example/p.png\","
            + " \"themePackageName\": \"com.brinedor.keyboard.ocean\"},"
            + " {\"themeType\": 4, \"themeName\": \"Frames\", \"themePreview\": \"http://cdn.example/f.png\","
            + " \"themeDownloadUrl\": \"https://play.google.com/store/apps/details?id=com.brinedor.frames\"},"
            + " {\"themeType\": 6, \"themeId\": \"1000001\", \"themeName\": \"Night\", \"themePreview\": \"http://cdn.example/n.png\","
            + " \"themeApkAdress\": \"https://cdn.example/themes/skins/1000001/detail.json\"}]}]}";
    /** Two groups of built-in themes and no ad label. */
    private static final String GROUPS = "{\"data\": [{\"labelName\": \"Hot\", \"labelType\": \"theme\","
            + " \"subThemes\": [{\"themeType\": 0, \"themeId\": \"17\"}]}, {\"labelName\": \"New\","
            + " \"labelType\": \"theme\", \"subThemes\": [{\"themeType\": 0, \"themeId\": \"16\"}]}]}";

    /**
     * The controller is kept so a test can pause and resume the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView list;

    @After
    public void tearDown() {
        KeyboardUnderTest.close();
        KeyboardRefresher.getInstance().setKeyboardRebuild(null);
        ApkThemeManager.getInstance().clearResourceUtil();
        // keyboardActivated is static, so it must be reset or the next test starts with it set.
        Constants.keyboardActivated = false;
    }

    private void open() {
        open(CONFIG);
    }

    /** Opens the main screen on the theme list, with the config as fetched before. */
    private void open(String config) {
        ThemeUtils.saveThemeJson("keyboard_theme_config", config);
        PreferenceHelper.setThemeHasDownload(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        layOut();
        // Set only after setup, so the activity is created with the flag as tearDown left it,
        // while taps afterwards see the keyboard as activated.
        Constants.keyboardActivated = true;
    }

    private void layOut() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ThemeListFragment) {
                // The fragment's root view is the RecyclerView.
                list = (RecyclerView) fragment.getView();
            }
        }
        // A RecyclerView creates views only for the visible area. At 1080 × 20000 every cell is
        // laid out and becomes a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** Names of the theme cells in list order. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Cells without a theme name view, such as group titles and the ad slot, are skipped.
            TextView name = list.getChildAt(i).findViewById(R.id.res_theme_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Taps the first cell of that name; returns the activity it started, if any. */
    private Intent tap(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.res_theme_name);
            if (text != null && text.getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
                break;
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tappingABuiltInThemeStoresItAndADiyThemeAppliesItsPhoto() {
        open();
        List<String> names = names();
        // Customize opens the list. The last six cells are Customize, Classic and Dark, followed
        // by the three config themes in config order.
        assertEquals("Customize", names.get(0));
        assertEquals(Arrays.asList("Customize", "Classic", "Dark", "Neon", "Frames", "Night"),
                names.subList(names.size() - 6, names.size()));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        prefs.edit().putString("diy_background_path", "/files/old.png").apply();
        AtomicInteger rebuilds = new AtomicInteger();
        // Counts rebuild requests, so the tap can be shown to ask for at least one.
        KeyboardRefresher.getInstance().setKeyboardRebuild(rebuilds::incrementAndGet);

        assertEquals(PreviewKeyboardActivity.class.getName(), tap("Dark").getComponent().getClassName());
        // Tapping Dark stores layout "17", clears the photo path and drops any APK resources.
        assertEquals("17", prefs.getString("pref_keyboard_layout_20110916", null));
        assertEquals("", prefs.getString("diy_background_path", null));
        assertNull(ApkThemeManager.getInstance().getResourceUtil());
        assertTrue(rebuilds.get() > 0);
        // The keyboard then shows it.
        KeyboardUnderTest.open();
        assertEquals(main.getResources().getColor(R.color.dark_keyboard_background),
                ((ColorDrawable) KeyboardUnderTest.find(R.id.main_keyboard_frame).getBackground()).getColor());
        KeyboardUnderTest.close();

        // A photo theme made on the custom screen shows when the list comes back.
        CustomThemeItem diy = new CustomThemeItem("/files/pre.png", "", "My photo", 2, 20016, 16);
        diy.setBackgroundPhotoPath("/files/bg.png");
        ThemeItemManager.getInstance().addDiyTheme(diy);
        assertTrue(ThemeUtils.readThemeJson(main, "diy_wallpaper_theme").contains("\"themeId\":20016"));
        // Pausing and resuming makes the list reload, and layOut rebuilds the children so the new
        // cell can be tapped.
        controller.pause().resume();
        layOut();
        tap("My photo");
        assertEquals("20016", prefs.getString("pref_keyboard_layout_20110916", null));
        // A photo theme stores its own background path, where a built-in theme clears it.
        assertEquals("/files/bg.png", prefs.getString("diy_background_path", null));
    }

    @Test
    public void aPhotoThemeSavedBeforeTheListLoadsKeepsTheStoredAndBuiltInThemes() {
        ThemeItemManager manager = ThemeItemManager.getInstance();
        manager.addDiyTheme(new CustomThemeItem("/files/a.png", "", "Old photo", 2, 20016, 16));
        // A new process, where the custom screen saves before anything has loaded the themes.
        ReflectionHelpers.setField(manager, "themeItems", new LinkedList<CustomThemeItem>());
        ReflectionHelpers.setField(manager, "diyThemes", new ArrayList<CustomThemeItem>());
        manager.addDiyTheme(new CustomThemeItem("/files/b.png", "", "New photo", 2, 20001, 5));
        open(GROUPS);
        List<String> names = names();
        assertTrue(names.containsAll(Arrays.asList("Old photo", "New photo")));
        // In GROUPS, "Hot" holds 17 and "New" holds 16, so the list ends with Dark and then
        // Classic.
        assertEquals(Arrays.asList("Dark", "Classic"), names.subList(names.size() - 2, names.size()));
    }

    @Test
    public void theAdSlotFollowsTheCustomGroupAndEachGroupShowsItsTitleAndThemes() {
        open(GROUPS);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            TextView name = cell.findViewById(R.id.res_theme_name);
            TextView title = cell.findViewById(R.id.foto_theme_selection_title);
            // The ad slot is found by its ad view. Cells that are not visible are left out, and
            // the rest are named by their theme name or group title.
            if (cell.findViewById(R.id.foto_bottom_adview) != null) {
                cells.add("ad");
            } else if (cell.getVisibility() == View.VISIBLE) {
                cells.add((name != null ? name : title).getText().toString());
            }
        }
        // In order: Dark as the last built-in cell, then the ad slot, the "Hot" title and its
        // Dark, and the "New" title and its Classic.
        assertEquals(Arrays.asList("Dark", "ad", "Hot", "Dark", "New", "Classic"), cells.subList(cells.size() - 6, cells.size()));
    }

    @Test
    public void remoteItemsOpenTheirAddressTheirScreenOrApplyTheirApk() throws Exception {
        open();
        // Type 4 opens its download URL as an ACTION_VIEW intent.
        Intent web = tap("Frames");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.brinedor.frames", web.getDataString());

        Intent skin = tap("Night");
        assertEquals(TemplateSkinActivity.class.getName(), skin.getComponent().getClassName());
        // json_id is the config's themeId string "1000001" read as an int. resource_url is its
        // themeApkAdress.
        assertEquals(1000001, skin.getIntExtra("json_id", 0));
        assertEquals("https://cdn.example/themes/skins/1000001/detail.json", skin.getStringExtra("resource_url"));

        assertEquals(CustomThemeActivity.class.getName(), tap("Customize").getComponent().getClassName());

        // A theme APK: its details while it is not installed, then its resources and theme id.
        assertEquals(ThemeDetailActivity.class.getName(), tap("Neon").getComponent().getClassName());
        ThemeAPKEnableReceiverTest.installTheme(main.getApplication(), "com.brinedor.keyboard.ocean");
        assertEquals(PreviewKeyboardActivity.class.getName(), tap("Neon").getComponent().getClassName());
        assertEquals("300", PreferenceHelper.getKeyboardLayout());
        assertEquals("com.brinedor.keyboard.ocean", PreferenceHelper.getCurrentThemePackageName());
    }

    @Test
    public void tappingAGroupTitleShowsTheWholeGroupOnItsOwnScreen() {
        open();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.foto_theme_selection_title);
            // contentEquals compares the title's CharSequence without needing a String.
            if (title != null && "Hot".contentEquals(title.getText())) {
                title.performClick();
            }
        }
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeMoreActivity.class.getName(), more.getComponent().getClassName());
        ThemeMoreActivity screen = Robolectric.buildActivity(ThemeMoreActivity.class, more).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recyclerview_foto_theme_more);
        // The "Hot" group in CONFIG holds three themes, so the grid shows 3 items.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Hot", ((TextView) screen.findViewById(R.id.tv_foto_theme_more_title)).getText().toString());
    }
}
