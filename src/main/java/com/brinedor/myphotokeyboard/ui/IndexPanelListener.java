package com.brinedor.myphotokeyboard.ui;

/**
 * Told when the settings index panel (the logo button's panel) closes, with wasPanelOpen true: the
 * panel that was open is gone.
 */
public interface IndexPanelListener {
    void onPanelStateChanged(boolean wasPanelOpen);
}
