package com.brinedor.myphotokeyboard.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * One place that screens outside the keyboard ask to rebuild the keyboard after a theme, photo,
 * skin or font change. The running keyboard hands in its rebuild; without one, refresh does
 * nothing and the keyboard shows the change when it next opens.
 * It also holds the keyboard's panel container and the one panel view shown in it.
 */
public class KeyboardRefresher {
    private static final KeyboardRefresher INSTANCE = new KeyboardRefresher();

    private Runnable keyboardRebuild;
    private ViewGroup container;
    private View currentView;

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

    public void setContainer(ViewGroup container) {
        this.container = container;
        currentView = null;
    }

    /**
     * Replaces the container's panel with a new view of the given class, made with its
     * (Context) constructor; without a container, or when the view cannot be made, no panel is
     * current.
     */
    public void showView(Class<? extends View> viewClass) {
        currentView = null;
        if (container == null) {
            return;
        }
        container.removeAllViews();
        try {
            View view = viewClass.getConstructor(Context.class).newInstance(container.getContext());
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            currentView = view;
        } catch (ReflectiveOperationException e) {
            Log.e("KeyboardRefresher", "cannot show " + viewClass.getName(), e);
        }
    }

    public View getCurrentView() {
        return currentView;
    }
}
