/*
 * Checks that CustomView's background is a ColorDrawable tied to its enabled state: grey #E2E2E2
 * when disabled and transparent when enabled.
 */
package com.brinedor.myphotokeyboard.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomViewTest {

    @Test
    public void disabledIsGreyAndEnabledTakesItsColour() {
        // The view is built with a null AttributeSet, so it has no XML attributes.
        CustomView view = new CustomView(RuntimeEnvironment.getApplication(), null);
        view.setEnabled(false);
        assertEquals(Color.parseColor("#E2E2E2"), ((ColorDrawable) view.getBackground()).getColor());
        view.setEnabled(true);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) view.getBackground()).getColor());
    }
}
