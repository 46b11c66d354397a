/*
 * Launches ThemeMoreActivity under Robolectric with a theme list in its intent, then checks the
 * grid it builds: where the extra ad cell lands and how wide it is, and what a tap on a theme
 * saves and starts. open() builds and shows the activity, and builtIns() makes the list. Each test
 * measures and lays out the RecyclerView before asking for view holders, because a holder exists
 * only for a position that has been laid out.
 */
package com.brinedor.myphotokeyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brinedor.myphotokeyboard.PreviewKeyboardActivity;
import com.brinedor.myphotokeyboard.theme.bean.CustomThemeItem;
import com.brinedor.myphotokeyboard.utils.Constants;
import com.brinedor.wallpaperkeyboard.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeMoreActivityTest {

    /**
     * The themes travel as a parcelable list extra named "themes", and the group name goes in
     * "groupName". setup() runs the activity's creation lifecycle, and visible() attaches its
     * window so that its views can be measured and laid out.
     */
    private ThemeMoreActivity open(ArrayList<CustomThemeItem> themes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeMoreActivity.class)
                .putExtra("groupName", "Hot").putParcelableArrayListExtra("themes", themes);
        return Robolectric.buildActivity(ThemeMoreActivity.class, intent).setup().visible().get();
    }

    private static ArrayList<CustomThemeItem> builtIns(int count) {
        ArrayList<CustomThemeItem> themes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The last two numbers are 16 + i, so the theme at index 1 carries 17, the value the
            // tap test expects to be saved.
            themes.add(new CustomThemeItem("theme_preview_16", "", "Theme " + i, 0, 16 + i, 16 + i));
        }
        return themes;
    }

    @Test
    public void adCellGoesAtPositionFourAcrossBothColumns() {
        RecyclerView list = open(builtIns(5)).findViewById(R.id.recyclerview_foto_theme_more);
        // A size of 1080 by 4000 gives room for every cell of these short lists, so each position
        // has a holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Five themes plus the ad cell give six items.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(0, list.getAdapter().getItemViewType(4));
        // Theme index 4 is pushed to position 5 by the ad cell, and there its view type is -1.
        assertEquals(-1, list.getAdapter().getItemViewType(5));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(4));
        assertNotNull(list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.foto_bottom_adview));
    }

    @Test
    public void tappingABuiltInThemeStoresItsIdAndOpensThePreview() {
        // The flag is static, so it is set back at the end of the test to keep it from reaching
        // other tests.
        Constants.keyboardActivated = true;
        ThemeMoreActivity activity = open(builtIns(2));
        RecyclerView list = activity.findViewById(R.id.recyclerview_foto_theme_more);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Position 1 comes before the ad cell, so it still holds theme index 1, which carries 17.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals("17", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("pref_keyboard_layout_20110916", null));
        assertEquals(PreviewKeyboardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Constants.keyboardActivated = false;
    }
}
