package com.brinedor.myphotokeyboard.ui.gif;

/**
 * Holds the listener of the second GIF panel, which the input view implements; the GIF button
 * opens GifShowView.
 */
public class GifNewShowView {

    public interface GifNewShowListener {
        void onGifClick(String gifUrl);
        void onKeyboardClick();
        void onDelete();
    }
}
