/*
 * Starts DownloadSkinDetailService against the local content server. It checks that the service
 * stores the theme config and the details of skins 1000000 and 1000001 exactly as served, and
 * flags each one as downloaded. The test polls the main looper until both skin flags are set,
 * since that work finishes after startCommand returns.
 */
package com.brinedor.myphotokeyboard.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadSkinDetailServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    @Test
    public void startStoresTheThemeConfigAndEachSkinDetail() throws Exception {
        Robolectric.buildService(DownloadSkinDetailService.class).create().startCommand(0, 1);
        // Waits up to 1000 rounds of 20 ms, idling the main looper each round, until both skin
        // flags are set.
        for (int i = 0; i < 1000 && !(PreferenceHelper.hasSkinDetailDownload("1000000")
                && PreferenceHelper.hasSkinDetailDownload("1000001")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(PreferenceHelper.hasThemeDownload());
        // The stored theme config is compared as text with the file the server serves.
        assertEquals(served("themes/keyboard_new_app_skin_config_v100.json"), ThemeUtils.readThemeJson(context, "keyboard_theme_config"));
        for (String id : new String[] {"1000000", "1000001"}) {
            assertTrue(PreferenceHelper.hasSkinDetailDownload(id));
            assertEquals(served("themes/skins/" + id + "/detail.json"), ThemeUtils.readThemeJson(context, "template_skin_config_" + id));
        }
    }

    /**
     * Reads a served file from the stub content tree as UTF-8, so it compares directly with the
     * stored JSON strings.
     */
    private static String served(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/content/cdn.example", path)), StandardCharsets.UTF_8);
    }
}
