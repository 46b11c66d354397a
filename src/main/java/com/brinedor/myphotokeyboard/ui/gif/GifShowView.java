/*
 * Shows the GIFs at the addresses in R.array.foto_gif_urls, three to a row, through GridPanelView.
 * It forwards item, delete and back-to-keys taps to the listener set by setmListener; before one
 * is set, taps are ignored.
 */
package com.brinedor.myphotokeyboard.ui.gif;

import android.content.Context;
import android.util.AttributeSet;

import com.brinedor.myphotokeyboard.ui.emoji.GridPanelView;
import com.brinedor.wallpaperkeyboard.R;

/**
 * The GIF panel: the GIFs at the addresses of R.array.foto_gif_urls, played by Fresco; a tap
 * hands the GIF's address to the listener.
 */
public class GifShowView extends GridPanelView {

    private GifShowListener listener;

    public GifShowView(Context context) {
        this(context, null);
    }

    public GifShowView(Context context, AttributeSet attrs) {
        // true makes GridPanelView load each item as an image address with Fresco, so every entry
        // must be a URI that Uri.parse accepts.
        super(context, attrs, R.array.foto_gif_urls, 3, true);
    }

    @Override
    protected void onItemTapped(String item) {
        if (listener != null) {
            listener.onGifClick(item);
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

    public void setmListener(GifShowListener listener) {
        this.listener = listener;
    }

    public interface GifShowListener {
        void onGifClick(String gifUrl);
        void onKeyboardClick();
        void onDelete();
    }
}
