package com.brinedor.myphotokeyboard.ui;

/**
 * One place that screens outside the keyboard ask to rebuild the keyboard after a theme, photo,
 * skin or font change. The running keyboard hands in its rebuild; without one, refresh does
 * nothing and the keyboard shows the change when it next opens.
 */
public class KeyboardRefresher {
    private static final KeyboardRefresher INSTANCE = new KeyboardRefresher();

    private Runnable keyboardRebuild;

    public static KeyboardRefresher getInstance() {
        return INSTANCE;
    }

    public void setKeyboardRebuild(Runnable rebuild) {
        keyboardRebuild = rebuild;
    }

    public void refresh() {
        if (keyboardRebuild != null) {
            keyboardRebuild.run();
        }
    }
}
