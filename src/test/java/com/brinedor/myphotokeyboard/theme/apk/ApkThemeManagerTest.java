/*
 * Checks toBaseThemeId by example: 1234567 becomes 1000567, 12345 becomes 10005, and the
 * four-digit 2001 stays as it is.
 */
package com.brinedor.myphotokeyboard.theme.apk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApkThemeManagerTest {

    @Test
    public void longIdsLoseTheirVariantDigits() {
        assertEquals(1000567, ApkThemeManager.toBaseThemeId(1234567));
        assertEquals(10005, ApkThemeManager.toBaseThemeId(12345));
        assertEquals(2001, ApkThemeManager.toBaseThemeId(2001));
    }
}
