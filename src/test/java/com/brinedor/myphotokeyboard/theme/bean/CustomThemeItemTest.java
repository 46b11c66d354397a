/*
 * Robolectric tests of CustomThemeItem: one writes an item to a Parcel and reads it back through
 * CREATOR, and one checks which items a HashSet treats as equal.
 */
package com.brinedor.myphotokeyboard.theme.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomThemeItemTest {

    @Test
    public void parcelRoundTripKeepsEveryField() {
        CustomThemeItem item = new CustomThemeItem();
        item.setThemeId(20001);
        item.setOriginThemeId(16);
        item.setType(2);
        item.setThemeName("Photo");
        item.setThemePackageName("com.brinedor.keyboard.a");
        item.setBackgroundPhotoPath("/bg.png");
        item.setPreviewPhotoPath("/pre.png");
        item.setMenuPreviewPotoPath("/menu.png");
        item.setDownloadUrl("http://cdn.example/a.apk");

        // The read must start at position 0, so the data position is reset after writing.
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Compares toString output, so the round trip is checked only for the fields that toString
        // prints.
        assertEquals(item.toString(), CustomThemeItem.CREATOR.createFromParcel(parcel).toString());
        parcel.recycle();
    }

    @Test
    public void itemsOfTheSameThemeAreOneEntryOfASet() {
        Set<CustomThemeItem> set = new HashSet<>();
        for (String preview : new String[] {"/a.png", "/b.png"}) {
            CustomThemeItem item = new CustomThemeItem();
            item.setThemeId(20001);
            item.setOriginThemeId(16);
            item.setPreviewPhotoPath(preview);
            set.add(item);
        }
        // The two items differ only in their preview path and share themeId 20001 and
        // originThemeId 16, yet they count as one set entry.
        assertEquals(1, set.size());
    }
}
