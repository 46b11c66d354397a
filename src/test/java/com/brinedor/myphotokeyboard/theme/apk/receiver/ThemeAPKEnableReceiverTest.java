/*
 * Robolectric tests that drive ThemeAPKEnableReceiver with intents naming a sample theme APK,
 * installed into the shadow package manager from a file bundled next to this class. An intent with
 * themeType "2" should store the APK's theme id, clear the photo background and start the setup
 * wizard. An intent with themeType "1" loads the APK's resources, which the tests then check by
 * opening KeyboardUnderTest and reading the keyboard frame's background. ApkThemeManager is a
 * shared singleton, so each test must clear its resources afterwards.
 */
package com.brinedor.myphotokeyboard.theme.apk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.KeyboardUnderTest;
import com.brinedor.myphotokeyboard.theme.apk.ApkThemeManager;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.wallpaperkeyboard.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeAPKEnableReceiverTest {

    /** The colour of the sample's keyboard background. */
    private static final int OCEAN = 0xFF00796B;

    /**
     * Installs theme_ocean.apk under the given name: a resource APK holding only the string
     * foto_theme_id = 300, the drawable foto_theme_background, 12 by 8 pixels of OCEAN, and the
     * key preview colours keyboard_key_feedback_[left_|right_][more_]background: 0xFF000010 for the
     * plain one, 0x20 left, 0x30 right, plus one with more keys (made with aapt package -M
     * AndroidManifest.xml -S res -I framework-res.apk -F theme_ocean.apk).
     */
    public static void installTheme(Application app, String packageName) throws Exception {
        // Both source paths point at the bundled APK, so reading the package's resources through
        // the package manager reads that file; its path comes from the test classpath.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir =
                new File(ThemeAPKEnableReceiverTest.class.getResource("theme_ocean.apk").toURI()).getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Type "2" is the keyboard-theme request: the first test checks that it stores the theme id
     * and starts setup.
     */
    private static Intent enable(String packageName) {
        return new Intent().putExtra("themeType", "2").putExtra("themePackageName", packageName);
    }

    /** Enables the package's resources, the way a theme APK of type 1 asks. */
    private static void enableResources(Application app, String packageName) {
        new ThemeAPKEnableReceiver().onReceive(app, new Intent().putExtra("themeType", "1")
                .putExtra("themePackageName", packageName));
    }

    /** Whether the open keyboard shows the sample's background. */
    private static boolean showsSample() {
        // Only pixel (0,0) is compared. Any other background, such as a ColorDrawable, gives
        // false, because it is not a BitmapDrawable.
        Drawable background = KeyboardUnderTest.find(R.id.main_keyboard_frame).getBackground();
        return background instanceof BitmapDrawable && ((BitmapDrawable) background).getBitmap().getPixel(0, 0) == OCEAN;
    }

    /**
     * The keyboard and the ApkThemeManager singleton outlive a test. Without closing and clearing
     * them, an enabled theme would leak into the next test.
     */
    @After
    public void tearDown() {
        KeyboardUnderTest.close();
        ApkThemeManager.getInstance().clearResourceUtil();
    }

    @Test
    public void keyboardThemeApkStoresItsThemeIdAndAsksForSetupWhileTheKeyboardIsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installTheme(app, "com.brinedor.keyboard.ocean");
        installTheme(app, "com.other.keyboard.ocean");
        PreferenceHelper.setDiyBackgroundPath("/photo.png");

        // A package outside the com.brinedor.keyboard prefix is ignored: the layout stays "0" and
        // no activity is started.
        new ThemeAPKEnableReceiver().onReceive(app, enable("com.other.keyboard.ocean"));
        assertEquals("0", PreferenceHelper.getKeyboardLayout());
        assertNull(shadowOf(app).getNextStartedActivity());

        new ThemeAPKEnableReceiver().onReceive(app, enable("com.brinedor.keyboard.ocean"));
        // "300" is the APK's foto_theme_id string.
        assertEquals("300", PreferenceHelper.getKeyboardLayout());
        // The photo path is set to an empty string rather than removed, so getString returns ""
        // and not the null default.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("diy_background_path", null));
        assertEquals("com.brinedor.myphotokeyboard.SetupWizardActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Its resources, enabled, show on the keyboard.
        enableResources(app, "com.brinedor.keyboard.ocean");
        KeyboardUnderTest.open();
        assertTrue(showsSample());
    }

    @Test
    public void edgeKeysWithoutMoreKeysPreviewOnTheirPlainEdgeBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installTheme(app, "com.brinedor.keyboard.ocean");
        enableResources(app, "com.brinedor.keyboard.ocean");
        // Only an edge state is set and no more-keys state, so the drawable must choose the plain
        // edge colours: 0x20 on the left and 0x30 on the right, as installTheme describes.
        StateListDrawable preview = ApkThemeManager.getFeedbackDrawable();
        preview.setState(new int[] {R.attr.state_left_edge});
        assertEquals(0xFF000020, ((ColorDrawable) preview.getCurrent()).getColor());
        preview.setState(new int[] {R.attr.state_right_edge});
        assertEquals(0xFF000030, ((ColorDrawable) preview.getCurrent()).getColor());
    }

    @Test
    public void removingTheThemePackageReturnsTheKeyboardToTheDefaultTheme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installTheme(app, "com.brinedor.keyboard.ocean");
        enableResources(app, "com.brinedor.keyboard.ocean");
        KeyboardUnderTest.open();
        assertTrue(showsSample());

        // The package is deleted before the broadcast, so anything that checks the package manager
        // while handling the removal no longer finds it.
        shadowOf(app.getPackageManager()).deletePackage("com.brinedor.keyboard.ocean");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", "com.brinedor.keyboard.ocean", null)));
        // Idling the main looper delivers the broadcast and runs the work it queues before the
        // asserts run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(showsSample());
        // Removal resets the stored layout to "0", the default theme.
        assertEquals("0", PreferenceHelper.getKeyboardLayout());
    }

    @Test
    public void theThemeApkStaysAfterTheKeyboardsProcessStartsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installTheme(app, "com.brinedor.keyboard.ocean");
        enableResources(app, "com.brinedor.keyboard.ocean");
        // Dropping the in-memory resources stands in for a fresh process. Opening the keyboard
        // must then reload the theme from what was stored, and the layout must still read "300".
        ApkThemeManager.getInstance().setResourceUtil(null); // a new process holds none
        KeyboardUnderTest.open();
        assertTrue(showsSample());
        assertEquals("300", PreferenceHelper.getKeyboardLayout());
    }
}
