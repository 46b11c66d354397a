/*
 * Shows the sticker images at the addresses in R.array.foto_sticker_urls, three to a row, through
 * GridPanelView. It passes each tapped address, each delete tap and each back-to-keys tap to the
 * listener set by setEventListener; with no listener set, taps are ignored.
 */
package com.brinedor.myphotokeyboard.ui.stickers;

import android.content.Context;
import android.util.AttributeSet;

import com.brinedor.myphotokeyboard.ui.emoji.GridPanelView;
import com.brinedor.wallpaperkeyboard.R;

/**
 * The sticker panel: the sticker images at the addresses of R.array.foto_sticker_urls, shown by
 * Fresco; a tap hands the sticker's address to the listener.
 */
public class NewEmojiView extends GridPanelView {

    private NewEmojiListener listener;

    public NewEmojiView(Context context) {
        this(context, null);
    }

    public NewEmojiView(Context context, AttributeSet attrs) {
        // true sends the items through GridPanelView's image adapter, so Fresco loads each entry
        // as a URI.
        super(context, attrs, R.array.foto_sticker_urls, 3, true);
    }

    @Override
    protected void onItemTapped(String item) {
        // The listener gets the address string as stored in the array, not the picture Fresco
        // loaded.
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

    public void setEventListener(NewEmojiListener listener) {
        this.listener = listener;
    }

    public interface NewEmojiListener {
        void onEmojiClick(String stickerUrl);
        void onKeyboardClick();
        void onDelete();
    }
}
