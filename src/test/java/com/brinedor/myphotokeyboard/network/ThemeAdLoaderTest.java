/*
 * Tests ThemeAdLoader.downloadDictionary against a local content server started once for the
 * class. A dictionary whose served bytes hash to MD5 is stored in the dictionary directory as
 * main_en. A mismatching hash is fetched three times and the file is removed, and one loader can
 * still run four downloads in a row. The download helper polls the main looper until the callback
 * reports success or failure.
 */
package com.brinedor.myphotokeyboard.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brinedor.myphotokeyboard.dictionary.DictInfo;
import com.brinedor.myphotokeyboard.utils.EventLogger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import server.ContentServer;

/** Dictionary downloads from the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThemeAdLoaderTest {

    /**
     * The request path the server records; the dictionary URL is this path prefixed with https.
     */
    private static final String PATH = "cdn.example/keyboard/dictionaries/en.dict";
    /**
     * The hash the served dictionary must match; the first test also checks the stored file
     * against it.
     */
    private static final String MD5 = "b154e3282e95dd3186bbd374aa2f2a2c";

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    @Test
    public void dictionaryWhoseHashMatchesLandsUnderItsName() throws Exception {
        assertEquals("success en", download(MD5));
        // The directory must hold exactly one entry, the renamed dictionary.
        assertArrayEquals(new String[] {"main_en"}, EventLogger.getDictDir().list());
        assertEquals(MD5, EventLogger.computeFileHash(new File(EventLogger.getDictDir(), "main_en").getPath()));
    }

    @Test
    public void dictionaryWhoseHashDiffersIsRemovedAfterThreeTries() throws Exception {
        // Cleared so the count below covers only this test's requests.
        ContentServer.served().clear();
        // Any hash other than MD5 makes every attempt fail its check.
        assertEquals("failure en", download("00000000000000000000000000000000"));
        assertEquals(3, Collections.frequency(ContentServer.served(), PATH));
        assertEquals(0, EventLogger.getDictDir().list().length);
    }

    @Test
    public void oneLoaderStillDownloadsAFourthDictionary() throws Exception {
        // The same instance is reused, so state kept between calls must not stop later downloads.
        ThemeAdLoader loader = new ThemeAdLoader();
        for (int i = 0; i < 4; i++) {
            assertEquals("success en", download(loader, MD5));
        }
    }

    private static String download(String md5) throws InterruptedException {
        return download(new ThemeAdLoader(), md5);
    }

    /** Downloads the stand-in's dictionary as "en" and returns what the callback heard. */
    private static String download(ThemeAdLoader loader, String md5) throws InterruptedException {
        // An array so the anonymous callback can write the result back.
        final String[] heard = new String[1];
        loader.downloadDictionary(new DictInfo("https://" + PATH, "en", md5), new DownloadCallback() {
            @Override
            public void onSuccess(String name) {
                heard[0] = "success " + name;
            }

            @Override
            public void onFailure(String name) {
                heard[0] = "failure " + name;
            }
        });
        // Polls up to 1000 times, 20 ms apart (about 20 s), idling the main looper each time so
        // posted callbacks run. Returns null if neither callback fires.
        for (int i = 0; i < 1000 && heard[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return heard[0];
    }
}
