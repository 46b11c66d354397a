/*
 * Builds the editor panel from its layout and wires every button to this view's onClick. onClick
 * maps the button to a listener call, then refreshes the select and paste buttons from the
 * listener's state. The copied texts live in one static list shared by all instances.
 * addClipboardText puts new text at its head, and a tap on a row sends that row's text to the
 * listener. Select mode and the clipboard's contents belong to the listener, which this view only
 * reads.
 */
package com.brinedor.myphotokeyboard.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brinedor.wallpaperkeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor panel: arrows, a select-mode switch, select all, copy, cut, paste, delete and back
 * to the keys, each handed to the listener, and the list of texts copied or cut here (newest
 * first), whose items the listener puts in again.
 */
public class KeyboardEditorView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept for the whole keyboard, so that the list outlives each opening of the panel.
     */
    private static final List<CharSequence> copiedTexts = new ArrayList<>();

    /**
     * Null until setEventListener is called; while it is null, button and list taps do nothing.
     */
    private KeyboardEditorListener listener;
    private final ArrayAdapter<CharSequence> copiedTextsAdapter;
    /**
     * Kept so showState can mark the select switch and enable or disable paste after each action.
     */
    private final View selectButton;
    private final View pasteButton;

    public KeyboardEditorView(Context context) {
        this(context, null);
    }

    public KeyboardEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.foto_keyboard_editor_layout, this);
        selectButton = findViewById(R.id.editor_select);
        pasteButton = findViewById(R.id.editor_paste);

        // Each id must exist in the inflated layout, since findViewById's result is used directly;
        // every one of these buttons then reaches onClick below.
        int[] buttonIds = {R.id.editor_up, R.id.editor_down, R.id.editor_left, R.id.editor_right,
                R.id.editor_select, R.id.editor_select_all, R.id.editor_copy, R.id.editor_cut,
                R.id.editor_paste, R.id.editor_delete, R.id.editor_back_keyboard};
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(this);
        }

        // The adapter wraps the static list itself, so text added by addClipboardText shows once
        // notifyDataSetChanged runs.
        copiedTextsAdapter = new ArrayAdapter<>(context, R.layout.foto_editor_clip_item, copiedTexts);
        ListView copiedTextsList = (ListView) findViewById(R.id.editor_clipboard_list);
        copiedTextsList.setAdapter(copiedTextsAdapter);
        copiedTextsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The row position indexes copiedTexts directly, because the list view shows
                    // that list in the same order.
                    listener.onClipboardItemClick(copiedTexts.get(position));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.editor_up:
                listener.onUpClick();
                break;
            case R.id.editor_down:
                listener.onDownClick();
                break;
            case R.id.editor_left:
                listener.onLeftClick();
                break;
            case R.id.editor_right:
                listener.onRightClick();
                break;
            case R.id.editor_select:
                // The switch keeps no state of its own: it reads the listener's mode and sets the
                // opposite.
                listener.setSelectMode(!listener.isSelectMode());
                break;
            case R.id.editor_select_all:
                listener.onSelectAllClick();
                break;
            case R.id.editor_copy:
                // A copy or cut ends select mode.
                if (listener.onCopyClick()) {
                    listener.setSelectMode(false);
                }
                break;
            case R.id.editor_cut:
                // Select mode is cleared only when onCutClick returns true; on false it is left as
                // it was.
                if (listener.onCutClick()) {
                    listener.setSelectMode(false);
                }
                break;
            case R.id.editor_paste:
                listener.onPasteClick();
                break;
            case R.id.editor_delete:
                listener.onDeleteClick();
                break;
            case R.id.editor_back_keyboard:
                listener.onKeyboardClick();
                break;
            default:
        }
        // Runs after every handled click, since any action may change the selection or what the
        // clipboard holds.
        showState();
    }

    /**
     * The select switch shows select mode; paste is enabled while there is something to paste.
     */
    private void showState() {
        selectButton.setSelected(listener.isSelectMode());
        pasteButton.setEnabled(listener.hasClipboardText());
    }

    public void setEventListener(KeyboardEditorListener listener) {
        this.listener = listener;
        // Brings the buttons in line with the new listener at once; because showState reads from
        // the listener, the one passed must not be null.
        showState();
    }

    public void addClipboardText(CharSequence text) {
        // Index 0 keeps the newest text first: adding "a" then "b" gives [b, a], and getFirstText
        // then returns "b".
        copiedTexts.add(0, text);
        copiedTextsAdapter.notifyDataSetChanged();
    }

    /**
     * The newest copied text, or null when nothing was copied here.
     */
    public CharSequence getFirstText() {
        return copiedTexts.isEmpty() ? null : copiedTexts.get(0);
    }

    public interface KeyboardEditorListener {
        void onUpClick();
        void onDownClick();
        void onLeftClick();
        void onRightClick();
        void onKeyboardClick();
        void onDeleteClick();
        void onPasteClick();
        void onSelectAllClick();
        boolean onCopyClick();
        boolean onCutClick();
        void setSelectMode(boolean selectMode);
        boolean isSelectMode();
        void onClipboardItemClick(CharSequence clipboardText);
        boolean hasClipboardText();
    }
}
