/*
 * Drives the font tab of MainActivity under Robolectric. It finds rows by their visible name, taps
 * one, and checks the stored font path, the selection marks, the preview activity started and the
 * typeface the keyboard then gives a key. Font files are expected under the app's files directory
 * in a fonts folder, one row per asset in the assets fonts folder. After each test the keyboard is
 * closed and the activation flag cleared, so the next test starts from neither.
 */
package com.brinedor.myphotokeyboard.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.latin.KeyboardUnderTest;
import com.brinedor.myphotokeyboard.PreviewKeyboardActivity;
import com.brinedor.myphotokeyboard.ui.MainActivity;
import com.brinedor.myphotokeyboard.utils.Constants;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.wallpaperkeyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FontFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The tap test opens the keyboard and sets the flag directly, so both are undone here.
        KeyboardUnderTest.close();
        Constants.keyboardActivated = false;
    }

    /** The font tab of the main screen as it opens. */
    private RecyclerView openFontList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (RecyclerView) activity.findViewById(R.id.font_list);
    }

    /**
     * Finds a row by its displayed font name. Only rows laid out as children of the RecyclerView
     * are searched, so a row scrolled off screen fails with an AssertionError just like an absent
     * one.
     */
    private View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.font_name);
            // contentEquals compares against the CharSequence without converting it first, and
            // rows without a name view are skipped.
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Builds the path a font is expected at: files dir, then fonts, then the file name.
     */
    private String fontPath(String file) {
        return new File(new File(app.getFilesDir(), "fonts"), file).getPath();
    }

    @Test
    public void listsOneRowPerShippedFontUnderItsOwnName() throws Exception {
        RecyclerView list = openFontList();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.font_name);
            if (nameView != null) {
                names.add(nameView.getText().toString());
            }
        }
        // The rows must appear in exactly this order. Their count must also equal the number of
        // font assets, so an asset without a row, or an extra row, fails.
        assertEquals(Arrays.asList("DejaVu Sans ExtraLight", "DejaVu Sans Mono", "DejaVu Serif"),
                names);
        assertEquals(app.getAssets().list("fonts").length, names.size());
    }

    @Test
    public void tapStoresThatFontAndLeavesOnlyItSelected() {
        // Stored before the screen opens, so the Mono row starts out selected.
        PreferenceHelper.setFontStylePath(fontPath("DejaVuSansMono.ttf"));
        RecyclerView list = openFontList();
        Constants.keyboardActivated = true; // as MainActivity finds it with the keyboard on
        assertEquals(View.VISIBLE,
                rowNamed(list, "DejaVu Sans Mono").findViewById(R.id.font_selected).getVisibility());

        rowNamed(list, "DejaVu Serif").performClick();
        // Runs the main-thread work the click queued, so the preference write and list refresh
        // have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(fontPath("DejaVuSerif.ttf"), PreferenceHelper.getFontStylePath());
        // The stored path must name a real file, not only a plausible path.
        assertTrue(new File(PreferenceHelper.getFontStylePath()).isFile());
        assertEquals(View.VISIBLE,
                rowNamed(list, "DejaVu Serif").findViewById(R.id.font_selected).getVisibility());
        assertEquals(View.GONE,
                rowNamed(list, "DejaVu Sans Mono").findViewById(R.id.font_selected).getVisibility());
        assertEquals(View.GONE, rowNamed(list, "DejaVu Sans ExtraLight")
                .findViewById(R.id.font_selected).getVisibility());
        // Other activities may have started before the preview, so started intents are drained
        // until PreviewKeyboardActivity's appears or the queue runs out.
        Intent preview = shadowOf(app).getNextStartedActivity();
        while (preview != null && !PreviewKeyboardActivity.class.getName()
                .equals(preview.getComponent().getClassName())) {
            preview = shadowOf(app).getNextStartedActivity();
        }
        assertTrue("preview opened", preview != null);

        // The keyboard then shows it.
        KeyboardUnderTest.open();
        // Key views are found by their tag. The family name Robolectric records for the typeface
        // is the file it was loaded from.
        TextView key = KeyboardUnderTest.find(R.id.keyboard_view).findViewWithTag("q");
        assertEquals("DejaVuSerif.ttf", shadowOf(key.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void aStoredFontWhoseFileIsGoneLeavesTheKeysInTheDefaultFont() {
        // A path in the fonts folder with no file behind it.
        PreferenceHelper.setFontStylePath(fontPath("Gone.ttf"));
        KeyboardUnderTest.open();
        TextView key = KeyboardUnderTest.find(R.id.keyboard_view).findViewWithTag("q");
        // A fresh TextView carries the default typeface, so the key must fall back to it rather
        // than fail.
        assertEquals(new TextView(app).getTypeface(), key.getTypeface());
    }
}
