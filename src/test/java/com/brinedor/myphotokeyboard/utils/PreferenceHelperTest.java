/*
 * Checks what PreferenceHelper returns when nothing has been saved, as in a new Robolectric
 * application whose preferences are empty.
 */
package com.brinedor.myphotokeyboard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    @Test
    public void freshInstallDefaults() {
        assertFalse(PreferenceHelper.hasRated());
        assertEquals(-1, PreferenceHelper.getRateDialogLater());
        assertEquals("0", PreferenceHelper.getKeyboardLayout());
        assertEquals("", PreferenceHelper.getFontStylePath());
        // Skin values are kept per package name: an unsaved name reads "0" and an unsaved position
        // reads 0.
        assertEquals("0", PreferenceHelper.getSkinBackgroundLastName("com.brinedor.keyboard.a"));
        assertEquals(0, PreferenceHelper.getSkinBackgroundPosition("com.brinedor.keyboard.a"));
    }
}
