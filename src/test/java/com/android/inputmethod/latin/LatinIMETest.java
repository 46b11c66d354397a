/*
 * Drives LatinIME as KeyboardUnderTest opens it on a focused EditText. Keys are tapped by their
 * tag inside keyboard_view and strip buttons are touched. Results are read from the editor text,
 * the look of the frame and keys, the suggestion strip and its list, the panel KeyboardRefresher
 * holds and the broadcasts sent. Preferences are written before the step that reads them, and a
 * theme change takes effect only after a broadcast or a KeyboardRefresher refresh, followed by
 * running the main looper.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.brinedor.myphotokeyboard.ui.KeyboardRefresher;
import com.brinedor.myphotokeyboard.ui.SettingIndex.SettingIndexView;
import com.brinedor.myphotokeyboard.ui.emoji.AdEmojiView;
import com.brinedor.myphotokeyboard.ui.emoji.ArtEmojiView;
import com.brinedor.myphotokeyboard.ui.emoji.FaceEmojiView;
import com.brinedor.myphotokeyboard.ui.emoji.KeyboardEditorView;
import com.brinedor.myphotokeyboard.ui.gif.GifShowView;
import com.brinedor.myphotokeyboard.ui.stickers.NewEmojiView;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.wallpaperkeyboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {
    private LatinIME ime;
    private EditText editor;

    @Before
    public void setUp() {
        // An editor in a focused window, so that the key events of delete reach it.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        editor = new EditText(controller.get());
        controller.get().setContentView(editor);
        editor.requestFocus();
        controller.windowFocusChanged(true);
        // The keyboard is opened only after the editor and its window have focus, so input starts
        // on an editor that already takes key events.
        ime = KeyboardUnderTest.open(editor);
    }

    @After
    public void tearDown() {
        // Destroys the service KeyboardUnderTest holds, so the next test opens a new keyboard.
        KeyboardUnderTest.close();
    }

    private <T extends View> T find(int id) {
        return KeyboardUnderTest.find(id);
    }

    private void tap(String key) {
        // Keys carry their label, or a name such as SHIFT, as their tag; the looper then runs so
        // the key's posted work reaches the editor before the next tap.
        find(R.id.keyboard_view).findViewWithTag(key).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void touch(int id) {
        // Unlike tap, this does not run the looper, so the checks after it rely on the button
        // acting on ACTION_DOWN straight away.
        find(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void keysTypeShiftAndDeleteInTheEditor() {
        // Vibration is switched on before the first tap, so the SHIFT tap itself must start the
        // vibrator.
        PreferenceManager.getDefaultSharedPreferences(ime).edit().putBoolean("vibrate_on", true).apply();
        tap("SHIFT");
        assertTrue(shadowOf((Vibrator) ime.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        tap("h");
        tap("i");
        tap("SPACE");
        // Shift capitalises only the next letter: "h" becomes "H", "i" stays lower case, and SPACE
        // adds the gap.
        assertEquals("Hi ", editor.getText().toString());
        tap("DELETE");
        tap("DELETE");
        // The two deletes remove the space and the "i", one char each.
        assertEquals("H", editor.getText().toString());
    }

    @Test
    public void chosenThemeAndFontReachTheKeys() throws Exception {
        // The layout preference and the font path are both read when ACTION_UPDATE_THEME arrives,
        // so they reach the keys without reopening the keyboard.
        PreferenceManager.getDefaultSharedPreferences(ime).edit().putString("pref_keyboard_layout_20110916", "17").apply();
        File font = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chosen.ttf");
        // An empty file is enough, since the check reads the family name the shadow typeface
        // records, which is the file's name.
        font.createNewFile();
        PreferenceHelper.setFontStylePath(font.getPath());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(LatinIME.ACTION_UPDATE_THEME));
        ShadowLooper.idleMainLooper();

        TextView key = find(R.id.keyboard_view).findViewWithTag("q");
        assertEquals(ime.getResources().getColor(R.color.dark_key_text), key.getCurrentTextColor());
        assertEquals("chosen.ttf", shadowOf(key.getTypeface()).getFontDescription().getFamilyName());
        // Both the key text and the frame's plain colour background must come from the dark colour
        // resources.
        assertEquals(ime.getResources().getColor(R.color.dark_keyboard_background),
                ((ColorDrawable) find(R.id.main_keyboard_frame).getBackground()).getColor());
    }

    @Test
    public void diyPhotoIsTheFrameBackground() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "diy.png");
        // javax.imageio writes the picture because the test runs on the desktop JVM; its width of
        // 7 marks the frame's bitmap as this file's.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", photo);
        PreferenceManager.getDefaultSharedPreferences(ime).edit().putString("diy_background_path", photo.getPath()).apply();
        // A KeyboardRefresher refresh, not the theme broadcast, is what applies
        // diy_background_path here.
        KeyboardRefresher.getInstance().refresh();
        ShadowLooper.idleMainLooper();

        assertEquals(7, ((BitmapDrawable) find(R.id.main_keyboard_frame).getBackground()).getBitmap().getWidth());
    }

    @Test
    public void skinThemeShowsItsFirstBackground() {
        PreferenceManager.getDefaultSharedPreferences(ime).edit().putString("pref_keyboard_layout_20110916", "1000001").apply();
        KeyboardRefresher.getInstance().refresh();
        ShadowLooper.idleMainLooper();

        // The skin id chosen above is the suffix of this drawable's name, and matching widths tell
        // this picture from the others.
        Bitmap expected = BitmapFactory.decodeResource(ime.getResources(), R.drawable.theme_first_bg_1000001);
        Bitmap shown = ((BitmapDrawable) find(R.id.main_keyboard_frame).getBackground()).getBitmap();
        assertEquals(expected.getWidth(), shown.getWidth());
    }

    @Test
    public void wordsBeginningWithTheTypedOnesAreSuggestedWhilePredictionIsOn() {
        tap("h");
        tap("e");
        SuggestionStripView strip = find(R.id.suggestion_strip_view);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // After two letters the strip must be showing, hold "hello", and hold only words that
        // start with the typed "he".
        assertTrue(strip.getmSuggestedWords().contains("hello"));
        for (String word : strip.getmSuggestedWords()) {
            assertTrue(word, word.startsWith("he"));
        }

        // The arrow lists them all in the keys' place; a tap puts the word in.
        touch(R.id.arrow_right_btn);
        ListView list = find(R.id.listview_candidate);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list rows follow the strip's word order, so the index found in getmSuggestedWords is
        // the row for "hello".
        int hello = strip.getmSuggestedWords().indexOf("hello");
        list.getAdapter().getView(hello, null, list).performClick();
        // Picking the word replaces the typed "he" with "hello" plus a space and brings the keys
        // back.
        assertEquals("hello ", editor.getText().toString());
        assertEquals(View.VISIBLE, find(R.id.keyboard_view).getVisibility());

        // With next_word_prediction off, the next letter clears the suggestions and hides the
        // strip.
        PreferenceManager.getDefaultSharedPreferences(ime).edit().putBoolean("next_word_prediction", false).apply();
        tap("h");
        assertEquals(0, strip.getmSuggestedWords().size());
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void eachStripButtonShowsItsPanel() {
        // Buttons and panel classes pair by index, and each touch goes from the previous panel
        // straight to the next without the keys in between.
        int[] buttons = {R.id.imageButton_emoj, R.id.imageButton_face, R.id.imageButton_gif, R.id.imageButton_heart,
                R.id.imageButton_pic, R.id.imageButton_clipboard, R.id.imageButton_logo};
        Class<?>[] panels = {AdEmojiView.class, FaceEmojiView.class, GifShowView.class, NewEmojiView.class,
                ArtEmojiView.class, KeyboardEditorView.class, SettingIndexView.class};
        for (int i = 0; i < buttons.length; i++) {
            touch(buttons[i]);
            assertEquals(panels[i], KeyboardRefresher.getInstance().getCurrentView().getClass());
            assertEquals(View.GONE, find(R.id.keyboard_view).getVisibility());
        }
        // The logo again, with its panel open, goes back to the keys.
        touch(R.id.imageButton_logo);
        assertEquals(View.VISIBLE, find(R.id.keyboard_view).getVisibility());
    }

    @Test
    public void aPickedSuggestionKeepsTheTypedCapital() {
        tap("SHIFT");
        tap("c");
        tap("a");
        touch(R.id.arrow_right_btn);
        ListView list = find(R.id.listview_candidate);
        int came = ((SuggestionStripView) find(R.id.suggestion_strip_view)).getmSuggestedWords().indexOf("came");
        list.getAdapter().getView(came, null, list).performClick();
        // Shift, then "c" and "a", types "Ca"; picking the lower-case "came" must keep that
        // capital, giving "Came ".
        assertEquals("Came ", editor.getText().toString());
    }

    @Test
    public void hidingTheInputViewSendsKeyboardHidden() {
        // What the system calls when it hides the input view.
        ime.onFinishInputView(false);
        // Only the first broadcast the application sent is checked, so nothing else may be
        // broadcast before it in this test.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.brinedor.wallpaperkeyboard.KEYBOARD_HIDDEN", sent.getAction());
    }
}
