/*
 * Puts an EmojiView in a bare Robolectric activity and taps the third cell of its first page, then
 * checks that the listener gets entry 2 of the foto_emoji_faces array.
 */
package com.brinedor.myphotokeyboard.ui.emoji;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.brinedor.wallpaperkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EmojiViewTest {

    @Test
    public void gridGivesItsListenerTheTappedCode() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EmojiView emojiView = new EmojiView(activity);
        activity.setContentView(emojiView);
        // A one-element array lets the anonymous listener store the code it receives.
        final String[] tapped = new String[1];
        emojiView.setEventListener(new EmojiView.EmojiListener() {
            public void onDelete() {}
            public void onEmojiClick(String emojiCode) { tapped[0] = emojiCode; }
            public void onKeyboardClick() {}
        });
        // Runs the main looper's tasks that fall due within 100 ms; without this the pager has no
        // pages yet.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // The pages are built 50 ms after the view is shown; the first page is the faces grid.
        ViewPager pager = (ViewPager) emojiView.findViewById(R.id.pager);
        GridView grid = (GridView) pager.getChildAt(0);
        // The listener hears whatever code the grid's click handling picks for position 2.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0);

        assertEquals(activity.getResources()
                .getStringArray(R.array.foto_emoji_faces)[2], tapped[0]);
    }
}
