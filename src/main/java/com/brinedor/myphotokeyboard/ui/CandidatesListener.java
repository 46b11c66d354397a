package com.brinedor.myphotokeyboard.ui;

/**
 * The buttons of the candidates strip (CandidatesContainer), answered by the keyboard service.
 */
public interface CandidatesListener {
    void onEmojiClick();

    void onFaceClick();

    void onGifClick();

    void onHeartClick();

    void onPicClick();

    /**
     * isPanelOpen is the settings index panel's state before this tap; indexPanelListener is the
     * strip, to be told when that panel opens and closes.
     */
    void onLogoClick(boolean isPanelOpen, IndexPanelListener indexPanelListener);

    void onClipboardClick();

    void onExpandClick();

    void onBackClick();

    void onCloseClick();
}
