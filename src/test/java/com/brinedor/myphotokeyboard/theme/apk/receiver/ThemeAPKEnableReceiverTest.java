package com.brinedor.myphotokeyboard.theme.apk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.brinedor.myphotokeyboard.utils.PreferenceHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeAPKEnableReceiverTest {

    /**
     * Installs theme_ocean.apk under the given name: a resource APK holding only the string
     * foto_theme_id = 1000123 (made with aapt package -M AndroidManifest.xml -S res -I
     * framework-res.apk -F theme_ocean.apk).
     */
    public static void installTheme(Application app, String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir =
                new File(ThemeAPKEnableReceiverTest.class.getResource("theme_ocean.apk").toURI()).getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static Intent enable(String packageName) {
        return new Intent().putExtra("themeType", "2").putExtra("themePackageName", packageName);
    }

    @Test
    public void keyboardThemeApkStoresItsThemeIdAndAsksForSetupWhileTheKeyboardIsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installTheme(app, "com.brinedor.keyboard.ocean");
        installTheme(app, "com.other.keyboard.ocean");
        PreferenceHelper.setDiyBackgroundPath("/photo.png");

        new ThemeAPKEnableReceiver().onReceive(app, enable("com.other.keyboard.ocean"));
        assertEquals("0", PreferenceHelper.getKeyboardLayout());
        assertNull(shadowOf(app).getNextStartedActivity());

        new ThemeAPKEnableReceiver().onReceive(app, enable("com.brinedor.keyboard.ocean"));
        assertEquals("1000123", PreferenceHelper.getKeyboardLayout());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("diy_background_path", null));
        assertEquals("com.brinedor.myphotokeyboard.SetupWizardActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
