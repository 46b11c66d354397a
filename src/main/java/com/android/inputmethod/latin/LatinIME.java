package com.android.inputmethod.latin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.keyboard.KeyboardSettings;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.brinedor.myphotokeyboard.theme.apk.ApkPackageMonitor;
import com.brinedor.myphotokeyboard.theme.apk.ApkThemeManager;
import com.brinedor.myphotokeyboard.ui.CandidatesContainer;
import com.brinedor.myphotokeyboard.ui.CandidatesListener;
import com.brinedor.myphotokeyboard.ui.IndexPanelListener;
import com.brinedor.myphotokeyboard.ui.KeyboardRefresher;
import com.brinedor.myphotokeyboard.utils.ThemeManager;
import com.brinedor.wallpaperkeyboard.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The input method service: builds the input view in the current theme's style, types what the
 * keys and panels give into the editor, offers words from the bundled word list that begin with
 * the word being typed, and answers the candidates strip's buttons.
 */
public class LatinIME extends InputMethodService implements CandidatesListener, SuggestionStripView.Listener {
    /** Sent when the input view is hidden; the preview screens close on it. */
    public static final String ACTION_KEYBOARD_HIDDEN = "com.brinedor.wallpaperkeyboard.KEYBOARD_HIDDEN";
    /** Sent by the screens that change the theme, photo, skin or font. */
    public static final String ACTION_UPDATE_THEME = "com.brinedor.wallpaperkeyboard.update.theme.action";
    private static final int MAX_SUGGESTIONS = 20;
    private static final int MAX_WORD_LENGTH = 48;

