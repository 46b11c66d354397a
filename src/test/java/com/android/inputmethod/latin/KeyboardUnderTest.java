package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The keyboard as Android opens it on an editor, for tests that follow a job through to it. */
public final class KeyboardUnderTest {
    private static ServiceController<LatinIME> service;

    private KeyboardUnderTest() {
    }

    public static LatinIME open() {
        return open(new EditText(RuntimeEnvironment.getApplication()));
    }

    /** Starts input on the editor and shows the keyboard's input view. */
    public static LatinIME open(EditText editor) {
        service = Robolectric.buildService(LatinIME.class).create();
        LatinIME ime = service.get();
        EditorInfo info = new EditorInfo();
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, editor.onCreateInputConnection(info)),
                ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
        ime.setInputView(ime.onCreateInputView());
        ime.onStartInputView(info, false);
        return ime;
    }

    /** A view of the input view shown now. */
    public static <T extends View> T find(int id) {
        return (T) service.get().getWindow().findViewById(id);
    }

    /** Destroys the keyboard, if open: KeyboardRefresher keeps the rebuild of a live one. */
    public static void close() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }
}
