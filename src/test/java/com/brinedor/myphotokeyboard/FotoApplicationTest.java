/*
 * Checks that Robolectric, which creates the FotoApplication named in the manifest before the test
 * runs, has run its onCreate: the static instance and executor are set, Fresco is initialised and
 * DownloadSkinDetailService has been started.
 */
package com.brinedor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brinedor.myphotokeyboard.skin.DownloadSkinDetailService;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FotoApplicationTest {

    @Test
    public void onCreateSetsUpTheAppWithItsStandIns() {
        FotoApplication app = (FotoApplication) RuntimeEnvironment.getApplication();
        assertSame(app, FotoApplication.getInstance());
        assertNotNull(FotoApplication.getExecutor());
        assertTrue(Fresco.hasBeenInitialized());
        // getNextStartedService returns the earliest service start Robolectric recorded, so
        // DownloadSkinDetailService has to be the first service the app starts.
        assertEquals(DownloadSkinDetailService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
