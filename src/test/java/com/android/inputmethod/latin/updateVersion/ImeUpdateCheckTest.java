/*
 * Checks that the update check run by BGService posts a notification only when the manifest served
 * by ContentServer names a newer version than the installed one, and posts it just once per
 * version. The server runs for the whole class. Each check starts a fresh service, and checkOnce
 * waits until the manifest has been fetched one more time before the test asserts on the
 * notifications.
 */
package com.android.inputmethod.latin.updateVersion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import server.ContentServer;

/** The update check that BGService schedules, against the stand-in's Keyboard_new.json. */
@RunWith(RobolectricTestRunner.class)
public class ImeUpdateCheckTest {

    /**
     * The manifest path as ContentServer records it in served(); checkOnce counts how often it
     * appears to know how many checks have fetched it.
     */
    private static final String MANIFEST = "updates.example/keyboard/update/Keyboard_new.json";

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    @Test
    public void onlyANewerServedVersionPostsOneNotificationOncePerVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The served manifest gives this build's own version: nothing to announce.
        checkOnce(1);
        // A fixed wait, because the absence of a notification can't be polled for; it gives the
        // check time to post after its fetch.
        Thread.sleep(1000);
        assertEquals(0, shadowOf(manager).size());

        // Served to an older install, it counts as newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 990;
        checkOnce(2);
        // Polls for up to 100 × 50 ms = 5 s until the notification shows up.
        for (int i = 0; i < 100 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("There are new updates in Keyboard!", notification.extras.getString(Notification.EXTRA_TEXT));

        // With the notification cleared, a third check of the same version must not post it again.
        manager.cancelAll();
        checkOnce(3);
        Thread.sleep(1000);
        assertEquals(0, shadowOf(manager).size());
    }

    /** Starts a new BGService and waits until its check has fetched the manifest (the n-th time). */
    private static void checkOnce(int n) throws InterruptedException {
        Robolectric.buildService(BGService.class).create().startCommand(0, 1);
        // Polls for up to 300 × 100 ms = 30 s; the exact count asserted after the loop also shows
        // that each new service fetched the manifest only once.
        for (int i = 0; i < 300 && Collections.frequency(ContentServer.served(), MANIFEST) < n; i++) {
            Thread.sleep(100);
        }
        assertEquals(n, Collections.frequency(ContentServer.served(), MANIFEST));
    }
}