    private InputView inputView;
    private SuggestionStripView suggestionStripView;
    private CandidatesContainer candidatesContainer;
    private int selectionStart;
    private int selectionEnd;
    /** The bundled word list (res/raw/words.txt), read at its first use. */
    private List<String> words;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable keyboardRebuild = new Runnable() {
        @Override
        public void run() {
            // The screens may ask from any thread; views are rebuilt on the main one.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    rebuildInputView();
                }
            });
        }
    };

    private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            rebuildInputView();
        }
    };

    /** Hands installs and removals of packages to the theme APK monitor, then shows the theme left. */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ApkPackageMonitor.getInstance().onPackageEvent(intent.getAction(), intent.getData().getSchemeSpecificPart());
            rebuildInputView();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // A new process holds no theme APK's resources yet: the stored theme package gives them.
        ApkThemeManager.getInstance().reload();
        // Nor a template skin's key settings: they come back from the saved theme.
        ThemeManager.loadTheme(PreferenceManager.getDefaultSharedPreferences(this));
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
        // Only the app's own screens send it; from Android 13 a receiver says so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(themeReceiver, new IntentFilter(ACTION_UPDATE_THEME), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(themeReceiver, new IntentFilter(ACTION_UPDATE_THEME));
        }
        KeyboardRefresher.getInstance().setKeyboardRebuild(keyboardRebuild);
    }

    @Override
    public void onDestroy() {
        KeyboardRefresher.getInstance().setKeyboardRebuild(null);
        unregisterReceiver(themeReceiver);
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        Context themedContext = new ContextThemeWrapper(this, KeyboardSettings.getThemeStyle(this));
        inputView = (InputView) LayoutInflater.from(themedContext).inflate(R.layout.foto_input_view, null);
        inputView.setLatinIme(this);
        MainKeyboardView keyboardView = (MainKeyboardView) inputView.findViewById(R.id.keyboard_view);
        keyboardView.setLatinIme(this);
        keyboardView.getLayoutParams().height = ResourceUtils.getKeyboardHeight(getResources());
        suggestionStripView = (SuggestionStripView) inputView.findViewById(R.id.suggestion_strip_view);
        suggestionStripView.setListener(this);
        candidatesContainer = (CandidatesContainer) inputView.findViewById(R.id.candidates_container_view);
        candidatesContainer.setListener(this);
        return inputView;
    }

    /**
     * A new input view in the current theme, style, photo and font, when one is built already;
     * otherwise the next one shows them.
     */
    private void rebuildInputView() {
        if (inputView != null) {
            setInputView(onCreateInputView());
        }
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        selectionStart = info.initialSelStart;
        selectionEnd = info.initialSelEnd;
        // Each editor opens on the keys, whatever panel was open when the keyboard was hidden.
        if (inputView != null) {
            inputView.showKeyboardOnly();
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        sendBroadcast(new Intent(ACTION_KEYBOARD_HIDDEN));
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        selectionStart = newSelStart;
        selectionEnd = newSelEnd;
    }

    public int getSelectionStartPosition() {
        return selectionStart;
    }

    public int getSelectionEndPosition() {
        return selectionEnd;
    }

    public void insertText(String text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(text, 1);
        }
    }

    /** A character key or space. */
    public void onTextKey(String text) {
        insertText(text);
        updateSuggestions();
    }

    public void onDeleteKey() {
        sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        updateSuggestions();
    }

    /** A new line, or the editor's action (go, search, send, ...) when it asks for one. */
    public void onEnterKey() {
        sendKeyChar('\n');
        updateSuggestions();
    }

    @Override
    public void pickSuggestion(String word) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            String typedWord = getTypedWord(ic);
            ic.deleteSurroundingText(typedWord.length(), 0);
            // The word list is in lower case; the typed word's capital stays.
            if (typedWord.length() > 0 && Character.isUpperCase(typedWord.charAt(0))) {
                word = word.substring(0, 1).toUpperCase(Locale.US) + word.substring(1);
            }
            ic.commitText(word + " ", 1);
        }
        updateSuggestions();
    }

    /**
     * Offers the words that begin with the word before the cursor while "next_word_prediction" is
     * on; the strip shows them, or the tool buttons when there are none.
     */
    private void updateSuggestions() {
        List<String> suggestions = new ArrayList<String>();
        InputConnection ic = getCurrentInputConnection();
        boolean predictionOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("next_word_prediction",
                getResources().getBoolean(R.bool.config_default_next_word_prediction));
        if (ic != null && predictionOn) {
            String typedWord = getTypedWord(ic).toLowerCase(Locale.US);
            if (typedWord.length() > 0) {
                for (String word : getWords()) {
                    if (word.startsWith(typedWord) && suggestions.size() < MAX_SUGGESTIONS) {
                        suggestions.add(word);
                    }
                }
            }
        }
        suggestionStripView.setSuggestions(suggestions);
        candidatesContainer.restoreSuggestions();
    }

    /** The letters just before the cursor. */
    private String getTypedWord(InputConnection ic) {
        CharSequence before = ic.getTextBeforeCursor(MAX_WORD_LENGTH, 0);
        if (before == null) {
            return "";
        }
        int start = before.length();
        while (start > 0 && Character.isLetter(before.charAt(start - 1))) {
            start--;
        }
        return before.subSequence(start, before.length()).toString();
    }

    private List<String> getWords() {
        if (words == null) {
            words = new ArrayList<String>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.words), "UTF-8"));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        words.add(line.trim());
                    }
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return words;
    }

    @Override
    public void onEmojiClick() {
        inputView.showPanel(2);
    }

    @Override
    public void onFaceClick() {
        inputView.showPanel(3);
    }

    @Override
    public void onGifClick() {
        inputView.showPanel(4);
    }

    @Override
    public void onHeartClick() {
        inputView.showPanel(5);
    }

    @Override
    public void onPicClick() {
        inputView.showPanel(6);
    }

    /**
     * The logo opens the settings index panel, whose state the strip hears, or goes back to the
     * keys when that panel is open.
     */
    @Override
    public void onLogoClick(boolean isPanelOpen, IndexPanelListener indexPanelListener) {
        if (isPanelOpen) {
            inputView.showPanel(1);
        } else {
            inputView.setmSettingIndexListener(indexPanelListener);
            inputView.showPanel(7);
        }
    }

    @Override
    public void onClipboardClick() {
        inputView.showPanel(8);
    }

    /** The strip's arrow: all suggested words in a list in the keys' place. */
    @Override
    public void onExpandClick() {
        inputView.showSuggestions(suggestionStripView.getmSuggestedWords());
    }

    @Override
    public void onBackClick() {
        inputView.showKeyboardAndSuggestions(View.VISIBLE);
    }

    @Override
    public void onCloseClick() {
        requestHideSelf(0);
    }
}
