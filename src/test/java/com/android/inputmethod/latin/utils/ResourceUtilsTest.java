/*
 * Checks how findMatchingOverride picks a value for a build from entries of the form
 * conditions,value, where the conditions are KEY=pattern pairs joined by ':' and matched against
 * the build map.
 */
package com.android.inputmethod.latin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {
    private final HashMap<String, String> build = new HashMap<>();

    {
        build.put("HARDWARE", "flounder");
        build.put("MODEL", "Nexus 9");
    }

    @Test
    public void firstMatchingOverrideWinsAndKeepsCommasInItsValue() {
        // The second entry is the first whose conditions all match; its value keeps everything
        // after the first comma, and the third entry, which would also match, is never reached.
        assertEquals("2,1", ResourceUtils.findMatchingOverride(build, new String[] {
                "HARDWARE=hammerhead,9", "HARDWARE=flounder.*:MODEL=Nexus 9,2,1", "MODEL=.*,3"}));
    }

    @Test
    public void malformedEntriesAreSkipped() {
        // None of the first four entries yields a value: one has no comma, one an empty condition,
        // one a key absent from the map and one a condition without '='.
        assertEquals("4", ResourceUtils.findMatchingOverride(build, new String[] {
                "no comma", ",1", "COLOR=red,2", "HARDWARE,3", "HARDWARE=flounder,4"}));
        // With no entry matching, the result is null.
        assertNull(ResourceUtils.findMatchingOverride(build, new String[] {"HARDWARE=flounder2,5"}));
    }
}
