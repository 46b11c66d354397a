/*
 * Runs the keyboard's panels under Robolectric against a real EditText. setUp creates LatinIME,
 * puts its input view in a window of its own and hands the editor's connection to it; each test
 * then shows panels by id and taps their views. Panels are read back through KeyboardRefresher's
 * current view, so a panel must be shown before it is touched. idle() runs the main looper after
 * every step, so posted work has landed before the assertions. The tests cover which view each id
 * shows, what items put into the editor, emoji-aware delete, the editor panel's clipboard actions,
 * the settings index listener and the gift popup flag.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.EditText;

import com.brinedor.myphotokeyboard.SettingsActivity;
import com.brinedor.myphotokeyboard.ui.IndexPanelListener;
import com.brinedor.myphotokeyboard.ui.KeyboardRefresher;
import com.brinedor.myphotokeyboard.ui.SettingIndex.SettingIndexView;
import com.brinedor.myphotokeyboard.ui.emoji.AdEmojiView;
import com.brinedor.myphotokeyboard.ui.emoji.ArtEmojiView;
import com.brinedor.myphotokeyboard.ui.emoji.FaceEmojiView;
import com.brinedor.myphotokeyboard.ui.emoji.KeyboardEditorView;
import com.brinedor.myphotokeyboard.ui.gif.GifShowView;
import com.brinedor.myphotokeyboard.ui.stickers.NewEmojiView;
import com.brinedor.myphotokeyboard.utils.Constants;
import com.brinedor.wallpaperkeyboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The keyboard's panels, shown through InputView.showPanel as the candidate strip asks. */
@RunWith(RobolectricTestRunner.class)
public class InputViewPanelsTest {
    /**
     * Built from a code point above the Basic Multilingual Plane, so it is two chars long; the
     * delete test depends on backspace removing both of them.
     */
    private static final String EMOJI = new String(Character.toChars(0x1F600));

