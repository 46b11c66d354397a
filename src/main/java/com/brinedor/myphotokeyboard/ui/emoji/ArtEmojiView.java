package com.brinedor.myphotokeyboard.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;

import com.brinedor.wallpaperkeyboard.R;

/**
 * The art panel: pictures made of emoji rows from R.array.foto_art_emojis; a tap hands the
 * whole picture to the listener. One listener serves every art panel (setmEventListener).
 */
public class ArtEmojiView extends GridPanelView {

    private static ArtEmojiListener listener;

    public ArtEmojiView(Context context) {
        this(context, null);
    }

    public ArtEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs, R.array.foto_art_emojis, 2, false);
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

    public static void setmEventListener(ArtEmojiListener eventListener) {
        listener = eventListener;
    }

    public interface ArtEmojiListener {
        void onEmojiClick(String art);
        void onKeyboardClick();
        void onDelete();
    }
}
