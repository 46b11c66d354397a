/*
 * Builds the keys in code: one horizontal LinearLayout per row, with the rows stacked vertically,
 * taken from the letter or symbol table that the symbols flag picks. All keys share one click
 * listener, and the tag set in createKey names the key. Shift and the page keys flip state and
 * rebuild every row through showKeys, while the other keys go to the LatinIME given by
 * setLatinIme, which has to be set before the first tap. Text colour, background and typeface are
 * fixed at construction from the style, from ThemeManager's template-skin settings and from the
 * chosen font file.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.KeyFeedbackSettings;
import com.brinedor.myphotokeyboard.utils.EventLogger;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.myphotokeyboard.utils.ThemeManager;
import com.brinedor.wallpaperkeyboard.R;

import java.io.File;
import java.util.Locale;

/**
 * The keys: a QWERTY page and a symbols page, each with delete, space and enter; shift puts the
 * next letter in upper case. A tap types through LatinIME. Labels are in the chosen font
 * (PreferenceHelper.getFontStylePath) when one is set, and colours come from the theme's
 * keyboardViewStyle, or from a template skin's key settings.
 */
public class MainKeyboardView extends LinearLayout implements View.OnClickListener {
    /**
     * Each special key name has more than one character, and every other key is a single
     * character. showKeys and createKey rely on length > 1 to pick out these keys.
     */
    private static final String SHIFT = "SHIFT";
    private static final String DELETE = "DELETE";
    private static final String SYMBOLS = "SYMBOLS";
    private static final String LETTERS = "LETTERS";
    private static final String SPACE = "SPACE";
    private static final String ENTER = "ENTER";
    private static final long KEY_VIBRATION_MILLIS = 20;

    private static final String[][] LETTER_ROWS = {
            {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l"},
            {SHIFT, "z", "x", "c", "v", "b", "n", "m", DELETE},
            {SYMBOLS, ",", SPACE, ".", ENTER}};
    private static final String[][] SYMBOL_ROWS = {
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"@", "#", "$", "%", "&", "-", "+", "(", ")"},
            {"*", "\"", "'", ":", ";", "!", "?", "/", DELETE},
            {LETTERS, ",", SPACE, ".", ENTER}};

    /**
     * Text colour and background resource read from the style when the view is built.
     */
    private final int keyTextColor;
    private final int keyBackground;
    private final Typeface keyTypeface;
    /** Whether the theme is a template skin, whose key settings ThemeManager holds. */
    private final boolean skinKeys;
    private final SharedPreferences prefs;
    private LatinIME latinIme;
    /**
     * One-shot shift: it is cleared after the next character key.
     */
    private boolean shifted;
    private boolean symbols;

    public MainKeyboardView(Context context, AttributeSet attrs) {
        // The constructor that inflation calls uses the keyboardViewStyle attribute, so the theme
        // that LatinIME wraps the context in decides the keys' look.
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public MainKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        // R.style.MainKeyboardView applies when the theme sets no keyboardViewStyle. Attributes
        // missing from both fall back to black text and background id 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainKeyboardView, defStyle, R.style.MainKeyboardView);
        keyTextColor = a.getColor(R.styleable.MainKeyboardView_keyTextColor, Color.BLACK);
        keyBackground = a.getResourceId(R.styleable.MainKeyboardView_keyBackground, 0);
        // The TypedArray has to be recycled once its values are copied into the final fields.
        a.recycle();
        String fontPath = PreferenceHelper.getFontStylePath();
        // An empty path or a path that is not an existing file leaves the typeface null, and the
        // keys keep the default font.
        keyTypeface = TextUtils.isEmpty(fontPath) || !new File(fontPath).isFile() ? null : Typeface.createFromFile(fontPath);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Theme ids of 1000000 and above are template skins, so their keys take ThemeManager's
        // colours and drawables.
        skinKeys = KeyboardSettings.getThemeId(context) >= 1000000;
        // Called last because createKey reads the fields set above.
        showKeys();
    }

