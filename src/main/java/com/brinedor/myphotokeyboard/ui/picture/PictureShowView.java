package com.brinedor.myphotokeyboard.ui.picture;

/**
 * Holds the picture panel's listener, which the input view implements; the pic button opens the
 * art panel (ArtEmojiView).
 */
public class PictureShowView {

    public interface PictureShowListener {
        void onPictureClick(String picture);
        void onKeyboardClick();
        void onDelete();
    }
}
