/*
 * Checks that LocaleResourceLoader runs its load with the resources switched to a requested locale
 * and afterwards puts back the locale the configuration had. The loader here returns the locale it
 * sees, so its result shows which locale was active while it ran.
 */
package com.android.inputmethod.latin.utils;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleResourceLoaderTest {

    @Test
    public void loadsInTheGivenLocaleAndRestoresTheOldOne() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Locale before = res.getConfiguration().locale;
        LocaleResourceLoader<Locale> loader = new LocaleResourceLoader<Locale>() {
            @Override
            protected Locale loadFromResources(Resources r) {
                return r.getConfiguration().locale;
            }
        };
        assertEquals(Locale.FRENCH, loader.getForLocale(res, Locale.FRENCH));
        assertEquals(before, res.getConfiguration().locale);
        // A null locale loads in the current one.
        assertEquals(before, loader.getForLocale(res, null));
    }
}
