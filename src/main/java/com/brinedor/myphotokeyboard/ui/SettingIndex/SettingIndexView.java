package com.brinedor.myphotokeyboard.ui.SettingIndex;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.LatinIME;
import com.brinedor.myphotokeyboard.RateImeActivity;
import com.brinedor.myphotokeyboard.SettingsActivity;
import com.brinedor.myphotokeyboard.theme.apk.ApkThemeManager;
import com.brinedor.myphotokeyboard.ui.IndexPanelListener;
import com.brinedor.myphotokeyboard.ui.LanguageSettingActivity;
import com.brinedor.myphotokeyboard.ui.MainActivity;
import com.brinedor.wallpaperkeyboard.R;

/**
 * The settings index panel (the logo button's panel): themes, language, rate and settings open
 * their screens and hide the keyboard; back returns to the keys; backspace deletes. Its
 * IndexPanelListener hears when the panel closes.
 */
public class SettingIndexView extends LinearLayout implements View.OnClickListener {

    private SettingListener listener;
    private IndexPanelListener indexPanelListener;
    private LatinIME latinIME;
    private boolean open;

    public SettingIndexView(Context context) {
        this(context, null);
    }

    public SettingIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.foto_setting_index_layout, this);

        // The slot numbers are the setting_index_* places in APKRescourceUtil's name list, so an
        // APK theme's icons replace these.
        ApkThemeManager.setImageViewImage((ImageView) findViewById(R.id.setting_index_theme_icon), R.drawable.setting_index_theme, 32);
        ApkThemeManager.setImageViewImage((ImageView) findViewById(R.id.setting_index_language_icon), R.drawable.setting_index_language, 33);
        ApkThemeManager.setImageViewImage((ImageView) findViewById(R.id.setting_index_rate_icon), R.drawable.setting_index_rate_us, 34);
        ApkThemeManager.setImageViewImage((ImageView) findViewById(R.id.setting_index_setting_icon), R.drawable.setting_index_setting, 35);
        ApkThemeManager.setImageViewImage((ImageView) findViewById(R.id.setting_index_back), R.drawable.setting_index_theme_back, 36);
        ApkThemeManager.setImageViewImage((ImageView) findViewById(R.id.setting_index_backspace), R.drawable.foto_sym_keyboard_delete_holo, 6);

        findViewById(R.id.setting_index_theme).setOnClickListener(this);
        findViewById(R.id.setting_index_language).setOnClickListener(this);
        findViewById(R.id.setting_index_rate).setOnClickListener(this);
        findViewById(R.id.setting_index_setting).setOnClickListener(this);
        findViewById(R.id.setting_index_back).setOnClickListener(this);
        findViewById(R.id.setting_index_backspace).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_index_theme:
                openScreen(MainActivity.class);
                break;
            case R.id.setting_index_language:
                openScreen(LanguageSettingActivity.class);
                break;
            case R.id.setting_index_rate:
                openScreen(RateImeActivity.class);
                break;
            case R.id.setting_index_setting:
                openScreen(SettingsActivity.class);
                break;
            case R.id.setting_index_back:
                if (listener != null) {
                    listener.onBackKeyboardClick();
                }
                break;
            case R.id.setting_index_backspace:
                if (listener != null) {
                    listener.onBackSpaceClick();
                }
                break;
            default:
        }
    }

    private void openScreen(Class<?> screen) {
        Intent intent = new Intent(getContext(), screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        if (latinIME != null) {
            latinIME.requestHideSelf(0);
        }
    }

    public void setEventListener(SettingListener listener) {
        this.listener = listener;
    }

    /**
     * The panel is open once it is handed its listener.
     */
    public void setmSettingIndexListener(IndexPanelListener indexPanelListener) {
        this.indexPanelListener = indexPanelListener;
        open = true;
    }

    public void setLatinIME(LatinIME latinIME) {
        this.latinIME = latinIME;
    }

    /**
     * The panel closes when it or its container stops showing (back to the keys, another panel).
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != VISIBLE) {
            tellClosed();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        tellClosed();
    }

    /**
     * Tells the close once, in the form the strip acts on: true, its panel was open, so the strip
     * turns its logo back.
     */
    private void tellClosed() {
        if (indexPanelListener != null && open) {
            open = false;
            indexPanelListener.onPanelStateChanged(true);
        }
    }

    public interface SettingListener {
        void onBackSpaceClick();
        void onBackKeyboardClick();
    }
}
