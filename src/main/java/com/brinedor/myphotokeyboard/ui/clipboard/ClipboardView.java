package com.brinedor.myphotokeyboard.ui.clipboard;

/**
 * Holds the clipboard panel's listener, which the input view implements; the clipboard button
 * opens the editor panel (KeyboardEditorView) with its list of copied texts.
 */
public class ClipboardView {

    public interface ClipboardListener {
        void onItemSelected(String text);
        void onItemRemoved();
        void onDeleteClick();
        void onKeyboardClick();
    }
}
