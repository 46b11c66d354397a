/*
 * Exercises ThemeManager's static theme state: how a background path is rewritten for each status,
 * how the theme is saved to and loaded from default SharedPreferences, and how a background is
 * shown plain, blurred or grey. Native graphics mode makes Robolectric draw real pixels, so the
 * blur and grey results can be read back.
 */
package com.brinedor.myphotokeyboard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;

import com.brinedor.wallpaperkeyboard.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The fields are static and keep their values between tests, so each test starts from a reset.
     */
    @Before
    public void setUp() {
        ThemeManager.resetTheme();
    }

    @Test
    public void rewriteBackgroundPathPicksTheFolderOfEachStatus() {
        // The part after "skins/" is replaced: status "0" gives "pure_color", "1" gives
        // "1000000/nomal", and "3" gives "1000000/3".
        String path = "https://cdn.example/themes/skins/1000000/blur/bg_1.png";
        assertEquals("https://cdn.example/themes/skins/pure_color/bg_1.png", ThemeManager.rewriteBackgroundPath("0", path));
        assertEquals("https://cdn.example/themes/skins/1000000/nomal/bg_1.png", ThemeManager.rewriteBackgroundPath("1", path));
        assertEquals("https://cdn.example/themes/skins/1000000/3/bg_1.png", ThemeManager.rewriteBackgroundPath("3", path));
        // A path without a skins folder comes back unchanged.
        assertEquals("https://cdn.example/other/a/bg_1.png", ThemeManager.rewriteBackgroundPath("0", "https://cdn.example/other/a/bg_1.png"));
    }

    @Test
    public void loadThemeRestoresTheSavedThemeOnlyForSkinLayouts() {
        // Every field gets a value that differs from its reset value, so a restored field can be
        // told apart from a reset one.
        ThemeManager.backgroundColor = Color.RED;
        ThemeManager.backgroundAlpha = 200;
        ThemeManager.keyAlpha = 100;
        ThemeManager.keyStyle = 2;
        ThemeManager.imageName = "1";
        ThemeManager.imageScale = 5;
        ThemeManager.backgroundPath = "/data/bg.png";
        ThemeManager.blurLevel = 1;
        ThemeManager.saveTheme();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        ThemeManager.resetTheme();
        prefs.edit().putString("pref_keyboard_layout_20110916", "16").apply();
        // With layout "16" the saved theme is not applied, and keyStyle keeps its reset value of
        // 0.
        ThemeManager.loadTheme(prefs);
        assertEquals(0, ThemeManager.keyStyle);

        prefs.edit().putString("pref_keyboard_layout_20110916", "1000000").apply();
        ThemeManager.loadTheme(prefs);
        // Joining all eight fields with "*" compares them in one assertion.
        assertEquals(Color.RED + "*200*100*2*1*5*/data/bg.png*1", ThemeManager.backgroundColor + "*" + ThemeManager.backgroundAlpha
                + "*" + ThemeManager.keyAlpha + "*" + ThemeManager.keyStyle + "*" + ThemeManager.imageName + "*"
                + ThemeManager.imageScale + "*" + ThemeManager.backgroundPath + "*" + ThemeManager.blurLevel);
    }

    @Test
    public void applyBackgroundStyleShowsThePlainBlurredOrBlackAndWhiteBackground() {
        // Left half black, right half white.
        Bitmap source = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        int[] black = new int[200];
        Arrays.fill(black, Color.BLACK);
        // A stride of 10 writes the 200 black pixels to columns 0 to 9 of all 20 rows.
        source.setPixels(black, 0, 10, 0, 0, 10, 20);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), source);
        View view = new View(context);

        // An empty status sets the given drawable itself as the background.
        ThemeManager.applyBackgroundStyle(context, view, drawable, "");
        assertSame(drawable, view.getBackground());

        ThemeManager.applyBackgroundStyle(context, view, drawable, "1");
        int edge = ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(10, 10);
        // Pixel (10, 10) is the first white column, beside the black half, so the blur mixes it
        // into neither pure white nor pure black.
        assertNotEquals(Color.WHITE, edge);
        assertNotEquals(Color.BLACK, edge);

        ThemeManager.applyBackgroundStyle(context, view, drawable, "2");
        Bitmap layered = ((BitmapDrawable) view.getBackground()).getBitmap();
        // Status "2" makes a black pixel and a white pixel both come out as 0xFF808080.
        assertEquals(0xFF808080, layered.getPixel(0, 0));
        assertEquals(0xFF808080, layered.getPixel(19, 19));
        // The source still reads white, so the grey is drawn into another bitmap.
        assertEquals(Color.WHITE, source.getPixel(19, 19));

        // Without a drawable, the "try again" toast is shown.
        ThemeManager.applyBackgroundStyle(context, view, null, "0");
        assertEquals(context.getString(R.string.set_bg_try_again), ShadowToast.getTextOfLatestToast());
    }
}
