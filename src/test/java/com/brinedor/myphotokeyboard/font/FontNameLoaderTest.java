/*
 * Checks that FontNameLoader reports the full name of a loaded font file, and that a load failing
 * with IOException clears it to null. The first file is read from the system font directory.
 */
package com.brinedor.myphotokeyboard.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.IOException;

public class FontNameLoaderTest {

    @Test
    public void readsTheFullNameAndForgetsItAfterAFailedLoad() throws IOException {
        FontNameLoader loader = new FontNameLoader();
        loader.load("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
        assertEquals("DejaVu Sans", loader.getName());
        try {
            loader.load("/no/such/font.ttf");
            fail();
        } catch (IOException expected) {
            assertNull(loader.getName());
        }
    }
}
