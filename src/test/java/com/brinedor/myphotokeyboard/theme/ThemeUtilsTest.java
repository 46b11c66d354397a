/*
 * Unit-tests the parsing and file helpers in ThemeUtils. It turns theme-label JSON into groups of
 * theme items, reads a skin detail into SkinConfig, round-trips theme items through JSON, and
 * unzips a skin archive into a folder. Inputs are built inline, and files live in a JUnit
 * temporary folder removed after each test.
 */
package com.brinedor.myphotokeyboard.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinedor.myphotokeyboard.skin.model.SkinConfig;
import com.brinedor.myphotokeyboard.theme.bean.CustomThemeItem;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void themeLabelsBecomeGroupsOfTheirKnownTypes() {
        // Three labels: theme with five sub-themes, ad, and other. The other label yields no
        // group, so two groups result. The type-0 entry with id 99 is left out, leaving four items
        // in order: 16, 301, Cloud and 1000001. themeType is accepted both as a string and as a
        // number.
        String json = "{\"data\":[{\"labelName\":\"Hot\",\"labelType\":\"theme\",\"subThemes\":["
                + "{\"themeType\":\"0\",\"themeId\":\"16\"},{\"themeType\":\"0\",\"themeId\":\"99\"},"
                + "{\"themeType\":3,\"themeId\":\"301\",\"themePackageName\":\"com.brinedor.keyboard.a\"},"
                + "{\"themeType\":\"4\",\"themeName\":\"Cloud\",\"themeDownloadUrl\":\"http://cdn.example/t\"},"
                + "{\"themeType\":\"6\",\"themeId\":\"1000001\"}]},"
                + "{\"labelName\":\"Ads\",\"labelType\":\"ad\"},{\"labelName\":\"x\",\"labelType\":\"other\"}]}";
        ArrayList<GroupThemeItem> groups = ThemeUtils.parseThemeLabels(json);
        assertEquals(2, groups.size());
        List<CustomThemeItem> items = groups.get(0).getCustomThemeItems();
        assertEquals(4, items.size());
        assertEquals(16, items.get(0).getThemeId());
        assertEquals("com.brinedor.keyboard.a", items.get(1).getThemePackageName());
        assertEquals("http://cdn.example/t", items.get(2).getDownloadUrl());
        assertEquals(6, items.get(3).getType());
        // The ad label still forms a group, second after Hot.
        assertEquals("Ads", groups.get(1).getGroupName());
    }

    @Test
    public void skinDetailIsReadUntilAKeyOfTheWrongType() {
        // Backgrounds come from the url fields of skinBackground, in order.
        SkinConfig config = ThemeUtils.parseThemeJson("{\"theme\":{\"themeID\":\"1000001\","
                + "\"skinBackground\":[{\"url\":\"a.png\"},{\"url\":\"b.png\"}]}}");
        assertEquals("1000001", config.getThemeId());
        assertEquals("b.png", config.getSkinItems().get(1).getPath());

        // themeFontSize holds text here. The id parsed before it survives, but the backgrounds
        // after it come back empty, so parsing ends at the first value of the wrong type without
        // failing the whole config.
        SkinConfig broken = ThemeUtils.parseThemeJson("{\"theme\":{\"themeID\":\"7\","
                + "\"themeFontSize\":\"big\",\"skinBackground\":[{\"url\":\"a.png\"}]}}");
        assertEquals("7", broken.getThemeId());
        assertTrue(broken.getSkinItems().isEmpty());
    }

    @Test
    public void themeItemsSurviveTheJsonRoundTrip() throws Exception {
        CustomThemeItem item = new CustomThemeItem();
        item.setThemeId(20002);
        item.setOriginThemeId(16);
        item.setThemeName("Mine");
        item.setType(2);
        item.setBackgroundPhotoPath("/bg.png");
        item.setPreviewPhotoPath("/pre.png");
        item.setMenuPreviewPotoPath("/menu.png");
        ArrayList<CustomThemeItem> list = new ArrayList<>();
        list.add(item);

        CustomThemeItem back = ThemeUtils.jsonToThemeItems(new JSONArray(ThemeUtils.themeItemsToJson(list))).get(0);
        // Compared by toString, so the check covers only the fields that toString includes.
        assertEquals(item.toString(), back.toString());
    }

    @Test
    public void unzipStopsAtAnEntryOutsideTheTarget() throws Exception {
        File zip = tmp.newFile("skin.zip");
        // An archive with one ordinary entry and one whose name climbs out of the target through
        // "..".
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("res/key.png"));
            out.write(1);
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write(2);
        }
        File target = tmp.newFolder("skin");
        ThemeUtils.unzipFile(zip, target);
        // The ordinary entry must still be extracted, and nothing may be written one level above
        // the target.
        assertTrue(new File(target, "res/key.png").isFile());
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}
