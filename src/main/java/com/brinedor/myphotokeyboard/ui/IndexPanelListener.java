package com.brinedor.myphotokeyboard.ui;

/**
 * Told when the settings index panel (the logo button's panel) opens or closes.
 */
public interface IndexPanelListener {
    void onPanelStateChanged(boolean isPanelOpen);
}
