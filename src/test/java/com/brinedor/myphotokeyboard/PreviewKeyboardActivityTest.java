/*
 * Checks the two preview activities. With no shared ad layout their ad slot is hidden, and they
 * finish on a keyboard-hidden broadcast, an outside touch, a tap on the root view or back. The
 * last test draws the download ring into a bitmap and reads pixels to tell its progress arc from
 * its track. SharedAdHolder.adLayout is static, so it is cleared before each activity is built.
 */
package com.brinedor.myphotokeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brinedor.myphotokeyboard.utils.SharedAdHolder;
import com.brinedor.wallpaperkeyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PreviewKeyboardActivityTest {

    @Before
    public void setUp() {
        SharedAdHolder.adLayout = null;
    }

    @Test
    public void previewsHideTheirAdSlotAndCloseWhenTheKeyboardIsHidden() {
        // A raw Class array, so the loop runs the same checks against both preview types.
        for (Class<? extends Activity> preview : new Class[] {PreviewKeyboardActivity.class, PreviewKeyboardAfterGetBgActivity.class}) {
            // Reset on each pass, since the first activity may have set the static layout.
            SharedAdHolder.adLayout = null;
            Activity activity = Robolectric.buildActivity(preview).setup().get();
            // Runs work the activity posted to the main looper during setup before the ad slot is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, activity.findViewById(R.id.foto_preview_keyboard_ad).getVisibility());
            assertFalse(activity.isFinishing());

            activity.sendBroadcast(new Intent("com.brinedor.wallpaperkeyboard.KEYBOARD_HIDDEN"));
            // Idling the main looper lets the broadcast reach the activity before finishing is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            // The simple class name labels which preview failed.
            assertTrue(preview.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void previewClosesOnAnOutsideTouchATapAndBack() {
        // Each case builds its own activity, since one that is already finishing can't show the
        // next way of closing.
        Activity touched = Robolectric.buildActivity(PreviewKeyboardActivity.class).setup().get();
        // An ACTION_OUTSIDE event at (0, 0), as a touch outside the window arrives.
        touched.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(touched.isFinishing());

        Activity tapped = Robolectric.buildActivity(PreviewKeyboardActivity.class).setup().get();
        tapped.findViewById(R.id.foto_preview_keyboard_rootview).performClick();
        assertTrue(tapped.isFinishing());

        Activity backed = Robolectric.buildActivity(PreviewKeyboardActivity.class).setup().get();
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadRingShowsOnTheLightWindowWithItsArcApartFromItsTrack() {
        Activity activity = Robolectric.buildActivity(PreviewKeyboardAfterGetBgActivity.class).setup().get();
        View ring = activity.findViewById(R.id.ring_view);
        // Lays the ring out at 64 × 64 so draw has a size to fill; the white background shows
        // wherever it draws.
        ring.layout(0, 0, 64, 64);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        ring.draw(new Canvas(bitmap));
        // Its progress of 80 runs clockwise from the top past the right edge, not to the top left.
        int arc = bitmap.getPixel(62, 32);
        // (11, 11) is at the top left, which the arc doesn't reach, so that pixel shows the track.
        int track = bitmap.getPixel(11, 11);
        assertNotEquals(Color.WHITE, arc);
        assertNotEquals(Color.WHITE, track);
        // Arc and track must both differ from the white fill and from each other.
        assertNotEquals(arc, track);
    }
}
