/*
 * Shows the text faces in R.array.foto_face_emojis, three to a row, through GridPanelView, and
 * turns its item, delete and back-to-keys hooks into calls on one listener. Until setEventListener
 * is called, taps do nothing.
 */
package com.brinedor.myphotokeyboard.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;

import com.brinedor.wallpaperkeyboard.R;

/**
 * The face panel: text faces from R.array.foto_face_emojis; a tap hands the face to the
 * listener as written.
 */
public class FaceEmojiView extends GridPanelView {

    private FaceEmojiListener listener;

    public FaceEmojiView(Context context) {
        this(context, null);
    }

    public FaceEmojiView(Context context, AttributeSet attrs) {
        // Three columns; false makes GridPanelView show each string as text instead of loading it
        // as an image address.
        super(context, attrs, R.array.foto_face_emojis, 3, false);
    }

    @Override
    protected void onItemTapped(String item) {
        if (listener != null) {
            listener.onEmojiClick(item);
        }
    }

    @Override
    protected void onDeleteTapped() {
        if (listener != null) {
            listener.onDelete();
        }
    }

    @Override
    protected void onKeyboardTapped() {
        if (listener != null) {
            listener.onKeyboardClick();
        }
    }

    public void setEventListener(FaceEmojiListener listener) {
        this.listener = listener;
    }

    public interface FaceEmojiListener {
        void onDelete();
        void onEmojiClick(String face);
        void onKeyboardClick();
    }
}
