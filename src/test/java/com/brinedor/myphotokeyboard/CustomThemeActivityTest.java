/*
 * Drives CustomThemeActivity through onActivityResult with cropped photos written to files, then
 * checks what becomes the keyboard background, how the brightness and blur bars change the
 * preview, and what pressing use saves and shows. The background lives in static fields of
 * BackgroundState and the refresh callback in the KeyboardRefresher singleton, so setUp and
 * tearDown reset them around each test. The last test also opens the keyboard through
 * KeyboardUnderTest to see the saved theme applied.
 */
package com.brinedor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.inputmethod.custom.BackgroundState;
import com.android.inputmethod.latin.KeyboardUnderTest;
import com.brinedor.myphotokeyboard.theme.ThemeItemManager;
import com.brinedor.myphotokeyboard.theme.bean.CustomThemeItem;
import com.brinedor.myphotokeyboard.ui.KeyboardRefresher;
import com.brinedor.myphotokeyboard.utils.EventLogger;
import com.brinedor.wallpaperkeyboard.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode keeps the real pixels in bitmaps, which the colour and blur assertions
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomThemeActivityTest {

    private CustomThemeActivity activity;

    @Before
    public void setUp() {
        // Cleared before the activity is built, so a background left by an earlier test can't
        // count as valid here.
        BackgroundState.bgBitmap = null;
        BackgroundState.hasValidBg = false;
        activity = Robolectric.buildActivity(CustomThemeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomThemeActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        // Closing the keyboard and dropping the rebuild callback keeps both from reaching into the
        // next test.
        KeyboardUnderTest.close();
        KeyboardRefresher.getInstance().setKeyboardRebuild(null);
    }

    /** A crop result in a file, as the crop screen hands it back. */
    private Intent cropResult(int width, int height, int color) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        return cropResult(photo);
    }

    private Intent cropResult(Bitmap photo) throws Exception {
        File file = File.createTempFile("crop", ".png", activity.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        // Lossless PNG, so the colours read back exactly as they were painted.
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
    }

    private Bitmap shownBackground() {
        // Throws ClassCastException if the content view's background is not a BitmapDrawable, so a
        // call also checks that a bitmap was set.
        return ((BitmapDrawable) activity.findViewById(R.id.custom_theme_content_view)
                .getBackground()).getBitmap();
    }

    @Test
    public void cameraCropResultBecomesTheBackgroundUnlessTallerThanTheScreen() throws Exception {
        // One pixel above the display's width in pixels, the bound this test treats as too tall;
        // request code 2 is the camera result.
        int tooTall = activity.getResources().getDisplayMetrics().widthPixels + 1;
        activity.onActivityResult(2, Activity.RESULT_OK, cropResult(10, tooTall, Color.BLUE));
        assertFalse(BackgroundState.hasValidBg);

        activity.onActivityResult(2, Activity.RESULT_OK, cropResult(40, 20, Color.RED));
        // The 40 × 20 photo keeps its own width, and its centre pixel (20, 10) shows red in the
        // preview.
        assertTrue(BackgroundState.hasValidBg);
        assertEquals(40, BackgroundState.bgBitmap.getWidth());
        assertEquals(Color.RED, shownBackground().getPixel(20, 10));
    }

    @Test
    public void albumCropResultBecomesTheBackground() throws Exception {
        activity.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, cropResult(40, 20, Color.RED));

        // The host's MediaStore hands back a blank bitmap of its own size for any image.
        assertTrue(BackgroundState.hasValidBg);
        // Since the pixels come from the host, the test compares only the width that the stored
        // and the shown bitmaps share.
        assertEquals(BackgroundState.bgBitmap.getWidth(), shownBackground().getWidth());
    }

    @Test
    public void brightnessBarSetsTheOverlayColour() {
        SeekBar bar = activity.findViewById(R.id.bg_brightness_seekbar);
        ImageView content = activity.findViewById(R.id.custom_theme_content_view);
        TextView number = activity.findViewById(R.id.custom_theme_bright_num);

        // setProgress fires the bar's listener as a drag would; 383 gives a half-opaque white
        // overlay (alpha 0x80) labelled +50.
        bar.setProgress(383);
        assertEquals(0x80FFFFFF, ((ColorDrawable) content.getDrawable()).getColor());
        assertEquals("+50", number.getText().toString());

        // 250 gives a nearly clear black overlay (alpha 0x05) labelled -1.
        bar.setProgress(250);
        assertEquals(0x05000000, ((ColorDrawable) content.getDrawable()).getColor());
        assertEquals("-1", number.getText().toString());
    }

    @Test
    public void blurBarBandsStartAtTheirLowerBound() throws Exception {
        // A transparent photo with one white pixel at its centre: any blur spreads that pixel, so
        // a blurred bitmap can't equal the original.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.setPixel(20, 10, Color.WHITE);
        activity.onActivityResult(2, Activity.RESULT_OK, cropResult(photo));
        SeekBar bar = activity.findViewById(R.id.bg_brightness_seekbar_bg_blur);

        // Fully left shows the photo unblurred.
        bar.setProgress(0);
        assertSame(BackgroundState.bgBitmap, shownBackground());
        // 127 starts the first blurred band, and that band does blur.
        bar.setProgress(127);
        Bitmap boundary = shownBackground();
        bar.setProgress(200);
        // assertSame shows that a progress inside the same band reuses the bitmap made at the
        // band's lower bound instead of making a new one.
        assertSame(boundary, shownBackground());
        assertFalse(boundary.sameAs(BackgroundState.bgBitmap));
    }

    @Test
    public void useSavesTheDiyThemeAndRefreshesTheKeyboard() throws Exception {
        // Counts the calls to the rebuild callback that KeyboardRefresher runs when the keyboard
        // is refreshed.
        AtomicInteger refreshes = new AtomicInteger();
        KeyboardRefresher.getInstance().setKeyboardRebuild(refreshes::incrementAndGet);
        activity.onActivityResult(2, Activity.RESULT_OK, cropResult(40, 20, Color.RED));

        activity.findViewById(R.id.custom_theme_choose_bg_use).performClick();
        // Waits up to 100 × 50 ms = 5 s for two refreshes, then runs whatever is posted to the
        // main looper before the checks.
        for (int i = 0; i < 100 && refreshes.get() < 2; i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The layout preference and the saved theme share the id 20001.
        assertEquals("20001", prefs.getString("pref_keyboard_layout_20110916", ""));
        String background = prefs.getString("diy_background_path", "");
        // The saved background is not kept at the 40 × 20 input size: it is stored 321 pixels wide
        // and is still red at (160, 114).
        Bitmap saved = EventLogger.loadBitmap(background);
        assertEquals(321, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(160, 114));
        // get(0) relies on the saved DIY theme being the first in the list.
        CustomThemeItem item = ThemeItemManager.getInstance().getDiyThemes().get(0);
        assertEquals(20001, item.getThemeId());
        assertEquals(background, item.getBackgroundPhotoPath());
        assertTrue(new File(item.getPreviewPhotoPath()).isFile());
        assertTrue(refreshes.get() > 0);

        // The keyboard then shows it.
        KeyboardUnderTest.open();
        // sameAs compares pixels, so the frame only has to show the saved picture, not the same
        // Bitmap instance.
        assertTrue(saved.sameAs(((BitmapDrawable) KeyboardUnderTest.find(R.id.main_keyboard_frame).getBackground()).getBitmap()));
        // Its keys, in the style of theme 5 that it is built on, let the photo show through.
        TextView key = KeyboardUnderTest.find(R.id.keyboard_view).findViewWithTag("q");
        // getCurrent picks the drawable for the key's present state; an alpha below 255 means it
        // is not fully opaque.
        assertTrue(Color.alpha(((ColorDrawable) key.getBackground().getCurrent()).getColor()) < 255);
        assertEquals(activity.getResources().getColor(R.color.photo_key_text), key.getCurrentTextColor());
    }
}