    public void setLatinIme(LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    /**
     * The keys open no panel of their own (such as a pop-up of more keys), so none is ever showing.
     */
    public boolean isShowingPanel() {
        return false;
    }

    private void showKeys() {
        // Every page switch or shift change rebuilds all rows from scratch, since each label is
        // fixed into its TextView when it is created.
        removeAllViews();
        for (String[] row : symbols ? SYMBOL_ROWS : LETTER_ROWS) {
            LinearLayout rowView = new LinearLayout(getContext());
            for (String key : row) {
                // Widths are weights: space takes 4, function keys take 1.5 and the rest take 1.
                // In the letters' bottom row the weights are 1.5 + 1 + 4 + 1 + 1.5 = 9, so space
                // gets 4/9 of the width. In the third row the weights are 1.5 + 7 + 1.5 = 10.
                LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, SPACE.equals(key) ? 4 : key.length() > 1 ? 1.5f : 1);
                int margin = EventLogger.dpToPx(getContext(), 2);
                params.setMargins(margin, margin, margin, margin);
                rowView.addView(createKey(key), params);
            }
            // A height of 0 with weight 1 makes the four rows share the view's height equally.
            addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    private TextView createKey(String key) {
        TextView keyView = new TextView(getContext());
        keyView.setTag(key);
        keyView.setText(getLabel(key));
        keyView.setGravity(Gravity.CENTER);
        // A skin's colour is used only when it is non-zero. Zero falls back to the style's colour.
        keyView.setTextColor(skinKeys && ThemeManager.backgroundColor != 0 ? ThemeManager.backgroundColor : keyTextColor);
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, key.length() > 1 ? 14 : 20);
        // A skin's key backgrounds by key type: 0 letters and signs, 1 function keys, 2 the space bar.
        Drawable skinBackground = skinKeys
                ? ThemeManager.createKeyStateDrawable(getContext(), SPACE.equals(key) ? 2 : key.length() > 1 ? 1 : 0) : null;
        // With no skin drawable, as for every non-skin theme, the style's background resource is
        // used.
        if (skinBackground != null) {
            // An alpha of zero is skipped, which leaves the drawable's own alpha as it is.
            if (ThemeManager.keyAlpha != 0) {
                skinBackground.setAlpha(ThemeManager.keyAlpha);
            }
            keyView.setBackgroundDrawable(skinBackground);
        } else {
            keyView.setBackgroundResource(keyBackground);
        }
        if (keyTypeface != null) {
            keyView.setTypeface(keyTypeface);
        }
        keyView.setOnClickListener(this);
        return keyView;
    }

    private String getLabel(String key) {
        switch (key) {
            case SHIFT:
                return getResources().getString(R.string.key_label_shift);
            case DELETE:
                return getResources().getString(R.string.key_label_delete);
            case SYMBOLS:
                return getResources().getString(R.string.key_label_symbols);
            case LETTERS:
                return getResources().getString(R.string.key_label_letters);
            case SPACE:
                return getResources().getString(R.string.key_label_space);
            case ENTER:
                return getResources().getString(R.string.key_label_enter);
            default:
                // Symbols have no case, so shift changes only letters. The label returned here is
                // also the text that onClick types.
                return shifted ? key.toUpperCase(Locale.US) : key;
        }
    }

    @Override
    public void onClick(View v) {
        String key = (String) v.getTag();
        // Sound and vibration come before the action, for every key including shift and page keys.
        playKeyFeedback();
        switch (key) {
            case SHIFT:
                shifted = !shifted;
                // Rebuilt so the labels show the new case.
                showKeys();
                break;
            case SYMBOLS:
            case LETTERS:
                // One branch handles both page keys: the symbols page shows only after SYMBOLS.
                // The shift state carries over.
                symbols = SYMBOLS.equals(key);
                showKeys();
                break;
            case DELETE:
                latinIme.onDeleteKey();
                break;
            case SPACE:
                latinIme.onTextKey(" ");
                break;
            case ENTER:
                latinIme.onEnterKey();
                break;
            default:
                // Types the label, so a shifted "a" types "A".
                latinIme.onTextKey(getLabel(key));
                // Shift holds for one letter only.
                if (shifted) {
                    shifted = false;
                    showKeys();
                }
        }
    }

    /**
     * A click sound and a short vibration, each while its setting ("sound_on", "vibrate_on") is
     * on.
     */
    private void playKeyFeedback() {
        Resources res = getResources();
        // Both settings are read on every tap, so a change in the settings takes effect without
        // rebuilding the keys.
        if (KeyFeedbackSettings.readSoundOn(prefs, res)) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
        }
        if (KeyFeedbackSettings.readVibrateOn(prefs, res)) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // The vibration lasts KEY_VIBRATION_MILLIS, 20 ms.
            vibrator.vibrate(KEY_VIBRATION_MILLIS);
        }
    }
}