    private Activity activity;
    private LatinIME ime;
    /**
     * The view that onCreateInputView returns; its showPanel switches between the key view and the
     * shared panel container.
     */
    private InputView inputView;
    private EditText editor;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so the editor can take
        // focus before the keyboard connects.
        ActivityController<Activity> editorScreen = Robolectric.buildActivity(Activity.class).setup();
        activity = editorScreen.get();
        editor = new EditText(activity);
        activity.setContentView(editor);
        editor.requestFocus();
        // The keyboard shows in a window of its own.
        ime = Robolectric.buildService(LatinIME.class).create().get();
        inputView = (InputView) ime.onCreateInputView();
        // Attaching the input view to a second activity gives it a window, so its children get
        // laid out and can be clicked.
        Robolectric.setupActivity(Activity.class).setContentView(inputView);
        // Keys go to the editor's window.
        editorScreen.windowFocusChanged(true);
        // The host's part: hand the editor's connection to the keyboard as Android does.
        EditorInfo info = new EditorInfo();
        // onCreateInputConnection fills info with the editor's options, and that same info then
        // goes to the keyboard.
        InputConnection ic = editor.onCreateInputConnection(info);
        // doStartInput is not public in InputMethodService, so it is reached by reflection; the
        // false argument makes this a fresh start rather than a restart.
        Method startInput = InputMethodService.class.getDeclaredMethod("doStartInput",
                InputConnection.class, EditorInfo.class, boolean.class);
        startInput.setAccessible(true);
        startInput.invoke(ime, ic, info, false);
        // Lets the keyboard's posted start-up work run before any test begins.
        idle();
    }

    @After
    public void tearDown() {
        // Destroys the service, so the next test's keyboard is built anew rather than sharing this
        // one's state.
        ime.onDestroy();
    }

    private void idle() {
        // The main looper is paused under Robolectric; this runs what falls due within the next
        // 100 ms, short delays included, before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private View show(int panelId) {
        inputView.showPanel(panelId);
        idle();
        // Whatever KeyboardRefresher holds as its current view after the switch is treated as the
        // panel just shown.
        return KeyboardRefresher.getInstance().getCurrentView();
    }

    private void click(View panel, int id) {
        panel.findViewById(id).performClick();
        idle();
    }

    private void touch(int id) {
        // Sends only ACTION_DOWN, at the view's origin with no ACTION_UP after it, so a button
        // touched this way must act on the down event.
        inputView.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
    }

    private void tapItem(View panel, int position) {
        // Every grid-style panel names its grid panel_grid; performItemClick, with a null view and
        // id 0, calls the grid's item listener for that position.
        AdapterView<?> grid = (AdapterView<?>) panel.findViewById(R.id.panel_grid);
        grid.performItemClick(null, position, 0);
        idle();
    }

    private void tapEmoji(View emojiPanel) {
        // The first page's cell 0 is the ad slot; cell 1 is its first emoji, 1F600.
        RecyclerView page = (RecyclerView) ((android.view.ViewGroup) emojiPanel.findViewById(R.id.pager)).getChildAt(0);
        // A holder exists only for a laid-out cell, so the idle in show() must already have run;
        // without it the holder is null.
        page.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
    }

    @Test
    public void eachPanelIdShowsItsViewAndBackReturnsToTheKeys() {
        // Ids 2 to 8 map in order to these seven classes, e.g. i = 0 shows id 2 as an AdEmojiView
        // and i = 6 shows id 8 as the KeyboardEditorView.
        Class<?>[] panels = {AdEmojiView.class, FaceEmojiView.class, GifShowView.class, NewEmojiView.class,
                ArtEmojiView.class, SettingIndexView.class, KeyboardEditorView.class};
        // The back button at each index belongs to the panel at the same index; the four middle
        // panels share panel_back_keyboard.
        int[] backButtons = {R.id.back_keyboard, R.id.panel_back_keyboard, R.id.panel_back_keyboard,
                R.id.panel_back_keyboard, R.id.panel_back_keyboard, R.id.setting_index_back, R.id.editor_back_keyboard};
        View keys = inputView.findViewById(R.id.keyboard_view);
        View container = inputView.findViewById(R.id.emoji_view_container);
        for (int i = 0; i < panels.length; i++) {
            View panel = show(i + 2);
            assertTrue(panels[i].getSimpleName(), panels[i].isInstance(panel));
            // While a panel is up, the container is visible and the keys are gone; back reverses
            // both, and the next pass shows its panel starting from the keys.
            assertEquals(View.VISIBLE, container.getVisibility());
            assertEquals(View.GONE, keys.getVisibility());

            click(panel, backButtons[i]);
            assertEquals(View.VISIBLE, keys.getVisibility());
            assertEquals(View.GONE, container.getVisibility());
        }
    }

    @Test
    public void itemsReachTheEditorAsTheirListenersSay() {
        // One item from each of panels 2 to 6 in turn: the first emoji, then position 0 of the
        // face, GIF, sticker and art grids. Each is put in at the cursor, so the expected text
        // joins them in this order, and the GIF and sticker items go in as an address followed by
        // a space.
        tapEmoji(show(2));
        tapItem(show(3), 0);
        tapItem(show(4), 0);
        tapItem(show(5), 0);
        tapItem(show(6), 0);

        // The art item is read from the app's string array, so the assertion follows whatever
        // entry 0 holds.
        String[] arts = activity.getResources().getStringArray(R.array.foto_art_emojis);
        assertEquals(EMOJI + "(^_^)" + "http://cdn.example/gif/hello.gif " + "http://cdn.example/sticker/heart01.png "
                + arts[0], editor.getText().toString());
    }

    @Test
    public void deleteAfterAnEmojiRemovesTheWholeEmoji() {
        editor.append("ok");
        View emojiPanel = show(2);
        tapEmoji(emojiPanel);
        // Backspace right after the two-char emoji leaves "ok", so the surrogate pair is deleted
        // as one unit.
        click(emojiPanel, R.id.back_space);
        assertEquals("ok", editor.getText().toString());

        View artPanel = show(6);
        tapItem(artPanel, 1);
        // panel_delete likewise removes the whole art item just added, whatever its length.
        click(artPanel, R.id.panel_delete);
        assertEquals("ok", editor.getText().toString());
    }

    @Test
    public void editorSelectsCopiesCutsAndPastes() {
        editor.append("hello");
        idle();
        // Id 8 is the editor panel, as in the first test.
        View panel = show(8);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        click(panel, R.id.editor_select_all);
        assertEquals(0, editor.getSelectionStart());
        assertEquals(5, editor.getSelectionEnd());

        // Part already selected: select all still reaches the field's end.
        editor.setSelection(1, 3);
        click(panel, R.id.editor_select_all);
        // With 1 to 3 selected before the tap, the end still moves to 5, the length of "hello".
        assertEquals(5, editor.getSelectionEnd());

        click(panel, R.id.editor_copy);
        assertEquals("hello", editor.getText().toString());
        assertEquals("hello", clipboard.getText().toString());
        // Copy leaves the text in place and collapses the selection to its end, so the start is 5.
        assertEquals(5, editor.getSelectionStart());

        click(panel, R.id.editor_select_all);
        // A fresh select all, then cut, empties the field and leaves "hello" on the clipboard for
        // paste.
        click(panel, R.id.editor_cut);
        assertEquals("", editor.getText().toString());

        click(panel, R.id.editor_paste);
        assertEquals("hello", editor.getText().toString());

        // The copied texts list puts its item in again.
        AdapterView<?> copied = (AdapterView<?>) panel.findViewById(R.id.editor_clipboard_list);
        copied.performItemClick(null, 0, 0);
        // Item 0 holds the earlier "hello"; it goes in at the cursor after the pasted text, giving
        // "hellohello".
        assertEquals("hellohello", editor.getText().toString());
    }

    @Test
    public void settingsIndexTellsItsListenerAndOpensTheSettings() {
        final List<Boolean> states = new ArrayList<>();
        // false opens the settings index panel, and the listener given here is the one checked
        // below.
        ime.onLogoClick(false, new IndexPanelListener() {
            @Override
            public void onPanelStateChanged(boolean wasPanelOpen) {
                states.add(wasPanelOpen);
            }
        });
        idle();
        // The setting button's start of SettingsActivity is read back from the application's queue
        // of started activities.
        click(KeyboardRefresher.getInstance().getCurrentView(), R.id.setting_index_setting);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Opening the settings screen does not call the listener; showing id 1 closes the index
        // and calls it once with true, since the panel was open.
        assertEquals("[]", states.toString());
        inputView.showPanel(1);
        assertEquals("[true]", states.toString());
    }

    @Test
    public void settingsPanelClosedByItsBackButtonOpensAgainAtOneTapAndNotOnTheNextEditor() {
        View keys = inputView.findViewById(R.id.keyboard_view);
        touch(R.id.imageButton_logo);
        // The index's own back button closes it, and one more logo touch opens it again, so
        // closing this way must reset the logo's open state.
        click(KeyboardRefresher.getInstance().getCurrentView(), R.id.setting_index_back);
        assertEquals(View.VISIBLE, keys.getVisibility());
        touch(R.id.imageButton_logo);
        assertTrue(KeyboardRefresher.getInstance().getCurrentView() instanceof SettingIndexView);
        assertEquals(View.GONE, keys.getVisibility());

        // Hidden with the panel open, the keyboard opens on the next editor on its keys.
        ime.onStartInputView(new EditorInfo(), false);
        assertEquals(View.VISIBLE, keys.getVisibility());
        assertEquals(View.GONE, inputView.findViewById(R.id.emoji_view_container).getVisibility());
    }

    @Test
    public void giftButtonOpensTheLuckyPopup() {
        // The flag is static and outlives a test, so it is cleared first; only the touch showing
        // the popup can set it again.
        Constants.isLuckyPopupShowing = false;
        touch(R.id.imageButton_ad_gif);
        assertTrue(Constants.isLuckyPopupShowing);
        // Offline, the button shows the packaged image that its numeric id names.
        assertEquals("foto_giftbox_offline", inputView.getResources().getResourceEntryName(2131165565));
    }
}
