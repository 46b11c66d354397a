/*
 * Opens TemplateSkinActivity for a skin id with the extras the theme list passes. It checks how
 * the screen lists, downloads and applies backgrounds and skin resources, then opens the keyboard
 * to see the result. A local content server runs for the whole class and records each path it
 * serves, which tests inspect and clear. The activity controller sits in a static field so a test
 * can drive the screen's later lifecycle, and the keyboard is closed after each test.
 */
package com.brinedor.myphotokeyboard.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.inputmethod.latin.KeyboardUnderTest;
import com.brinedor.myphotokeyboard.PreviewKeyboardAfterGetBgActivity;
import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.myphotokeyboard.utils.ThemeManager;
import com.brinedor.wallpaperkeyboard.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TemplateSkinActivityTest {

    /**
     * Base of the detail URLs; SKIN is skin 1000000's folder.
     */
    private static final String SKINS = "https://cdn.example/themes/skins/";
    private static final String SKIN = SKINS + "1000000/";

    /**
     * Set by launch to the most recently opened screen, so tests can pause and destroy it.
     */
    private static ActivityController<TemplateSkinActivity> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    @After
    public void closeKeyboard() {
        KeyboardUnderTest.close();
    }

    @Test
    public void storedDetailListsItsBackgroundsWithTheSavedOneSelected() throws Exception {
        // Seeds everything the screen would otherwise download for skin 1000000: the detail JSON,
        // the downloaded flag, the chosen background at position 1, and its bitmap. The bitmap's
        // file name joins id 1000000, position 1 and the name bg_1000000_1.
        ThemeUtils.saveThemeJson("template_skin_config_1000000",
                new String(served("detail.json"), StandardCharsets.UTF_8));
        PreferenceHelper.setSkinDetailHasDownload("1000000", true);
        PreferenceHelper.setSkinBackground("1000000", SKIN + "nomal/bg_1000000_1.png");
        PreferenceHelper.setSkinBackgroundPosition("1000000", 1);
        Files.write(new File(ThemeUtils.getFilesDirPath(), "template_skin_bg_drawable_10000001bg_1000000_1").toPath(),
                served("nomal/bg_1000000_1.png"));
        // Cleared so the final check shows the screen fetched nothing.
        ContentServer.served().clear();

        GridView grid = open(1000000);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < 3; i++) {
            View item = adapter.getView(i, null, grid);
            // Only item 1 is marked selected, and only item 2 shows the download mark.
            assertEquals("selected " + i, i == 1, item.findViewById(R.id.skin_background_selected).getVisibility() == View.VISIBLE);
            assertEquals("download mark " + i, i == 2, item.findViewById(R.id.skin_background_download).getVisibility() == View.VISIBLE);
        }
        assertTrue(ContentServer.served().isEmpty());
    }

    @Test
    public void pickingABackgroundNotFetchedYetDownloadsAndAppliesIt() throws Exception {
        GridView grid = open(1000000);
        // Clicks position 2 with id 2; the view is null because only the click listener is
        // exercised.
        grid.performItemClick(null, 2, 2);
        // The stored position becomes 2 once the background has been downloaded and applied.
        for (int i = 0; i < 1000 && PreferenceHelper.getSkinBackgroundPosition("1000000") != 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Nothing was seeded in this test, so the detail had to come from the server.
        assertTrue(ContentServer.served().contains("cdn.example/themes/skins/1000000/detail.json"));
        assertTrue(ThemeUtils.isBackgroundLocal("1000000", 2, "bg_1000000_2"));
        assertEquals(SKIN + "nomal/bg_1000000_2.png", PreferenceHelper.getSkinBackground("1000000"));
        assertEquals("bg_1000000_2", PreferenceHelper.getSkinBackgroundLastName("1000000"));
        // The applied skin sets key style 1 and is stored under its id as the keyboard layout
        // preference.
        assertEquals(1, ThemeManager.keyStyle);
        assertEquals("1000000", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("pref_keyboard_layout_20110916", ""));
        assertEquals(PreviewKeyboardAfterGetBgActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The keyboard then shows it: the picked background (360 wide), not the style's (90).
        KeyboardUnderTest.open();
        assertEquals(360, ((BitmapDrawable) KeyboardUnderTest.find(R.id.main_keyboard_frame).getBackground()).getBitmap().getWidth());
        // Its keys: the skin's key style (1) behind labels in its colour.
        View keys = KeyboardUnderTest.find(R.id.keyboard_view);
        for (String key : new String[] {"q", "SHIFT", "SPACE"}) {
            TextView keyView = keys.findViewWithTag(key);
            // getCurrent returns the drawable a state-list background shows right now, which must
            // be a bitmap from the skin's key style.
            assertTrue(key, keyView.getBackground().getCurrent() instanceof BitmapDrawable);
            assertEquals(Color.WHITE, keyView.getCurrentTextColor());
        }
    }

    @Test
    public void applyingASkinWithAResourceZipUnpacksIt() throws Exception {
        // Where skin 1000001's resource zip is expected to unpack a key background.
        File unpacked = new File(ThemeUtils.getFilesDirPath(), "skin_1000001/key_bg.png");
        GridView grid = open(1000001);
        // Picks the first background of skin 1000001.
        grid.performItemClick(null, 0, 0);
        for (int i = 0; i < 1000 && !unpacked.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ContentServer.served().contains("cdn.example/themes/skins/1000001/resource.zip"));
        assertTrue(unpacked.exists());
        // Applied as downloaded, not through the failure path that clears the color.
        assertEquals(Color.parseColor("#202020"), ThemeManager.backgroundColor);
        assertEquals("1000001", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("pref_keyboard_layout_20110916", ""));

        // Leaving the screen saves the skin; in a new process the keyboard alone shows its keys again.
        screen.pause().stop().destroy();
        // resetTheme drops the theme held in memory, so the keyboard must rebuild the keys from
        // stored settings and the unpacked files.
        ThemeManager.resetTheme();
        KeyboardUnderTest.open();
        TextView key = ((View) KeyboardUnderTest.find(R.id.keyboard_view)).findViewWithTag("q");
        assertTrue(key.getBackground().getCurrent() instanceof BitmapDrawable);
        assertEquals(Color.parseColor("#202020"), key.getCurrentTextColor());
    }

    @Test
    public void aDetailThatCantBeFetchedShowsTheErrorViewWithRefresh() throws Exception {
        // An id whose detail cannot be fetched.
        TemplateSkinActivity activity = launch(999);
        View error = activity.findViewById(R.id.network_exception);
        // Polls at most 500 rounds of 20 ms (about 10 s) for the error view to show.
        for (int i = 0; i < 500 && error.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sv_content).getVisibility());
        // The refresh control must still accept clicks so the user can retry.
        assertTrue(activity.findViewById(R.id.refresh).isClickable());
    }

    /** Opens the skin as the theme list does and waits until its backgrounds are listed. */
    private static GridView open(int id) throws InterruptedException {
        // Waits up to 1000 rounds of 20 ms for the grid to get an adapter, which happens once the
        // backgrounds are listed.
        GridView grid = launch(id).findViewById(R.id.template_gridview);
        for (int i = 0; i < 1000 && grid.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return grid;
    }

    /** Starts the skin's screen with the extras that the theme list gives it. */
    private static TemplateSkinActivity launch(int id) {
        // json_id is the numeric skin id, and resource_url is that skin's detail.json under SKINS.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateSkinActivity.class)
                .putExtra("json_id", id).putExtra("resource_url", SKINS + id + "/detail.json");
        screen = Robolectric.buildActivity(TemplateSkinActivity.class, intent).setup();
        return screen.get();
    }

    /**
     * Reads the raw bytes of a file served for skin 1000000 from the stub content tree.
     */
    private static byte[] served(String path) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/content/cdn.example/themes/skins/1000000", path));
    }
}
